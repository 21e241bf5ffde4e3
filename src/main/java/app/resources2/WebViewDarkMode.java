/*
 * Stops WebView from algorithmically darkening pages that use these settings.
 */
package app.resources2;

import android.webkit.WebSettings;

public abstract class WebViewDarkMode {

    public static void disableAlgorithmicDarkening(WebSettings webSettings) {
        webSettings.setAlgorithmicDarkeningAllowed(false);
    }
}
