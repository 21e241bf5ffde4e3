package A4;

// Stand-in for an obfuscated emoji2 loader callback class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class a_2 {
    public void y(Throwable t) {
    }
}
