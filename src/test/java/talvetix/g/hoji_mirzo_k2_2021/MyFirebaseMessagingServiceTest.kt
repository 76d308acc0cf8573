/*
 * Calls MyFirebaseMessagingService directly under Robolectric to test token logging and how a data
 * message becomes stored preferences plus a notification. It also tests that incomplete messages
 * are dropped and how images are downloaded. Each test instance starts a local HTTP server that
 * serves the app's icon, so the notification's large icon comes from a real HTTP fetch; stop()
 * shuts it after each test. Messages are built from plain data maps and passed to
 * onMessageReceived. Results are read back from the app preferences and the shadowed
 * NotificationManager.
 */
package talvetix.g.hoji_mirzo_k2_2021

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    private val notifications = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    // Serves the placeholder icon at /icon.png and nothing else.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/icon.png") { exchange ->
            val png = File("src/main/res/drawable/icon_hoji.png").readBytes()
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /**
     * This is a complete payload; only type changes between calls.
     */
    private fun message(type: String) = mapOf("type" to type, "title" to "T", "message" to "M",
        "app_url" to "talvetix.g.x", "image" to "$url/icon.png", "bottom_title" to "B")

    private fun stored(key: String) =
        service.getSharedPreferences("app", Context.MODE_PRIVATE).getString(key, null)

    @Test
    fun newTokenIsLoggedAndSentToTheServer() {
        service.onNewToken("tok")
        val logs = ShadowLog.getLogsForTag("fcm").map { it.msg }
        assertEquals(listOf("Refreshed token: tok", "send the token to server: tok"), logs)
    }

    @Test
    fun messageIsStoredAndNotifiedWithATapIntentByType() {
        // An empty type stands for the fallback case, which gives no data and an explicit
        // MainActivity intent.
        val targets = mapOf("url" to "talvetix.g.x", "package" to "market://details?id=talvetix.g.x", "" to null)
        for ((type, target) in targets) {
            service.onMessageReceived(RemoteMessage(message(type)))
            // Every payload key is stored under its own name, except that an empty type leaves the
            // stored title as an empty string.
            for ((key, value) in message(type)) assertEquals(if (key == "title" && type == "") "" else value, stored(key))
            val notification = notifications.getNotification(0)
            assertEquals("T", notification.extras.getString("android.title"))
            assertEquals("M", notification.extras.getString("android.text"))
            // This is non-null only if the image was fetched from the local server and decoded.
            assertNotNull(notification.getLargeIcon())
            val intent = shadowOf(notification.contentIntent).savedIntent
            assertEquals(target, intent.dataString)
            if (target == null) assertEquals(MainActivity::class.java.name, intent.component!!.className)
        }
        // All three messages are read at id 0, so each replaced the one before, leaving one
        // notification and one channel.
        assertEquals(1, notifications.size())
        assertEquals(1, notifications.notificationChannels.size)
    }

    @Test
    fun messageLackingARequiredKeyNotifiesNothing() {
        // Dropping any one of these keys, or sending no data at all, must post nothing;
        // bottom_title is not among them.
        for (key in listOf("message", "title", "app_url", "image", "type")) {
            service.onMessageReceived(RemoteMessage(message("url") - key))
        }
        service.onMessageReceived(RemoteMessage(emptyMap()))
        assertEquals(0, notifications.size())
    }

    @Test
    fun bitmapFromUrlIsNullWhenTheUrlIsMalformedOrTheDownloadFails() {
        // A served image decodes to a bitmap. A path the server does not serve and a string that
        // is not a URL both give null rather than an exception.
        assertNotNull(service.getBitmapFromURL("$url/icon.png"))
        assertNull(service.getBitmapFromURL("$url/missing.png"))
        assertNull(service.getBitmapFromURL("no url"))
    }
}
