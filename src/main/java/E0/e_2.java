package E0;

// Stand-in for an obfuscated merged library class (Api / options builder) class that the decompiled library copy in app.dispatch.ArgsRunnable and app.dispatch.DelegatingConsumer names (also app.signin); only the members they call.
public class e_2 {
    public Object G;
    public Object H;

    public e_2(char c, int kind) {
    }

    public e_2(String name, A.l_2 builder, Q2.e_2 key) {
    }

    public void K(e0.d_2 result) {
    }
}
