/*
 * Forwards JavaScript console output from a WebView to the Android log under the tag
 * WebViewConsole, and puts the source and line number in front of each line.
 */
package com.qualario.Dashie.halite;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class DashieWebChromeClient extends WebChromeClient {
    @Override // android.webkit.WebChromeClient
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // A null message is not logged, but the method still returns true.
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
                // Debug, tip and log levels all go out as INFO.
                priority = Log.ERROR;
            } else {
                priority = level.equals("W") ? Log.WARN : Log.INFO;
            }
            Log.println(priority, "WebViewConsole", "[" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + "] " + consoleMessage.message());
        }
        // Returning true tells the WebView that the message was handled, so the default console
        // logging is skipped.
        return true;
    }
}
