/*
 * Evaluates text in the activity's web view: modes 0 to 3 run it as script, and any other mode
 * passes it to the page's speech-result callback.
 */
package app.resources2

import com.qualario.Dashie.MainActivity

class EvalScriptRunnable(
    private val activity: MainActivity,
    private val script: String,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> activity.webView.evaluateJavascript(script, null)
            1 -> activity.webView.evaluateJavascript(script, null)
            2 -> activity.webView.evaluateJavascript(script, null)
            3 -> activity.webView.evaluateJavascript(script, null)
            else -> {
                // Backslashes are doubled first so the ones added for quotes and newlines stay
                // single; it's becomes it\'s.
                val escaped = script.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                val js = "if (window.onDashieSpeechResult) window.onDashieSpeechResult('$escaped');"
                activity.webView.evaluateJavascript(js, null)
            }
        }
    }
}
