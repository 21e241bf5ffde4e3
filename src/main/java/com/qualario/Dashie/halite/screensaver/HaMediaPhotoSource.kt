package com.qualario.Dashie.halite.screensaver

import android.net.Uri
import android.util.Log
import com.qualario.Dashie.halite.HalitePreferences
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Photos of a Home Assistant media folder (the local media source). Folders are browsed with the
 * stored access token; an answer of 401 refreshes the token once with the refresh token and asks
 * again.
 */
class HaMediaPhotoSource(
    private val prefs: HalitePreferences,
    private val folder: String
) : PhotoSource {

    /** A folder of the media source; [path] is relative to its root ("." is the root). */
    data class HaMediaFolder(val title: String, val path: String)

    private var photos: List<PhotoItem> = emptyList()

    override fun getSourceType() = PhotoSourceType.HA_MEDIA

    override fun getPhotos() = photos

    override suspend fun sync() {
        val base = baseUrl()
        photos = browse(folder).filter { it.optString("media_class") == "image" }.map {
            val path = it.getString("media_content_id").removePrefix(CONTENT_ROOT).trimStart('/')
            // "/" stays unencoded so the path keeps its folders: "trips/my photo.jpg" becomes
            // "trips/my%20photo.jpg". The token is the one current at this sync.
            PhotoItem(path, "$base/media/local/${Uri.encode(path, "/")}", it.optString("title"), prefs.haAccessToken)
        }
    }

    override fun supportsAutoSync() = true

    /** The subfolders of [path], for the folder picker. */
    fun browseFolders(path: String): List<HaMediaFolder> =
        browse(path).filter { it.optBoolean("can_expand") }.map {
            HaMediaFolder(it.optString("title"), it.getString("media_content_id").removePrefix(CONTENT_ROOT).trimStart('/'))
        }

    private fun browse(path: String): List<JSONObject> {
        // An empty path and "." both mean the root.
        val id = CONTENT_ROOT + if (path == "." || path.isEmpty()) "." else path
        val url = "${baseUrl()}/api/media_source/browse_media?media_content_id=${Uri.encode(id)}"
        // At most one retry, and only after a successful refresh; a second 401 throws below.
        var (code, body) = get(url)
        if (code == 401 && refreshToken()) {
            val retry = get(url)
            code = retry.first
            body = retry.second
        }
        // Callers catch this: the slideshow keeps its earlier photos, and the folder picker shows
        // an error.
        if (code != 200) throw IllegalStateException("Media browse failed: HTTP $code")
        // A missing "children" array gives an empty list.
        val children = JSONObject(body).optJSONArray("children") ?: return emptyList()
        return (0 until children.length()).map { children.getJSONObject(it) }
    }

    private fun get(url: String): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        // The token is read on every request, so the retry after a refresh uses the new one.
        connection.setRequestProperty("Authorization", "Bearer ${prefs.haAccessToken}")
        return try {
            val code = connection.responseCode
            // The body is read only for 200; any other code returns an empty body.
            code to if (code == 200) connection.inputStream.bufferedReader().readText() else ""
        } finally {
            connection.disconnect()
        }
    }

    /** Home Assistant's token endpoint: a new access token for the stored refresh token. */
    private fun refreshToken(): Boolean {
        // Without a refresh token the 401 stands.
        if (prefs.haRefreshToken.isEmpty()) return false
        val base = baseUrl()
        val connection = URL("$base/auth/token").openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // client_id is the base URL with a trailing slash, form-encoded like the token.
            val form = "grant_type=refresh_token&refresh_token=${Uri.encode(prefs.haRefreshToken)}&client_id=${Uri.encode("$base/")}"
            connection.outputStream.use { it.write(form.toByteArray()) }
            if (connection.responseCode != 200) return false
            val json = JSONObject(connection.inputStream.bufferedReader().readText())
            // expires_in defaults to 1800 seconds when the answer leaves it out.
            prefs.updateHaTokens(json.getString("access_token"), null, json.optLong("expires_in", 1800))
            Log.i(TAG, "Access token refreshed")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Token refresh failed: ${e.message}")
            false
        } finally {
            connection.disconnect()
        }
    }

    private fun baseUrl(): String = prefs.haBaseUrl.ifEmpty {
        val url = URL(prefs.haUrl)
        "${url.protocol}://${url.authority}"
    }.trimEnd('/')

    companion object {
        private const val TAG = "HaMediaPhotoSource"
        const val CONTENT_ROOT = "media-source://media_source/local/"
    }
}
