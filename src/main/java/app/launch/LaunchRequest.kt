/*
 * Carries an intent sender, an intent and two int flag fields across a Parcel. The reading side
 * comes from a CREATOR built by ParcelCreatorFactory(5).
 */
package app.launch

import parcel.ParcelCreatorFactory

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

class LaunchRequest(
    val sender: IntentSender?,
    val intent: Intent?,
    val flags: Int,
    val flagValues: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Fields are written in this order: sender, intent, flags, flagValues. Whatever reads them
     * back must consume them in the same order.
     */
    override fun writeToParcel(dest: Parcel, parcelFlags: Int) {
        dest.writeParcelable(sender, parcelFlags)
        dest.writeParcelable(intent, parcelFlags)
        dest.writeInt(flags)
        dest.writeInt(flagValues)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<LaunchRequest> =
            ParcelCreatorFactory(5) as Parcelable.Creator<LaunchRequest>
    }
}
