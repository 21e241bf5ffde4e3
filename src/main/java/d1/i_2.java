package d1;

// Stand-in for an obfuscated library task that the merged library lambda in com.qualario.Dashie.halite.sidebar.FolderPickerSupplier runs on the host's executor; only the constructor it calls.
public class i_2 implements Runnable {
    /**
     * Built with the host whose executor d runs this task.
     */
    public i_2(j_2 host, k_2 request, String value, int kind) {
    }

    @Override
    public void run() {
    }
}
