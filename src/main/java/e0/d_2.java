package e0;

// Stand-in for an obfuscated FontRequestWorker TypefaceResult class that the decompiled library copy in app.dispatch.DelegatingConsumer names; only the members it calls.
public class d_2 {
    public d_2(int result) {
    }
}
