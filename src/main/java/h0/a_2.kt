package h0

// The decompiled copies name androidx.core.util.Consumer h0.a_2; this alias points the name at it.
typealias a_2 = androidx.core.util.Consumer<Any?>
