// Stand-in for the push messaging client (com.google.firebase.messaging), which needs a push
// server, a project's credentials and Google Play services that can't be had here: only the
// members the app calls. The host that delivers a message calls the service's callbacks.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    /** Subscribing needs no server here, so it completes at once. */
    fun subscribeToTopic(topic: String): Task<Void?> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}

open class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

/** A message as the push host hands it in: its data payload. */
class RemoteMessage(val data: Map<String, String>)
