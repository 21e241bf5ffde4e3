package t4;

// Stand-in for an obfuscated library task class that the decompiled library copy in app.functions.CapturingFunction names; only the members it calls.
public class c_2 {
    public void e(Object value) {
    }
}
