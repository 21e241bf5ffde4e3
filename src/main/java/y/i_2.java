package y;

// Stand-in for an obfuscated library handler class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class i_2 {
    public void b(m_2 value) {
    }

    public void c(i1.a_2 value) {
    }
}
