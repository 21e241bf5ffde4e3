package Y;

// Stand-in for an obfuscated ResourcesCompat font callback class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class b_2 {
    public void e(android.graphics.Typeface typeface) {
    }
}
