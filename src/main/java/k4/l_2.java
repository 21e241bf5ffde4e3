package k4;

// Stand-in for an obfuscated kotlinx.coroutines continuation class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class l_2 {
    /**
     * Takes the dispatcher and does nothing with it in this class.
     */
    public void A(l4.c_2 dispatcher) {
    }
}
