package d1;

// Stand-in for an obfuscated library request class named by the merged library lambda in com.qualario.Dashie.halite.sidebar.FolderPickerSupplier.
public class k_2 {
}
