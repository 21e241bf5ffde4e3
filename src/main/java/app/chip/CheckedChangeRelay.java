/*
 * Relays a checked-state change from a compound button to one of three receivers chosen by mode:
 * the chip's internal listener, a static handler on the login activity, or a static handler on the
 * URL builder activity. The target is cast to the type its mode expects, so a mismatched target
 * and mode throws ClassCastException when the change fires.
 */
package app.chip;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.qualario.Dashie.halite.HaLoginActivity;
import com.qualario.Dashie.halite.HaUrlBuilderActivity;
import com.google.android.material.chip.Chip;

public final class CheckedChangeRelay implements CompoundButton.OnCheckedChangeListener {

    // 0 forwards to the chip's listener, 1 to the login screen, anything else to the URL builder
    public final int mode;
    public final KeyEvent.Callback target;

    public CheckedChangeRelay(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {

        switch (this.mode) {
            case 0: {
                Chip chip = (Chip) this.target;
                CompoundButton.OnCheckedChangeListener listener = chip.onCheckedChangeListenerInternal;
                // With no internal listener set, the change is dropped silently.
                if (listener != null) {
                    listener.onCheckedChanged(view, isChecked);
                }
                break;
            }
            case 1: {
                HaLoginActivity activity = (HaLoginActivity) this.target;
                HaLoginActivity.onOptionChecked(activity, view, isChecked);
                break;
            }
            default: {
                HaUrlBuilderActivity activity = (HaUrlBuilderActivity) this.target;
                HaUrlBuilderActivity.onAutoBuildToggled(activity, view, isChecked);
                break;
            }
        }
    }
}
