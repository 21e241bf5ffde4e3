/*
 * Looks up Throwable's suppressed-exception methods by reflection once, when the object is first
 * used, leaving each null if not found.
 */
package reflect

import java.lang.reflect.Method

object ThrowableReflect {
    val addSuppressedMethod: Method? = Throwable::class.java.getMethods()
        .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }

    private val getSuppressedMethod: Method? = Throwable::class.java.getMethods()
        .firstOrNull { it.name == "getSuppressed" }
}
