/*
 * Routes DialogInterface clicks from list and button dialogs to static handlers in the screensaver
 * and performance dialog classes. The kind picks the handler, and the two stored objects are cast
 * to the types that handler needs. One listener class serves many dialogs, with each instance
 * bound to a single kind when it is built.
 */
package com.qualario.Dashie.halite;

import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;
import android.content.DialogInterface;
import android.widget.EditText;

import com.qualario.Dashie.halite.screensaver.ScreensaverDialogs;

import java.util.ArrayList;

public final class DialogOptionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Which field holds the dialog owner varies. For kinds 2 and 5, source is the EditText or the
     * ArrayList and argument is the ScreensaverDialogs. For every other kind, source is the owner
     * and argument is the extra value.
     */
    public final Object source;
    public final Object argument;
    public DialogOptionClickListener(Object source, int kind, Object argument) {
        this.kind = kind;
        this.source = source;
        this.argument = argument;
    }
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                // Here which is the index of the chosen item, or a button constant for button clicks.
                PerformanceDialogs.onItemSelected((PerformanceDialogs) this.source, (String) this.argument, dialogInterface, which);
                return;
            case 1:
                ScreensaverDialogs.onModeItemClicked((ScreensaverDialogs) this.source, (String[]) this.argument, dialogInterface, which);
                return;
            case 2:
                ScreensaverDialogs.onUrlConfirm((EditText) this.source, (ScreensaverDialogs) this.argument, dialogInterface, which);
                return;
            case 3:
                ScreensaverDialogs.onHaFolderItemClicked((ScreensaverDialogs) this.source, (String) this.argument, dialogInterface, which);
                return;
            case 4:
                ScreensaverDialogs.onTimeoutItemClicked((ScreensaverDialogs) this.source, (int[]) this.argument, dialogInterface, which);
                return;
            case 5:
                // The ArrayList is cast as a raw type, so its elements are not checked here.
                ScreensaverDialogs.onSourceItemClicked((ArrayList) this.source, (ScreensaverDialogs) this.argument, dialogInterface, which);
                return;
            default:
                com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs.onPerformanceItemClicked((com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs) this.source, (String) this.argument, dialogInterface, which);
                return;
        }
    }
}
