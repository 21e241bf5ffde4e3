package d1;

import java.util.concurrent.Executor;

// Stand-in for an obfuscated library class holding a background executor, named by the merged library lambda in com.qualario.Dashie.halite.sidebar.FolderPickerSupplier; only the members it uses.
public class j_2 {
    public Executor d;
}
