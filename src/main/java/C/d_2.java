package C;

// Stand-in for an obfuscated CameraX close listener (kind + two values) class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class d_2 {
    public d_2(Object owner, int kind, Object value) {
    }
}
