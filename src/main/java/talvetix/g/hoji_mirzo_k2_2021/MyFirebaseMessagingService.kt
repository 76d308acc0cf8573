/*
 * Handles Firebase Cloud Messaging callbacks. A new token is only logged. For a data message,
 * onMessageReceived reads six keys from the payload, saves them all to the "app" preferences, and
 * then calls sendNotification only when type, title, message, app_url and image are all present.
 * sendNotification picks where a tap leads based on type. It downloads the image through
 * getBitmapFromURL to use as the large icon, makes sure the channel exists, and posts the
 * notification.
 */
package talvetix.g.hoji_mirzo_k2_2021

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class MyFirebaseMessagingService: FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        Log.d("fcm","Refreshed token: $token")
        // sendRegistrationToServer only writes the token to the log.
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        Log.d("fcm", "send the token to server: $token")
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("fcm", "data is not null")
        // Each lookup in the data map gives null when the sender left that key out. The null
        // checks below rely on this.
        val type = remoteMessage.data["type"]
        val title : String? = remoteMessage.data["title"]
        val message : String? = remoteMessage.data["message"]
        val app_url : String? = remoteMessage.data["app_url"]
        val image : String? = remoteMessage.data["image"]
        val bottom_title : String? = remoteMessage.data["bottom_title"]



        // All six values are stored before the null checks below, so a message missing a key is
        // still saved even though it shows no notification.
        val sharedPreference  = this.getSharedPreferences(
            "app",
            Context.MODE_PRIVATE
        )
        val editor: SharedPreferences.Editor =  sharedPreference.edit()
        editor.putString("type", type)
        editor.putString("title", title)
        editor.putString("message", message)
        editor.putString("app_url", app_url)
        editor.putString("image", image)
        editor.putString("bottom_title", bottom_title)

        // This put comes after the earlier title put, so it wins. For example, type="" with
        // title="Hi" stores an empty title. The local title variable is unchanged, so the
        // notification still shows "Hi".
        if (type == ""){
            editor.putString("title", "")
        }
        // apply() queues the write and returns at once. The notification below does not wait for
        // it to finish.
        editor.apply()
        // If any of these five keys is missing, no notification is shown. bottom_title is not
        // required.
        if (message != null) {
            if (title != null) {
                if (app_url != null) {
                    if (image != null) {
                        if (type != null) {
                            // An empty type is not null, so it still reaches this call. It is then
                            // handled by the "open MainActivity" branch.
                            sendNotification(message, title, app_url, image, type)
                        }
                        else return
                    }
                    else return
                }
                else return
            }
            else return
        }
        else return
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun sendNotification(strBody: String, title: String, appUrl: String, img: String, type: String)   {
        var intent: Intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(appUrl)
        // With type "package", appUrl is treated as a package id and opened in the store. With
        // type "url", the ACTION_VIEW intent on appUrl built above is kept. Any other value,
        // including "", replaces it with an intent for MainActivity.
        when {
            type == "package" -> {
                intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appUrl")
                )
            }
            type != "url" -> {
                intent = Intent(this, MainActivity::class.java)
            }
        }
        // Request code 0 and flags 0 are used for every notification.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "channel_id_surahoi_maida"

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(strBody)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setChannelId(channelId)
            .setSmallIcon(R.drawable.icon_hoji)
            .setColorized(true)
            .setContentIntent(pendingIntent)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon_hoji))
            .setLargeIcon(getBitmapFromURL(img))

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "FCM Channel Surahoi Maida",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.enableVibration(true)
            channel.enableLights(true)
            channel.lightColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            notificationManager.createNotificationChannel(channel)
        }
        val notification = notificationBuilder.build()
        // Every post uses id 0, so a new message replaces the notification currently shown.
        notificationManager.notify(0, notification)
    }
    /**
     * This opens a blocking HTTP connection on the calling thread. A malformed URL throws
     * MalformedURLException, which is an IOException, so it also returns null. The result is also
     * null if the response cannot be decoded as an image. use() closes the stream before also()
     * disconnects.
     */
    fun getBitmapFromURL(src: String): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            input.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }

        } catch (e: IOException) {
            null
        }
    }
}
