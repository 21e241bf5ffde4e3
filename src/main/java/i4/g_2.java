package i4;

// Stand-in for an obfuscated library function class that the decompiled library copy in app.functions.CapturingFunction names; only the members it calls.
public class g_2 {
    /**
     * Returns null here whatever value is passed.
     */
    public Object a(int value) {
        return null;
    }
}
