/*
 * Keeps audio playback alive in a foreground service. Each start command promotes the service to
 * foreground with a low-priority notification built from the intent's title and message extras. It
 * then either holds a partial wake lock or stops itself, depending on the shared AudioState. That
 * AudioState sits in the companion object, so every instance of the service and every caller of
 * getAudioState() use the same object. The wake lock is acquired at most once per instance and
 * released in onDestroy.
 */
package me.melledex

import androidx.core.content.ContextCompat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

class KeepAudioForegroundService : Service() {
    /**
     * Null until the first start command that succeeds, and reset in onDestroy so that a later
     * instance acquires its own lock.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    companion object {
        /**
         * Single process-wide instance; the service reads shouldStop() from it on every start
         * command, after trying to enter the foreground.
         */
        private val audioState = AudioState()
        fun getAudioState(): AudioState = audioState
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra or a null intent becomes an empty string, so the notification shows
        // blank text instead of failing.
        val title = intent?.getStringExtra("title").orEmpty()
        val message = intent?.getStringExtra("message").orEmpty()
        // Any exception from startForeground leaves started false, which sends control to stopSelf
        // below.
        val started = try {
            // The media playback foreground type exists only from API 29 (Q); older releases pass
            // 0.
            val serviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            } else {
                0
            }
            ServiceCompat.startForeground(this, 123456789, buildNotification(title, message), serviceType)
            true
        } catch (e: Exception) {
            false
        }

        val shouldStop = audioState.shouldStop()
        // The service stays running only when foreground promotion succeeded and AudioState
        // reports no pending stop.
        if (started && !shouldStop) {
            // Repeated start commands reuse the lock that is already held instead of acquiring a
            // second one.
            if (wakeLock == null) {
                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "Cake:KeepAudio"
                ).apply {
                    // Acquired without a timeout, so the CPU stays awake until onDestroy releases
                    // the lock.
                    acquire()
                }
            }
            return START_NOT_STICKY
        }

        // stopSelf(startId) stops the service only if startId is the most recent start request, so
        // an older command cannot cancel a newer one.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The isHeld check avoids release() on a lock that is not held, which would throw.
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }
        wakeLock = null
        super.onDestroy()
    }

    /**
     * Makes sure the channel exists before every build; tapping the notification opens
     * MainActivity through an immutable PendingIntent.
     */
    private fun buildNotification(title: String, message: String): Notification =
        NotificationCompat.Builder(this, ensureChannel())
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.notification_icon_small)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.app_icon))
            .setColor(ContextCompat.getColor(this, R.color.colorPrimary3))
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    Intent(this, MainActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
            .build()

    private fun ensureChannel(): String {
        val channelId = "com.zinspector.foregroundservice.channel"
        val channelName = "Audio Service"
        // Notification channels exist only from API 26 (O); creating a channel whose id already
        // exists does not duplicate it, so calling this on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Audio playback support for learning"
            }
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        return channelId
    }
}
