package logging

import android.util.Log

/**
 * Log helpers: each writes prefix + value under the given tag.
 */
object AppLog {
    /**
     * These write at error level with no separator. Example: prefix "id=" and a null value log
     * "id=null".
     */
    @JvmStatic fun log(prefix: String, value: String?, tag: String) { Log.e(tag, prefix + value) }
    @JvmStatic fun logMessage(prefix: String, value: String?, tag: String) { Log.e(tag, prefix + value) }
    @JvmStatic fun logError(prefix: String, value: String?, tag: String) { Log.e(tag, prefix + value) }
    /**
     * logFlag and logValue are the same, both at info level.
     */
    @JvmStatic fun logFlag(prefix: String, tag: String, value: Boolean) { Log.i(tag, prefix + value) }
    @JvmStatic fun logValue(prefix: String, tag: String, value: Boolean) { Log.i(tag, prefix + value) }
    /**
     * Debug level, so it may be filtered out of release logs.
     */
    @JvmStatic fun logConcat(prefix: String, value: String?, tag: String) { Log.d(tag, prefix + value) }
    @JvmStatic fun warn(prefix: String, value: String?, tag: String) { Log.w(tag, prefix + value) }
    @JvmStatic fun error(prefix: String, value: String?, tag: String) { Log.e(tag, prefix + value) }
    @JvmStatic fun error(prefix: String, value: String?, tag: String, e: Throwable) { Log.e(tag, prefix + value, e) }
}
