package k4;

// Stand-in for an obfuscated kotlinx.coroutines value type class that the decompiled library copy in app.functions.DispatchFunction names; only the members it calls.
public class w_2 {
}
