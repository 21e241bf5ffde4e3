package a4

// The decompiled copies name kotlin's function types by their obfuscated names: a4.l_2 and a4.p_2
// are Function1 and Function2 (GUIDE rule A); these aliases point those names at the real types.
typealias l_2 = (Any?) -> Unit
typealias p_2 = (Any?, Any?) -> Unit
