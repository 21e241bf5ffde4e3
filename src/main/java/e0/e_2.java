package e0;

// Stand-in for an obfuscated FontRequestWorker class that the decompiled library copy in app.dispatch.DelegatingConsumer names; only the members it calls.
public class e_2 {
    public static final Object c = new Object();
    public static final java.util.HashMap<String, java.util.ArrayList<Object>> d = new java.util.HashMap<>();
}
