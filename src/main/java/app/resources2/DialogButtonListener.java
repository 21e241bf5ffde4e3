/*
 * Routes a click on a dialog button to one of many static handlers, chosen by an integer fixed at
 * construction, so one listener class serves buttons on several screens. Each case passes the
 * stored AlertDialog and the clicked View to its handler and returns at once, so exactly one
 * handler runs per click. Apart from id 0, the listener itself never closes the dialog.
 */
package app.resources2;

import android.app.AlertDialog;
import android.view.View;

import com.qualario.Dashie.halite.HaUrlSetupActivity;
import com.qualario.Dashie.halite.HaliteSidebarController;
import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;
import com.qualario.Dashie.halite.SidebarSettingsHelper;
import com.qualario.Dashie.halite.sidebar.BrightnessUI;
import com.qualario.Dashie.halite.sidebar.DialogPickers;
import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI;

// Click handler for a dialog button; the id selects the handler that receives the dialog and the view.
public final class DialogButtonListener implements View.OnClickListener
{
    /**
     * Set once in the constructor, it picks the switch branch in onClick, and any value outside 0
     * to 27 falls to the default branch.
     */
    public final int methodId;

    /**
     * The dialog passed to every handler along with the clicked view.
     */
    public final AlertDialog dialog;

    /**
     * Stores both arguments without checks, so a null dialog is kept and passed on, and for id 0
     * the dismiss call would then throw NullPointerException.
     */
    public DialogButtonListener(AlertDialog dialog, int methodId)
    {
        this.methodId = methodId;
        this.dialog = dialog;
    }
    /**
     * Handler names repeat with different owners: ids 5 and 15 both call dismissMotionWakeDialog,
     * and ids 6 and 16 both call dismissTimeoutPicker, on HaliteSidebarController and BrightnessUI
     * respectively, so the id, not the method name, picks the class.
     */
    @Override
    public final void onClick(View view)
    {
        switch (this.methodId)
        {
            case 0:
            {
                // Id 0 closes the dialog directly and ignores the view, with no handler involved.
                this.dialog.dismiss();
                return;
            }
            case 1:
            {
                HaUrlSetupActivity.staticCopyScriptModule(this.dialog, view);
                return;
            }
            case 2:
            {
                HaUrlSetupActivity.staticCancelNavigation(this.dialog, view);
                return;
            }
            case 3:
            {
                HaliteSidebarController.dismissCustomTimeoutDialog(this.dialog, view);
                return;
            }
            case 4:
            {
                HaliteSidebarController.dismissResponseHandlingDialog(this.dialog, view);
                return;
            }
            case 5:
            {
                HaliteSidebarController.dismissMotionWakeDialog(this.dialog, view);
                return;
            }
            case 6:
            {
                HaliteSidebarController.dismissTimeoutPicker(this.dialog, view);
                return;
            }
            case 7:
            {
                PerformanceDialogs.onFirstPerformanceDialogClick(this.dialog, view);
                return;
            }
            case 8:
            {
                PerformanceDialogs.onSecondPerformanceDialogClick(this.dialog, view);
                return;
            }
            case 9:
            {
                // Ids 9 and 12 reach the same method,
                // SidebarSettingsHelper.dismissScreensaverDialog, so either id gives the same
                // behavior.
                SidebarSettingsHelper.dismissScreensaverDialog(this.dialog, view);
                return;
            }
            case 10:
            {
                // Id 10 goes to SidebarSettingsHelper, while id 18 reaches a method of the same
                // name on DialogPickers instead.
                SidebarSettingsHelper.dismissCameraPermissionDialog(this.dialog, view);
                return;
            }
            case 11:
            {
                // Ids 11 and 17 both reach DialogPickers.dismissApiPasswordDialog.
                DialogPickers.dismissApiPasswordDialog(this.dialog, view);
                return;
            }
            case 12:
            {
                SidebarSettingsHelper.dismissScreensaverDialog(this.dialog, view);
                return;
            }
            case 13:
            {
                VoiceLicenseUI.closeLicenseDebugDialog(this.dialog, view);
                return;
            }
            case 14:
            {
                DialogPickers.dismissLockNavigationDialog(this.dialog, view);
                return;
            }
            case 15:
            {
                BrightnessUI.dismissMotionWakeDialog(this.dialog, view);
                return;
            }
            case 16:
            {
                BrightnessUI.dismissTimeoutPicker(this.dialog, view);
                return;
            }
            case 17:
            {
                DialogPickers.dismissApiPasswordDialog(this.dialog, view);
                return;
            }
            case 18:
            {
                DialogPickers.dismissCameraPermissionDialog(this.dialog, view);
                return;
            }
            case 19:
            {
                DialogPickers.dismissSwipeTip(this.dialog, view);
                return;
            }
            case 20:
            {
                DialogPickers.dismissCancelVoiceActivationDialog(this.dialog, view);
                return;
            }
            case 21:
            {
                DialogPickers.dismissPurchaseDialog(this.dialog, view);
                return;
            }
            case 22:
            {
                DialogPickers.dismissResetLicenseDialog(this.dialog, view);
                return;
            }
            case 23:
            {
                DialogPickers.dismissClearLuxHistoryDialog(this.dialog, view);
                return;
            }
            case 24:
            {
                DialogPickers.dismissResetDefaultsDialog(this.dialog, view);
                return;
            }
            case 25:
            {
                VoiceLicenseUI.closePurchaseDialog(this.dialog, view);
                return;
            }
            case 26:
            {
                VoiceLicenseUI.closeLicenseKeyDialog(this.dialog, view);
                return;
            }
            case 27:
            {
                VoiceLicenseUI.cancelRestartDialog(this.dialog, view);
                return;
            }
            // Catches every value not listed, such as 28 or -1, and runs
            // VoiceLicenseUI.dismissLicenseKeyDialog, which is a separate method from the
            // closeLicenseKeyDialog used by id 26.
            default:
            {
                VoiceLicenseUI.dismissLicenseKeyDialog(this.dialog, view);
                return;
            }
        }
    }
}
