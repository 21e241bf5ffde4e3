package w;

// Stand-in for an obfuscated CameraX output surface class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class s_2 {
}
