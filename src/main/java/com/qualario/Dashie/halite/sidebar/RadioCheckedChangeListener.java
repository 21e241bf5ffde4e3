/*
 * Forwards a RadioGroup check change, with the group and the newly checked id, to DialogPickers to
 * update the timeout row's visibility, or to LockDialogs to handle a lock option change, using the
 * kind fixed at construction.
 */
package com.qualario.Dashie.halite.sidebar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualario.Dashie.halite.sidebar.dialogs.LockDialogs;

import java.util.ArrayList;
import java.util.List;

public final class RadioCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;

    public RadioCheckedChangeListener(Object obj, Object obj2, View view, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.view = view;
    }

    /**
     * first and second change type by kind: an ArrayList and a List for kind 0, and a RadioButton
     * and the LockDialogs instance otherwise.
     */
    public final Object first;

    public final Object second;

    public final View view;

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.kind) {
            case 0:
                DialogPickers.updateTimeoutRowVisibility((ArrayList) this.first, (List) this.second, (LinearLayout) this.view, radioGroup, i);
                break;
            default:
                LockDialogs.onLockOptionChanged((RadioButton) this.first, (LockDialogs) this.second, (TextView) this.view, radioGroup, i);
                break;
        }
    }
}
