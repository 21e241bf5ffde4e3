package com.qualario.Dashie.halite

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.qualario.Dashie.halite.screensaver.HaMediaPhotoSource
import homeassistant.HaMediaStandIn
import homeassistant.HomeAssistantStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HaMediaPhotoSourceTest {
    private val media: File = Files.createTempDirectory("media").toFile()
    /**
     * The media folder is registered before start so the stub serves it from the first request.
     */
    private val ha = HomeAssistantStub(0).addUser("kiosk", "secret").also { HaMediaStandIn.register(it, media) }.start()
    private val base = "http://127.0.0.1:${ha.port()}"
    private val prefs = HalitePreferences(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        ha.stop()
        media.deleteRecursively()
    }

    private fun post(path: String, body: String, form: Boolean = false): JSONObject {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        if (form) c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** Logs in through the stand-in's login flow and stores the tokens as the app does. */
    private fun login() {
        // There are three steps: open a login flow, post the credentials for a code, then exchange
        // the code for tokens.
        val flow = post("/auth/login_flow", """{"client_id":"$base/"}""").getString("flow_id")
        val code = post("/auth/login_flow/$flow", """{"username":"kiosk","password":"secret"}""").getString("result")
        // The token endpoint takes a form-encoded body, unlike the JSON of the two steps before
        // it.
        val tokens = post("/auth/token", "grant_type=authorization_code&code=$code&client_id=$base/", form = true)
        prefs.updateHaTokens(tokens.getString("access_token"), tokens.getString("refresh_token"), 1800)
    }

    private fun image(file: File, color: Int) {
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun browsesFoldersAndLoadsPhotosWithATokenRefreshOn401() {
        image(File(media, "family/2024/beach.png"), Color.BLUE)
        image(File(media, "family/cake.png"), Color.RED)
        File(media, "family/readme.txt").writeText("not a photo")
        File(media, "music").mkdirs()
        prefs.haUrl = "$base/lovelace/0"
        prefs.haBaseUrl = ""
        login()
        // A token the server does not know makes the first request fail with 401, which forces the
        // refresh.
        prefs.haAccessToken = "expired"

        val source = HaMediaPhotoSource(prefs, "family")
        // The empty "music" folder is listed too; folders are listed whether or not they hold
        // photos.
        assertEquals(listOf(HaMediaPhotoSource.HaMediaFolder("family", "family"), HaMediaPhotoSource.HaMediaFolder("music", "music")),
            source.browseFolders("."))
        // The 401 above got a new access token from the refresh token.
        assertNotEquals("expired", prefs.haAccessToken)

        runBlocking { source.sync() }
        val photos = source.getPhotos()
        // Only cake.png comes back. readme.txt is not a photo, and beach.png sits in a subfolder,
        // so sync takes only the folder's own files.
        assertEquals(listOf("cake.png"), photos.map { it.title })
        val c = URL(photos[0].uri).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer ${photos[0].authToken}")
        // A red first pixel shows the URI and token fetch the right file.
        assertEquals(Color.RED, c.inputStream.use { BitmapFactory.decodeStream(it) }.getPixel(0, 0))
    }
}
