package i1;

// Stand-in for an obfuscated library value class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class a_2 {
}
