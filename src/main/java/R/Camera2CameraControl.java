package R;

// Stand-in (smallest type) for an obfuscated camera2 Camera2CameraControl class that the decompiled library copy in app.control.StateChangeTask names; only the members it calls.
public class e_2 {
    public boolean a;
    public boolean b;
    public Object c;
    public Object g;
}
