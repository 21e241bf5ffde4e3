/*
 * Groups header, optional leb128 and data byte arrays; generated equality compares array
 * references.
 */
package app.obu

@Suppress("ArrayInDataClass")
internal data class Obu(val header: ByteArray, val leb128: ByteArray?, val data: ByteArray)
