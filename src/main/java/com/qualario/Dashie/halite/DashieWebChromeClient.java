package com.qualario.Dashie.halite;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Forwards WebView console output to logcat under one tag.
 */
public final class DashieWebChromeClient extends WebChromeClient {
    @Override // android.webkit.WebChromeClient
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // A null message is not logged, but it is still reported as handled.
        if (consoleMessage != null) {
            ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
            String level;
            if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
                level = "E";
            } else if (messageLevel == ConsoleMessage.MessageLevel.WARNING) {
                level = "W";
            } else {
                level = "I";
            }
            int priority;
            if (level.equals("E")) {
                // These map to Log priorities: 6 is ERROR, 5 is WARN and 4 is INFO. Debug, tip and
                // log levels all go out as INFO.
                priority = 6;
            } else {
                priority = level.equals("W") ? 5 : 4;
            }
            Log.println(priority, "WebViewConsole", "[" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + "] " + consoleMessage.message());
        }
        // Returning true tells the WebView the message was consumed.
        return true;
    }
}
