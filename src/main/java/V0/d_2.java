package V0;

// Stand-in for an obfuscated sample-recorder result callback class that the decompiled library copy in app.dispatch.SwitchRunnable and app.dispatch.ArgsRunnable names; only the members it calls.
public class d_2 {
    public void d(boolean success, byte[] audio, String format, String error) {
    }
}
