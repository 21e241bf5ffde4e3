package G;

// Stand-in for an obfuscated CameraX surface processor input class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class a_2 {
}
