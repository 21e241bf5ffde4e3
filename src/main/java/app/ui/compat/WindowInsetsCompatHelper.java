/*
 * Static pass-throughs to the platform ContentInfo.Builder and WindowInsets rounded-corner calls.
 * A caller creates a builder with newContentInfoBuilder, applies flags, a link URI and extras in
 * any order through the apply methods, and builds it itself. The corner getters read the top-left
 * and top-right corners, which are null where the display reports no rounded corner there.
 */
package app.ui.compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class WindowInsetsCompatHelper
{
    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source)
    {
        return new ContentInfo.Builder(clip, source);
    }

    public static RoundedCorner getTopLeftRoundedCorner(WindowInsets insets)
    {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static void applyFlags(ContentInfo.Builder builder, int flags)
    {
        builder.setFlags(flags);
    }

    public static void applyLinkUri(ContentInfo.Builder builder, Uri linkUri)
    {
        builder.setLinkUri(linkUri);
    }

    public static void applyExtras(ContentInfo.Builder builder, Bundle extras)
    {
        builder.setExtras(extras);
    }

    public static RoundedCorner getTopRightRoundedCorner(WindowInsets insets)
    {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }
}
