package com.qualario.Dashie.halite.license

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * LicenseServerClient - network calls to the voice license server (the authority for keys and trials).
 *
 * Each call posts a JSON body to [serverUrl] + path and reads a JSON answer. A server that can't be
 * reached answers error = "network_error", which VoiceLicenseManager treats as offline.
 */
class LicenseServerClient {
    companion object {
        private const val TAG = "LicenseServerClient"
        const val NETWORK_ERROR = "network_error"

        // License server base URL (setting)
        @JvmStatic
        var serverUrl: String = "http://127.0.0.1:8790"
    }

    data class ValidateKeyResult(
        val success: Boolean,
        val message: String = "",
        val error: String? = null,
    )

    data class RecoverLicenseResult(
        val success: Boolean,
        val hasLicense: Boolean = false,
        val licenseKey: String? = null,
        val message: String = "",
        val error: String? = null,
    )

    data class TrialResult(
        val success: Boolean,
        val isNewTrial: Boolean = false,
        val isExpired: Boolean = false,
        val trialStartedAt: Long = 0L,
        val trialExpiresAt: Long = 0L,
        val message: String = "",
        val error: String? = null,
    )

    suspend fun validateKeyOnServer(deviceId: String, key: String): ValidateKeyResult {
        /**
         * A null result means no reply or no JSON, which is reported as NETWORK_ERROR so
         * VoiceLicenseManager treats it as offline.
         */
        val json = post("/license/validate", JSONObject().put("deviceId", deviceId).put("licenseKey", key))
            ?: return ValidateKeyResult(false, "Could not reach the license server", NETWORK_ERROR)
        return ValidateKeyResult(json.optBoolean("success"), json.optString("message"), errorOf(json))
    }

    suspend fun recoverLicenseFromServer(deviceId: String, shortDeviceId: String): RecoverLicenseResult {
        val json = post("/license/recover", JSONObject().put("deviceId", deviceId).put("shortDeviceId", shortDeviceId))
            ?: return RecoverLicenseResult(false, message = "Could not reach the license server", error = NETWORK_ERROR)
        return RecoverLicenseResult(
            success = json.optBoolean("success"),
            hasLicense = json.optBoolean("hasLicense"),
            licenseKey = if (json.isNull("licenseKey")) null else json.optString("licenseKey"),
            message = json.optString("message"),
            error = errorOf(json),
        )
    }

    suspend fun recoverTrialFromServer(deviceId: String, shortDeviceId: String): TrialResult {
        return trialCall("/trial/recover", JSONObject().put("deviceId", deviceId).put("shortDeviceId", shortDeviceId))
    }

    suspend fun startTrialOnServer(deviceId: String, email: String?, isRetry: Boolean): TrialResult {
        // A null email is sent as JSONObject.NULL because putting a plain null would remove the
        // key from the body.
        return trialCall("/trial/start", JSONObject().put("deviceId", deviceId).put("email", email ?: JSONObject.NULL).put("isRetry", isRetry))
    }

    private suspend fun trialCall(path: String, body: JSONObject): TrialResult {
        val json = post(path, body)
            ?: return TrialResult(false, message = "Could not reach the license server", error = NETWORK_ERROR)
        // Numbers the server leaves out read as 0 and booleans as false, matching the defaults
        // above.
        return TrialResult(
            success = json.optBoolean("success"),
            isNewTrial = json.optBoolean("isNewTrial"),
            isExpired = json.optBoolean("isExpired"),
            trialStartedAt = json.optLong("trialStartedAt"),
            trialExpiresAt = json.optLong("trialExpiresAt"),
            message = json.optString("message"),
            error = errorOf(json),
        )
    }

    private fun errorOf(json: JSONObject): String? = if (json.isNull("error")) null else json.optString("error")

    /**
     * POST [body] to the server; null when the server can't be reached or answers no JSON
     */
    private suspend fun post(path: String, body: JSONObject): JSONObject? = withContext(Dispatchers.IO) {
        try {
            // The path is appended to serverUrl as is: serverUrl + "/license/validate".
            val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            // Connecting and reading are each capped at 10 s, so a dead server fails after at most
            // about 20 s.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // Status 400 and above is read from errorStream, so the server's JSON error and
            // message still reach the caller.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            connection.disconnect()
            // An empty or non-JSON body makes JSONObject throw, and the catch turns that into
            // null.
            JSONObject(text)
        } catch (e: Exception) {
            Log.w(TAG, "License server call $path failed: ${e.message}")
            null
        }
    }
}
