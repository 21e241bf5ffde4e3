package com.qualario.Dashie.halite

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.qualario.Dashie.halite.license.LicenseServerClient
import java.io.File
import java.security.MessageDigest
import java.util.Date
import java.util.UUID

/**
 * VoiceLicenseManager - Handles voice feature license (separate from dashboard tier)
 *
 * LICENSE TYPES:
 * - NONE: No voice feature access
 * - TRIAL: 30-day free trial for voice commands
 * - ACTIVE: Paid voice license
 * - EXPIRED: Trial ended - voice features hidden
 *
 * STORAGE:
 * - License key is stored in dedicated prefs and in a Keystore-encrypted file
 *   with several backup copies, so it can be restored after app data is cleared
 * - The stored key is bound to a hash of the device ID
 *
 * OFFLINE CACHE:
 * - An ACTIVE status not checked within OFFLINE_CACHE_DURATION_MS reports NEEDS_CHECK
 */
class VoiceLicenseManager(
    private val context: Context,
    private val prefs: HalitePreferences
) {
    companion object {
        private const val TAG = "VoiceLicense"

        // Trial duration: 30 days (for display purposes - actual enforcement is server-side)
        const val TRIAL_DURATION_MS = 30L * 24L * 60L * 60L * 1000L // 30 days

        // Max devices per license
        const val MAX_DEVICES = 3

        // Offline cache duration: 7 days
        const val OFFLINE_CACHE_DURATION_MS = 7L * 24L * 60L * 60L * 1000L

        // License status strings (cached in prefs)
        const val STATUS_NONE = "none"
        /**
         * These strings are persisted in prefs. Any other stored value is read back as NONE by
         * getLicenseStatus.
         */
        const val STATUS_TRIAL = "trial"
        const val STATUS_EXPIRED = "expired"
        const val STATUS_ACTIVE = "active"

        // License prefs keys
        private const val KEY_LICENSE_KEY = "license_key"
        private const val KEY_LICENSE_ACTIVATED_AT = "license_activated_at"
        private const val KEY_LICENSE_EMAIL = "license_email"
        private const val KEY_DEVICE_ID_HASH = "device_id_hash"

        // Dedicated prefs file for license data
        private const val LICENSE_PREFS_NAME = "dashie_voice_license_secure"

        // Secret mixed into the expected key hash
        private const val LICENSE_SECRET = "<LICENSE_SECRET>"

        // Keystore constants
        private const val KEYSTORE_ALIAS = "dashie_voice_license_key"
        private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        private const val KEYSTORE_FILE_NAME = "dashie_license.enc"
    }

    // Dedicated SharedPreferences for license data
    private val licensePrefs: SharedPreferences = context.getSharedPreferences(
        LICENSE_PREFS_NAME,
        Context.MODE_PRIVATE
    )

    // Server client for network operations
    private val serverClient: LicenseServerClient = LicenseServerClient()

    /**
     * Get or create the Android Keystore encryption key for license storage
     */
    private fun getOrCreateKeystoreKey(): javax.crypto.SecretKey {
        val keyStore = java.security.KeyStore.getInstance("AndroidKeyStore")
        // The AndroidKeyStore must be loaded, with a null parameter, before it can be queried.
        keyStore.load(null)

        // If the alias holds something other than a secret-key entry, this falls through to
        // generation, which replaces the key under the same alias. Blobs sealed with the old key
        // then no longer decrypt.
        if (keyStore.containsAlias(KEYSTORE_ALIAS)) {
            val entry = keyStore.getEntry(KEYSTORE_ALIAS, null) as? java.security.KeyStore.SecretKeyEntry
            if (entry != null) {
                return entry.secretKey
            }
        }

        // No usable key yet: generate a new one
        val keyGenerator = javax.crypto.KeyGenerator.getInstance(
            android.security.keystore.KeyProperties.KEY_ALGORITHM_AES,
            KEYSTORE_PROVIDER
        )

        // These settings must stay in step with the "AES/GCM/NoPadding" transformation used in
        // storeInKeystore and retrieveFromKeystore.
        val keySpec = android.security.keystore.KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            android.security.keystore.KeyProperties.PURPOSE_ENCRYPT or
                android.security.keystore.KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

        keyGenerator.init(keySpec)
        return keyGenerator.generateKey()
    }

    /**
     * Try to read license backup from multiple locations
     * Returns the encoded data if found, null otherwise
     */
    private fun tryReadKeystoreBackup(): ByteArray? {
        Log.i(TAG, "📦 Searching for license backups...")

        // Try 1: Public Documents folder
        try {
            val publicDocs = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOCUMENTS
            )
            val backupFile = File(File(publicDocs, "DashieLite"), ".license.dat")
            if (backupFile.exists()) {
                val encodedData = backupFile.readText()
                Log.i(TAG, "   ✅ Found in Public Documents: ${backupFile.absolutePath}")
                // The four lookups run in this order and the first file found wins. Bad Base64
                // throws inside the same try, so the search moves on to the next location.
                return Base64.decode(encodedData, Base64.NO_WRAP)
            }
            Log.d(TAG, "   ❌ Public Documents: not found")
        } catch (e: Exception) {
            Log.d(TAG, "   ❌ Public Documents read failed: ${e.message}")
        }

        // Try 2: noBackupFilesDir (internal, excluded from system backup)
        try {
            val backupFile = File(context.noBackupFilesDir, "license_backup.dat")
            if (backupFile.exists()) {
                val encodedData = backupFile.readText()
                Log.i(TAG, "   ✅ Found in noBackup dir: ${backupFile.absolutePath}")
                return Base64.decode(encodedData, Base64.NO_WRAP)
            }
            Log.d(TAG, "   ❌ NoBackup dir: not found")
        } catch (e: Exception) {
            Log.d(TAG, "   ❌ NoBackup read failed: ${e.message}")
        }

        // Try 3: External app storage
        try {
            val externalDir = context.getExternalFilesDir(null)
            // When no external files directory is available, this location is skipped without a
            // log line.
            if (externalDir != null) {
                val backupFile = File(externalDir, "license_backup.dat")
                if (backupFile.exists()) {
                    val encodedData = backupFile.readText()
                    Log.i(TAG, "   ✅ Found in external storage: ${backupFile.absolutePath}")
                    return Base64.decode(encodedData, Base64.NO_WRAP)
                }
                Log.d(TAG, "   ❌ External storage: not found")
            }
        } catch (e: Exception) {
            Log.d(TAG, "   ❌ External read failed: ${e.message}")
        }

        // Try 4: Internal shared_prefs XML
        try {
            val xmlPrefsFile = File(context.filesDir.parentFile, "shared_prefs/dashie_license_backup.xml")
            if (xmlPrefsFile.exists()) {
                val content = xmlPrefsFile.readText()
                // Simple parse - extract license_backup value
                val regex = "<string name=\"license_backup\">([^<]+)</string>".toRegex()
                // This matches only the exact element storeKeystoreBackup writes. Base64 without
                // line wraps never contains "<", so the capture takes the whole value.
                val match = regex.find(content)
                if (match != null) {
                    Log.i(TAG, "   ✅ Found in internal shared_prefs: ${xmlPrefsFile.absolutePath}")
                    return Base64.decode(match.groupValues[1], Base64.NO_WRAP)
                }
            } else {
                // If the file exists but has no matching element, nothing is logged and the search
                // goes on.
                Log.d(TAG, "   ❌ Internal shared_prefs: not found")
            }
        } catch (e: Exception) {
            Log.d(TAG, "   ❌ Internal read failed: ${e.message}")
        }

        Log.w(TAG, "   No license backup found in any location")
        return null
    }

    /**
     * Retrieve license from Keystore-encrypted internal file
     * Returns (key, deviceIdHash, activatedAt)
     */
    private fun retrieveFromKeystore(): Triple<String, String, Long>? {
        // Every failure, whether no data, a Keystore error or bad contents, is logged and yields
        // null.
        try {
            // First try the encrypted file
            var encryptedData = tryReadEncryptedFile(File(context.filesDir, KEYSTORE_FILE_NAME))

            // If not found, try the backup copies
            if (encryptedData == null) {
                // The backup bytes are copied into the internal file before they are decrypted, so
                // later reads find that file first.
                encryptedData = tryReadKeystoreBackup()
                if (encryptedData != null) {
                    Log.i(TAG, "Restored license from backup")
                    // Write it to the file for next time
                    File(context.filesDir, KEYSTORE_FILE_NAME).writeBytes(encryptedData)
                }
            }

            if (encryptedData == null) return null

            val secretKey = getOrCreateKeystoreKey()
            val cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding")

            // Extract IV (first 12 bytes)
            val iv = encryptedData.copyOfRange(0, 12)
            val ciphertext = encryptedData.copyOfRange(12, encryptedData.size)

            val gcmSpec = javax.crypto.spec.GCMParameterSpec(128, iv)
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, gcmSpec)

            // A blob that was altered, or sealed under a different Keystore key, fails the GCM tag
            // check and throws. The method then returns null, never partial data.
            val plaintext = cipher.doFinal(ciphertext)
            // Neither the key (letters and digits) nor the hex hash can contain "|", so parts[2]
            // is always the timestamp. A timestamp that does not parse becomes 0.
            val parts = String(plaintext, Charsets.UTF_8).split("|")

            if (parts.size >= 3) {
                return Triple(
                    parts[0],
                    parts[1],
                    parts[2].toLongOrNull() ?: 0L
                )
            }
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to retrieve from Keystore: ${e.message}", e)
            return null
        }
    }

    private fun formatHexByte(byte: Byte): String {
        // For a Byte, "%02x" formats negative values as unsigned, so -1 gives "ff" and every byte
        // yields exactly two characters.
        return String.format("%02x", byte)
    }

    /**
     * Calculate remaining trial time in milliseconds
     */
    private fun calculateTrialRemaining(trialStart: Long): Long {
        // A zero start means no trial, even when a server expiry is cached.
        if (trialStart == 0L) {
            Log.d(TAG, "   calculateTrialRemaining: trialStart=0, returning 0")
            return 0L
        }

        // If we have serverTrialExpiry, use it directly (more accurate)
        val serverExpiry = prefs.voiceTrialExpiry
        // A cached server expiry takes precedence over the local 30-day count. In the fallback, a
        // start 10 days ago leaves 20 days (1,728,000,000 ms). Both results are clamped to at
        // least 0.
        return if (serverExpiry > 0L) {
            val remaining = serverExpiry - System.currentTimeMillis()
            val clamped = if (remaining < 0) 0L else remaining
            Log.d(TAG, "   calculateTrialRemaining: using serverExpiry=$serverExpiry, remaining=${clamped}ms")
            clamped
        } else {
            // Fallback: calculate from trialStart
            val elapsed = System.currentTimeMillis() - trialStart
            val localRemaining = TRIAL_DURATION_MS - elapsed
            val clamped = if (localRemaining < 0) 0L else localRemaining
            Log.d(TAG, "   calculateTrialRemaining: fallback calc, elapsed=${elapsed}ms, remaining=${clamped}ms")
            clamped
        }
    }

    /**
     * Format remaining trial time as human-readable string
     */
    private fun formatTrialRemaining(remainingMs: Long): String {
        val totalMinutes = remainingMs / 60000
        val hours = totalMinutes / 60
        val days = hours / 24

        return when {
            days >= 1 -> {
                // This shows whole days plus one. 24h or 36h left both show "2 days"; 23h59m falls
                // to the hours branch.
                val d = days.toInt() + 1
                "Trial: $d day${if (d != 1) "s" else ""} remaining"
            }
            hours >= 1 -> {
                // Example: 90 minutes left gives "1h 30m"; exactly 2 hours gives "2h".
                val h = hours.toInt()
                val m = (totalMinutes % 60).toInt()
                if (m > 0) "Trial: ${h}h ${m}m remaining" else "Trial: ${h}h remaining"
            }
            else -> {
                // Callers pass only positive values, so anything under a minute shows as "1m".
                val m = totalMinutes.toInt().coerceAtLeast(1)
                "Trial: ${m}m remaining"
            }
        }
    }

    /**
     * Generate a device identifier based on device properties
     */
    private fun generateDeviceId(): String {
        val deviceInfo = "${Build.MANUFACTURER}_${Build.MODEL}_${Build.DEVICE}"
        // This is a name-based (MD5) UUID, so every device with the same manufacturer, model and
        // device name gets the same ID. The result is "dl_" plus 32 hex digits.
        val uuid = UUID.nameUUIDFromBytes(deviceInfo.toByteArray())
        return "dl_${uuid.toString().replace("-", "")}"
    }

    /**
     * Generate the expected license key for a device ID
     * 6-character alphanumeric
     */
    private fun generateExpectedKey(deviceId: String): String {
        // The digest is lowercase hex, so the filter drops nothing. The key is the first six hex
        // digits, uppercased, so only 0-9 and A-F can ever match. Callers must pass the same ID
        // form; validateKeyLocally passes the short ID.
        val input = "$LICENSE_SECRET:$deviceId"
        val hash = sha256(input)
        // Take alphanumeric characters only
        return hash.filter { it.isLetterOrDigit() }
            .take(6)
            .uppercase()
    }

    /**
     * SHA256 hash function
     */
    private fun sha256(input: String): String {
        // The result is 64 lowercase hex characters. Kotlin's toByteArray() encodes the input as
        // UTF-8.
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        return bytes.joinToString("") { formatHexByte(it) }
    }

    /**
     * Store license in Android Keystore-encrypted file
     */
    private fun storeInKeystore(key: String, deviceIdHash: String) {
        try {
            val secretKey = getOrCreateKeystoreKey()
            val cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is supplied, so the Keystore provider picks a fresh random one on each call.
            // It is read back from cipher.iv and must travel with the ciphertext.
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey)

            // Data to encrypt: key|deviceIdHash|activatedAt
            val data = "$key|$deviceIdHash|${System.currentTimeMillis()}"
            val encryptedBytes = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

            // Combine IV + ciphertext
            val iv = cipher.iv
            val result = ByteArray(iv.size + encryptedBytes.size)
            System.arraycopy(iv, 0, result, 0, iv.size)
            System.arraycopy(encryptedBytes, 0, result, iv.size, encryptedBytes.size)

            // 1. Store to internal file (encrypted with the Keystore key)
            val file = File(context.filesDir, KEYSTORE_FILE_NAME)
            // This overwrites any earlier blob. Errors anywhere in this method are logged and
            // swallowed, so the caller's prefs write stands even when no encrypted copy was made.
            file.writeBytes(result)

            // 2. Write Base64 backup copies to several locations
            val encodedData = Base64.encodeToString(result, Base64.NO_WRAP)
            storeKeystoreBackup(encodedData)

            Log.i(TAG, "License stored in Keystore-encrypted file")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to store in Keystore: ${e.message}", e)
        }
    }

    /**
     * Store encrypted blob in MULTIPLE backup locations
     */
    private fun storeKeystoreBackup(encodedData: String) {
        // Each location has its own try, so one failed write does not stop the others. Failures
        // are only logged.
        Log.i(TAG, "📦 Storing license backups...")

        // Location 1: Internal app storage (cleared on uninstall)
        try {
            val backupPrefsFile = File(context.filesDir.parentFile, "shared_prefs/dashie_license_backup.xml")
            backupPrefsFile.parentFile?.mkdirs()
            // This element shape must be kept, because tryReadKeystoreBackup finds the value with
            // a regular expression on exactly this form.
            backupPrefsFile.writeText("""<?xml version='1.0' encoding='utf-8' standalone='yes' ?>
<map>
    <string name="license_backup">$encodedData</string>
</map>""")
            Log.i(TAG, "   ✅ Internal backup: ${backupPrefsFile.absolutePath}")
        } catch (e: Exception) {
            Log.e(TAG, "   ❌ Internal backup failed: ${e.message}")
        }

        // Location 2: External app storage
        try {
            val externalDir = context.getExternalFilesDir(null)
            if (externalDir != null) {
                val backupFile = File(externalDir, "license_backup.dat")
                backupFile.writeText(encodedData)
                Log.i(TAG, "   ✅ External backup: ${backupFile.absolutePath}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "   ❌ External backup failed: ${e.message}")
        }

        // Location 3: noBackupFilesDir (excluded from system backup, different location)
        try {
            val noBackupDir = context.noBackupFilesDir
            val backupFile = File(noBackupDir, "license_backup.dat")
            backupFile.writeText(encodedData)
            Log.i(TAG, "   ✅ NoBackup dir: ${backupFile.absolutePath}")
        } catch (e: Exception) {
            Log.e(TAG, "   ❌ NoBackup backup failed: ${e.message}")
        }

        // Location 4: Public Documents folder
        try {
            val publicDocsDir = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOCUMENTS
            )
            val ourDir = File(publicDocsDir, "DashieLite")
            ourDir.mkdirs()
            val licenseFile = File(ourDir, ".license.dat")  // Hidden file
            licenseFile.writeText(encodedData)
            Log.i(TAG, "   ✅ Public Documents: ${licenseFile.absolutePath}")
        } catch (e: Exception) {
            Log.e(TAG, "   ❌ Public Documents backup failed: ${e.message}")
        }
    }

    /**
     * Store license in license SharedPreferences (also stores activation timestamp)
     */
    private fun storeLicenseKey(key: String) {
        val deviceId = getDeviceId()
        val deviceIdHash = sha256(deviceId)

        // Store in license prefs
        licensePrefs.edit()
            .putString(KEY_LICENSE_KEY, key)
            .putLong(KEY_LICENSE_ACTIVATED_AT, System.currentTimeMillis())
            .putString(KEY_DEVICE_ID_HASH, deviceIdHash)
            .apply()
        Log.i(TAG, "License key stored in secure prefs")

        // Also store in the Keystore-encrypted file and its backups
        storeInKeystore(key, deviceIdHash)
    }

    /**
     * Try to read encrypted file, return null if failed
     */
    private fun tryReadEncryptedFile(file: File): ByteArray? {
        // A missing file and a read error both yield null, so the caller goes on to the backups.
        return try {
            if (file.exists()) file.readBytes() else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Local key validation using expected key formula
     */
    private fun validateKeyLocally(key: String): Boolean {
        // This uses the short ID (eight uppercased characters), not the full device ID that the
        // stored device hash is built from.
        val deviceId = getShortDeviceId()
        val expectedKey = generateExpectedKey(deviceId)
        val isValid = key.uppercase() == expectedKey.uppercase()
        Log.d(TAG, "Local validation: deviceId=$deviceId, valid=$isValid")
        return isValid
    }

    /**
     * Validate license key against server (authoritative check)
     */
    private suspend fun validateKeyOnServer(key: String): ActivateKeyResult {
        val deviceId = getDeviceId()
        val result = serverClient.validateKeyOnServer(deviceId, key)
        return ActivateKeyResult(
            success = result.success,
            message = result.message,
            error = result.error,
        )
    }

    /**
     * Activate voice license with email (legacy method)
     * @param email User's email for the license
     */
    fun activateLicense(email: String) {
        prefs.voiceLicenseStatus = STATUS_ACTIVE
        prefs.voiceLicenseEmail = email
        prefs.voiceLicenseLastCheck = System.currentTimeMillis()
        Log.i(TAG, "Voice license activated for: $email")
    }

    /**
     * Activate license with 6-character key (validates against server first)
     * This is the primary method for key-based activation
     */
    suspend fun activateLicenseKey(key: String): ActivateKeyResult {
        val normalizedKey = key.trim().uppercase()

        // Validate format: 6 alphanumeric characters
        if (normalizedKey.length != 6 || !normalizedKey.all { it.isLetterOrDigit() }) {
            Log.w(TAG, "Invalid license key format")
            return ActivateKeyResult(
                success = false,
                message = "Invalid key format. Please enter a 6-character code.",
                error = "invalid_format"
            )
        }

        // Try server validation first
        val serverResult = validateKeyOnServer(normalizedKey)

        // A key the server accepts is stored even if it does not match the local formula.
        // hasValidStoredLicense then reports false, and status comes from the cached ACTIVE value,
        // which is subject to the 7-day check.
        if (serverResult.success) {
            storeLicenseKey(normalizedKey)
            prefs.voiceLicenseStatus = STATUS_ACTIVE
            prefs.voiceLicenseLastCheck = System.currentTimeMillis()
            Log.i(TAG, "License key activated via server validation")
            return ActivateKeyResult(
                success = true,
                message = "Voice activated successfully!"
            )
        }

        // If server fails with network error, try local validation as fallback
        if (serverResult.error == "network_error" && validateKeyLocally(normalizedKey)) {
            storeLicenseKey(normalizedKey)
            prefs.voiceLicenseStatus = STATUS_ACTIVE
            prefs.voiceLicenseLastCheck = System.currentTimeMillis()
            Log.i(TAG, "License key activated via local validation (offline)")
            return ActivateKeyResult(
                success = true,
                message = "Voice activated! (Offline mode)"
            )
        }

        // Both failed
        val failMessage = serverResult.message
        val finalMessage = if (failMessage.isNotEmpty()) failMessage else "Invalid license key."

        Log.w(TAG, "License key validation failed: ${serverResult.error}")
        return ActivateKeyResult(
            success = false,
            message = finalMessage,
            error = serverResult.error
        )
    }

    /**
     * Result class for key activation
     */
    data class ActivateKeyResult(
        val success: Boolean,
        val message: String = "",
        val error: String? = null
    )

    /**
     * Clear all voice license data
     */
    fun clearLicense() {
        /**
         * This leaves the license prefs, the encrypted file and its backups untouched, so a valid
         * stored key makes getLicenseStatus report ACTIVE again. Zeroing voiceTrialStart also lets
         * startTrial and isTrialAvailable treat the trial as unused.
         */
        prefs.voiceLicenseStatus = STATUS_NONE
        prefs.voiceTrialStart = 0L
        prefs.voiceTrialExpiry = 0L
        prefs.voiceLicenseEmail = ""
        prefs.voiceLicenseLastCheck = 0L
        Log.i(TAG, "Voice license cleared")
    }

    /**
     * Clear stored license from license prefs only
     */
    fun clearStoredLicense() {
        // The encrypted file and its backups remain, so the next hasValidStoredLicense call can
        // restore the key from them. clear() also drops the stored device hash.
        licensePrefs.edit().clear().apply()
        // Also reset cached status so it becomes NONE
        prefs.voiceLicenseStatus = STATUS_NONE
        Log.i(TAG, "Stored license cleared, status reset to NONE")
    }

    /**
     * Get debug info for troubleshooting
     */
    fun getDebugInfo(): String {
        return buildString {
            appendLine("=== Voice License Debug ===")
            appendLine("Device ID: ${getDeviceId()}")
            appendLine("Short Device ID: ${getShortDeviceId()}")
            appendLine("License Status: ${prefs.voiceLicenseStatus}")
            appendLine("Trial Start: ${prefs.voiceTrialStart}")
            appendLine("Trial Expiry: ${prefs.voiceTrialExpiry}")
            appendLine("Has Stored License: ${hasValidStoredLicense()}")
            appendLine("Stored Email: ${getStoredLicenseEmail()}")
            appendLine("Device ID Changed: ${hasDeviceIdChanged()}")
            // This is built from the full device ID, while validateKeyLocally derives the key from
            // the short ID.
            appendLine("Expected Key: ${generateExpectedKey(getDeviceId())}")
            appendLine("Purchase URL: ${getPurchaseUrl()}")
        }
    }

    /**
     * Get or generate device ID
     */
    fun getDeviceId(): String {
        // The first ID computed is cached in prefs and returned from then on. The device hashes
        // therefore stay stable across calls even if ANDROID_ID or the Build values change.
        val savedId = prefs.voiceDeviceId
        if (savedId.isNotEmpty()) {
            return savedId
        }

        // Try to get Android ID first
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }

        // Some devices return "9774d56d682e549c" as ANDROID_ID, use generated instead
        val deviceId = if (!androidId.isNullOrEmpty() && androidId != "9774d56d682e549c") {
            androidId
        } else {
            // Generate based on device properties
            generateDeviceId()
        }

        // Save for consistency
        prefs.voiceDeviceId = deviceId
        Log.i(TAG, "Generated device ID: ${deviceId.take(8)}...")
        return deviceId
    }

    /**
     * Get current license status
     *
     * An ACTIVE status not checked within OFFLINE_CACHE_DURATION_MS reports NEEDS_CHECK.
     */
    fun getLicenseStatus(): LicenseStatus {
        val storedStatus = prefs.voiceLicenseStatus
        val trialStart = prefs.voiceTrialStart
        val trialExpiry = prefs.voiceTrialExpiry
        val licenseLastCheck = prefs.voiceLicenseLastCheck
        val email = prefs.voiceLicenseEmail

        Log.d(TAG, "📋 getLicenseStatus() called")
        Log.d(TAG, "   storedStatus='$storedStatus'")
        Log.d(TAG, "   trialStart=$trialStart (${if (trialStart > 0) Date(trialStart) else "not set"})")
        Log.d(TAG, "   trialExpiry=$trialExpiry (${if (trialExpiry > 0) Date(trialExpiry) else "not set"})")
        Log.d(TAG, "   now=${System.currentTimeMillis()} (${Date()})")

        // First check if we have a valid stored license key
        if (hasValidStoredLicense()) {
            val storedEmail = getStoredLicenseEmail()
            Log.d(TAG, "   → ACTIVE (valid stored license key)")
            // Update cache with active status
            if (storedStatus != STATUS_ACTIVE) {
                prefs.voiceLicenseStatus = STATUS_ACTIVE
                prefs.voiceLicenseEmail = storedEmail
            }
            return LicenseStatus(
                status = LicenseStatus.Status.ACTIVE,
                trialDaysRemaining = 0,
                email = storedEmail,
                message = "Voice activated"
            )
        }

        // Any stored status outside these three strings, including "none", falls through to NONE
        // below.
        when (storedStatus) {
            STATUS_TRIAL -> {
                val remaining = calculateTrialRemaining(trialStart)
                Log.d(TAG, "   STATUS_TRIAL: trialRemaining=$remaining")
                return if (remaining > 0) {
                    val message = formatTrialRemaining(remaining)
                    // This is ceiling division by 86,400,000 ms per day. 1 ms left counts as 1
                    // day, exactly 2 days as 2, and 2 days plus 1 ms as 3.
                    val daysRemaining = ((remaining + 86400000 - 1) / 86400000).toInt()
                    Log.d(TAG, "   → TRIAL_ACTIVE, daysRemaining=$daysRemaining")
                    LicenseStatus(
                        status = LicenseStatus.Status.TRIAL_ACTIVE,
                        trialDaysRemaining = daysRemaining,
                        message = message
                    )
                } else {
                    Log.d(TAG, "   → TRIAL_EXPIRED (trialRemaining <= 0)")
                    // Expiry is persisted here, so later calls take the EXPIRED branch without
                    // recomputing the remaining time.
                    prefs.voiceLicenseStatus = STATUS_EXPIRED
                    LicenseStatus(
                        status = LicenseStatus.Status.TRIAL_EXPIRED,
                        trialDaysRemaining = 0,
                        message = "Trial expired"
                    )
                }
            }
            STATUS_EXPIRED -> {
                return LicenseStatus(
                    status = LicenseStatus.Status.TRIAL_EXPIRED,
                    trialDaysRemaining = 0,
                    message = "Trial expired - Activate to continue"
                )
            }
            STATUS_ACTIVE -> {
                // This needs strictly more than 7 days since the last check. A last check of 0
                // always needs a check; a clock set back before the last check never does. The
                // branch is reached only without a valid stored key, for example after
                // activateLicense(email).
                val needsCheck = System.currentTimeMillis() - licenseLastCheck > OFFLINE_CACHE_DURATION_MS
                if (needsCheck) {
                    return LicenseStatus(
                        status = LicenseStatus.Status.NEEDS_CHECK,
                        trialDaysRemaining = 0,
                        email = email,
                        message = "License needs re-validation"
                    )
                }
                return LicenseStatus(
                    status = LicenseStatus.Status.ACTIVE,
                    trialDaysRemaining = 0,
                    email = email,
                    message = "Voice activated"
                )
            }
        }

        // No valid status - voice not available
        return LicenseStatus(
            status = LicenseStatus.Status.NONE,
            trialDaysRemaining = 0,
            message = "Start 30-day free trial"
        )
    }

    /**
     * Get purchase URL for this device
     */
    fun getPurchaseUrl(): String {
        val shortId = getShortDeviceId()
        return "https://licensing.example/voice-license?device=$shortId"
    }

    /**
     * Get recovery URL for lost keys
     */
    fun getRecoveryUrl(): String {
        return "https://licensing.example/voice-recovery"
    }

    /**
     * Get short device ID (for display/URLs)
     */
    fun getShortDeviceId(): String {
        val full = getDeviceId()
        // Example: "dl_3f9a0c..." becomes "DL_3F9A0". An ID shorter than eight characters is
        // uppercased whole.
        return if (full.length >= 8) full.take(8).uppercase() else full.uppercase()
    }

    /**
     * Get user-friendly status message
     */
    fun getStatusMessage(): String {
        return getLicenseStatus().message
    }

    /**
     * Get stored license email
     */
    fun getStoredLicenseEmail(): String {
        return licensePrefs.getString(KEY_LICENSE_EMAIL, "") ?: ""
    }

    /**
     * Get remaining trial days
     */
    fun getTrialDaysRemaining(): Int {
        val trialStart = prefs.voiceTrialStart
        if (trialStart == 0L) return 0

        val remaining = calculateTrialRemaining(trialStart)
        return if (remaining > 0) {
            ((remaining + 86400000 - 1) / 86400000).toInt()
        } else {
            0
        }
    }

    /**
     * Check if device ID has changed (potential factory reset detected)
     */
    fun hasDeviceIdChanged(): Boolean {
        // When no hash is stored, the ID counts as unchanged.
        val storedDeviceIdHash = licensePrefs.getString(KEY_DEVICE_ID_HASH, null) ?: return false
        val currentDeviceIdHash = sha256(getDeviceId())
        return storedDeviceIdHash != currentDeviceIdHash
    }

    /**
     * Check if trial has been started and used
     */
    fun hasTrialBeenUsed(): Boolean {
        return prefs.voiceTrialStart > 0
    }

    /**
     * Check if a valid Keystore license exists
     */
    fun hasValidKeystoreLicense(): Boolean {
        // This runs the same checks as restoreLicenseFromKeystore but writes no prefs.
        // retrieveFromKeystore may still copy a backup into the internal file.
        val keystoreLicense = retrieveFromKeystore() ?: return false
        val (storedKey, keystoreDeviceIdHash) = keystoreLicense

        // Check if device ID matches (verifies same device, not cloned)
        val currentDeviceIdHash = sha256(getDeviceId())
        if (keystoreDeviceIdHash != currentDeviceIdHash) {
            Log.w(TAG, "Keystore license device ID mismatch (factory reset?)")
            return false
        }

        return validateKeyLocally(storedKey)
    }

    /**
     * Check if we have a valid stored license key that matches current device ID
     *
     * If no key is in the license prefs, tries restoring it from the Keystore-encrypted backup
     */
    fun hasValidStoredLicense(): Boolean {
        Log.d(TAG, "🔑 hasValidStoredLicense() checking...")

        // First try license SharedPreferences
        var storedKey = licensePrefs.getString(KEY_LICENSE_KEY, null)
        Log.d(TAG, "   storedKey from licensePrefs: ${if (storedKey.isNullOrEmpty()) "EMPTY" else "${storedKey.take(3)}..."}")

        // If no key in license prefs, try the Keystore backup
        if (storedKey.isNullOrEmpty()) {
            Log.d(TAG, "   SharedPrefs empty, checking Keystore backup...")
            if (restoreLicenseFromKeystore()) {
                // apply() updates the in-memory prefs at once, so this read sees the key that was
                // just restored.
                storedKey = licensePrefs.getString(KEY_LICENSE_KEY, null)
                Log.i(TAG, "   License restored from Keystore backup! Key: ${storedKey?.take(3)}...")
            } else {
                Log.d(TAG, "   No Keystore backup found")
            }
        }

        if (storedKey.isNullOrEmpty()) {
            Log.d(TAG, "   → No stored key found, returning false")
            return false
        }

        // Check if device ID has changed (potential factory reset without Keystore)
        val storedDeviceIdHash = licensePrefs.getString(KEY_DEVICE_ID_HASH, null)
        val currentDeviceIdHash = sha256(getDeviceId())

        Log.d(TAG, "   storedDeviceIdHash: ${storedDeviceIdHash?.take(8)}...")
        Log.d(TAG, "   currentDeviceIdHash: ${currentDeviceIdHash.take(8)}...")

        // A missing stored hash is null and never equals the current hash, so a key saved without
        // a hash is rejected.
        if (storedDeviceIdHash != currentDeviceIdHash) {
            Log.w(TAG, "   → Device ID changed (factory reset?) - stored license invalid")
            return false
        }

        // Validate the stored key locally
        val isValid = validateKeyLocally(storedKey)
        Log.d(TAG, "   → validateKeyLocally result: $isValid")
        return isValid
    }

    /**
     * Check if trial is available and not started
     */
    fun isTrialAvailable(): Boolean {
        return prefs.voiceTrialStart == 0L && prefs.voiceLicenseStatus == STATUS_NONE
    }

    /**
     * Check if trial has expired
     */
    fun isTrialExpired(): Boolean {
        val trialStart = prefs.voiceTrialStart
        return trialStart > 0 && calculateTrialRemaining(trialStart) <= 0
    }

    /**
     * Check if voice features should be available
     * Returns true while a trial or a license is active
     */
    fun isVoiceAllowed(): Boolean {
        return getLicenseStatus().isVoiceAllowed
    }

    /**
     * Recover license key for this device from server
     */
    suspend fun recoverLicenseFromServer(): RecoverLicenseResult {
        val deviceId = getDeviceId()
        val shortDeviceId = getShortDeviceId()

        val result = serverClient.recoverLicenseFromServer(deviceId, shortDeviceId)

        // The key is stored only when the server reports a non-empty key. The result is returned
        // as received either way, with no format check on the key.
        if (result.success && result.hasLicense && !result.licenseKey.isNullOrEmpty()) {
            storeLicenseKey(result.licenseKey)
            prefs.voiceLicenseStatus = STATUS_ACTIVE
            prefs.voiceLicenseLastCheck = System.currentTimeMillis()
        }

        return RecoverLicenseResult(
            success = result.success,
            hasLicense = result.hasLicense,
            licenseKey = result.licenseKey,
            message = result.message,
            error = result.error,
        )
    }

    data class RecoverLicenseResult(
        val success: Boolean,
        val hasLicense: Boolean = false,
        val licenseKey: String? = null,
        val message: String = "",
        val error: String? = null,
    )

    /**
     * Recover trial from server (for factory reset recovery)
     */
    suspend fun recoverTrialFromServer(): StartTrialResult {
        val deviceId = getDeviceId()
        val shortDeviceId = getShortDeviceId()

        val result = serverClient.recoverTrialFromServer(deviceId, shortDeviceId)

        /**
         * Prefs are written only for an existing server trial that has a start time. A new trial
         * or a failure leaves local state unchanged. A server expiry of 0 makes
         * calculateTrialRemaining fall back to the local 30-day count.
         */
        if (result.success && !result.isNewTrial && result.trialStartedAt > 0) {
            prefs.voiceTrialStart = result.trialStartedAt
            prefs.voiceTrialExpiry = result.trialExpiresAt
            prefs.voiceLicenseStatus = if (result.isExpired) STATUS_EXPIRED else STATUS_TRIAL
        }

        return StartTrialResult(
            success = result.success,
            isNewTrial = result.isNewTrial,
            isExpired = result.isExpired,
            trialStartedAt = result.trialStartedAt,
            trialExpiresAt = result.trialExpiresAt,
            message = result.message,
            error = result.error,
        )
    }

    /**
     * Restore license from Keystore into the license prefs
     */
    fun restoreLicenseFromKeystore(): Boolean {
        val keystoreLicense = retrieveFromKeystore() ?: return false
        val (storedKey, keystoreDeviceIdHash, activatedAt) = keystoreLicense

        // Verify device ID matches
        val currentDeviceIdHash = sha256(getDeviceId())
        if (keystoreDeviceIdHash != currentDeviceIdHash) {
            Log.w(TAG, "Cannot restore - device ID changed")
            return false
        }

        // Validate the key
        if (!validateKeyLocally(storedKey)) {
            Log.w(TAG, "Cannot restore - stored key invalid")
            return false
        }

        // Restore to license prefs
        licensePrefs.edit()
            .putString(KEY_LICENSE_KEY, storedKey)
            .putLong(KEY_LICENSE_ACTIVATED_AT, activatedAt)
            .putString(KEY_DEVICE_ID_HASH, keystoreDeviceIdHash)
            .apply()

        // Status becomes ACTIVE, but voiceLicenseLastCheck is left as it was.
        prefs.voiceLicenseStatus = STATUS_ACTIVE
        Log.i(TAG, "License restored from Keystore")
        return true
    }

    /**
     * Check if we should show the "Activate Voice" prompt
     */
    fun shouldShowActivatePrompt(): Boolean {
        val status = getLicenseStatus().status
        // NEEDS_CHECK and ACTIVE produce no prompt.
        return status == LicenseStatus.Status.TRIAL_ACTIVE ||
               status == LicenseStatus.Status.TRIAL_EXPIRED ||
               status == LicenseStatus.Status.NONE
    }

    /**
     * Start 30-day voice trial locally
     * @return true if trial was started, false if already started
     */
    fun startTrial(): Boolean {
        val trialStart = prefs.voiceTrialStart
        // A local trial sets no expiry, so remaining time follows the 30-day count from this start
        // unless a server expiry is already cached.
        if (trialStart == 0L) {
            prefs.voiceTrialStart = System.currentTimeMillis()
            prefs.voiceLicenseStatus = STATUS_TRIAL
            Log.i(TAG, "Voice trial started (local)")
            return true
        }
        Log.d(TAG, "Trial already started - cannot restart")
        return false
    }

    /**
     * Start trial on server (SERVER-AUTHORITATIVE)
     *
     * @param email Optional email for the trial
     * @param isRetry Passed through to the server request
     * @return StartTrialResult with trial info
     */
    suspend fun startTrialOnServer(email: String? = null, isRetry: Boolean = false): StartTrialResult {
        val deviceId = getDeviceId()

        val serverResult = serverClient.startTrialOnServer(deviceId, email, isRetry)

        if (serverResult.success) {
            // Update local cache
            Log.d(TAG, "📝 Saving to prefs:")
            Log.d(TAG, "   prefs.voiceTrialStart = ${serverResult.trialStartedAt}")
            Log.d(TAG, "   prefs.voiceTrialExpiry = ${serverResult.trialExpiresAt}")

            // Values are written exactly as returned. A start of 0 makes calculateTrialRemaining
            // report 0, so the next status read marks the trial expired.
            prefs.voiceTrialStart = serverResult.trialStartedAt
            prefs.voiceTrialExpiry = serverResult.trialExpiresAt

            if (serverResult.isExpired) {
                prefs.voiceLicenseStatus = STATUS_EXPIRED
                Log.i(TAG, "Trial already expired on server")
            } else {
                prefs.voiceLicenseStatus = STATUS_TRIAL
            }

            Log.d(TAG, "📝 After save - verify:")
            Log.d(TAG, "   prefs.voiceTrialStart = ${prefs.voiceTrialStart}")
            Log.d(TAG, "   prefs.voiceTrialExpiry = ${prefs.voiceTrialExpiry}")
            Log.d(TAG, "   prefs.voiceLicenseStatus = ${prefs.voiceLicenseStatus}")
        }

        return StartTrialResult(
            success = serverResult.success,
            isNewTrial = serverResult.isNewTrial,
            isExpired = serverResult.isExpired,
            trialStartedAt = serverResult.trialStartedAt,
            trialExpiresAt = serverResult.trialExpiresAt,
            message = serverResult.message,
            error = serverResult.error,
        )
    }

    /**
     * Result class for trial start
     */
    data class StartTrialResult(
        val success: Boolean,
        val isNewTrial: Boolean = false,
        val isExpired: Boolean = false,
        val trialStartedAt: Long = 0L,
        val trialExpiresAt: Long = 0L,
        val message: String = "",
        val error: String? = null,
    )

    /**
     * Voice license status data class
     */
    data class LicenseStatus(
        val status: Status,
        val trialDaysRemaining: Int = 0,
        val email: String? = null,
        val message: String = ""
    ) {
        enum class Status {
            NONE,           // No voice feature access
            TRIAL_ACTIVE,   // 30-day trial active
            TRIAL_EXPIRED,  // Trial ended
            ACTIVE,         // Paid voice license
            NEEDS_CHECK     // Active but needs re-validation
        }

        /**
         * NEEDS_CHECK blocks voice, because it is neither TRIAL_ACTIVE nor ACTIVE.
         */
        val isVoiceAllowed: Boolean
            get() = status == Status.TRIAL_ACTIVE || status == Status.ACTIVE
    }
}
