package B;

// Stand-in for an obfuscated CameraX queued task class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class l_2 {
}
