package C;

// Stand-in for an obfuscated sample-recorder callback holder class that the decompiled library copy in app.dispatch.SwitchRunnable and app.dispatch.ArgsRunnable names; only the members it calls.
public class j_2 {
    public Object d;
}
