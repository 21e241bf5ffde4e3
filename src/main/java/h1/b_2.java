package h1;

// Stand-in for an obfuscated wake-word client with a WAV-sample callback class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class b_2 {
    /**
     * Null until assigned; invoke it only after a caller sets it.
     */
    public kotlin.jvm.functions.Function2<byte[], String, kotlin.Unit> n;
}
