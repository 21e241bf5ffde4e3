package p;

// Stand-in for an obfuscated camera2 Camera2CameraImpl class that the decompiled library copy in app.control.StateChangeTask names; only the members it calls.
public class u {
    /**
     * These public fields default to false and 0 until set.
     */
    public boolean x;
    public int A_3;

    public void F(boolean value) {
    }
}
