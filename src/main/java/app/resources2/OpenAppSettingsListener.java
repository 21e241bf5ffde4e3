/*
 * Reacts the same way to any button of its dialog, ignoring both the dialog and the button index.
 */
package app.resources2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.qualario.Dashie.MainActivity;

// Opens the system details screen of this app.
public final class OpenAppSettingsListener implements DialogInterface.OnClickListener
{
    public final MainActivity activity;

    public OpenAppSettingsListener(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Context context = this.activity;
        // The package URI carrying this app's own package name makes the settings screen show this
        // app, and the dialog is not dismissed here.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
