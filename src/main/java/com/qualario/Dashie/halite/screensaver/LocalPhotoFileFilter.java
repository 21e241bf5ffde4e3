package com.qualario.Dashie.halite.screensaver;

import java.io.File;
import java.io.FileFilter;

/**
 * Kind 0 applies the file test, any other kind the entry test.
 */
public final class LocalPhotoFileFilter implements FileFilter {
    public final int kind;

    public LocalPhotoFileFilter(int i) {
        this.kind = i;
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        // Every nonzero kind falls to acceptSubfolder, so a mistyped kind filters silently rather than
        // failing.
        switch (this.kind) {
            case 0:
                return LocalPhotoSource.acceptFile(file);
            default:
                return LocalPhotoSource.acceptSubfolder(file);
        }
    }
}
