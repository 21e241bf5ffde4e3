package t4;

// Stand-in for an obfuscated library value class that the decompiled library copy in app.functions.CapturingFunction names; only the members it calls.
public class b_2 {
}
