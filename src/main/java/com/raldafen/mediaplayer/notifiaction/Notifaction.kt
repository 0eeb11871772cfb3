/*
 * Builds and posts the ongoing playback notification for a running Service and keeps one
 * MediaSession in step with it. notifySong creates the session once, guarded by PlayInt, and
 * publishes the song's metadata. It then looks the song up in the favourites database on a disk
 * thread and posts the notification from the main thread, with a love icon that matches the
 * lookup. notifyPaused rebuilds the same notification synchronously for the playing or paused
 * state. Taps on the notification buttons arrive as broadcasts to MediaPlayerControl, system media
 * buttons reach the session callback, and both call Music_Service companion functions.
 * mediaSession and mediaStyle live in the companion, so notifySong must run before notifyPaused or
 * playpause use them.
 */
package com.raldafen.mediaplayer.notifiaction

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.media.session.MediaButtonReceiver
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.DataFavoiurt.AppExecutors
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.service.Music_Service
import com.raldafen.mediaplayer.service.Music_Service.Companion.isMediaPlayerPlaying
import com.raldafen.mediaplayer.service.Music_Service.Companion.dataName
import com.raldafen.mediaplayer.service.Music_Service.Companion.love
import com.raldafen.mediaplayer.service.Music_Service.Companion.mediaPlayer
import com.raldafen.mediaplayer.service.Music_Service.Companion.play_back_top
import com.raldafen.mediaplayer.service.Music_Service.Companion.play_bottom_top
import com.raldafen.mediaplayer.service.Music_Service.Companion.play_next_top_bottom
import com.raldafen.mediaplayer.service.Music_Service.Companion.seek

/**
 * Extends Notification only to use its nested Builder, Action and MediaStyle types and its
 * VISIBILITY_PUBLIC and PRIORITY_LOW constants without qualifying them.
 */
class Notifaction : Notification() {
    /**
     * Only the first non-null context is stored. Later notifySong calls leave it unchanged.
     */
    var context: Context? = null

    /**
     * Every broadcast PendingIntent here uses request code 0 and targets the same receiver. They
     * stay distinct only because each Intent carries a different action string, so two controls
     * must never share an action.
     */
    fun notifySong(context: Context, service: Service, song: Music) {
        if (this.context == null) this.context = context
        var contentIntent = Intent(context, MainActivity2::class.java)
        contentIntent.action = "no"
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // CLEAR_TOP brings an existing MainActivity2 to the front and closes any activities above
        // it, instead of stacking a new copy.
        val ContentIntent_pend = PendingIntent.getActivity(context, 0, contentIntent, 0)
        contentIntent = Intent(context, MediaPlayerControl::class.java)
        contentIntent.action = "play"
        val _play_pause = PendingIntent.getBroadcast(context, 0, contentIntent, 0)
        contentIntent = Intent(context, MediaPlayerControl::class.java)
        contentIntent.action = "next"
        val _next = PendingIntent.getBroadcast(context, 0, contentIntent, 0)
        contentIntent = Intent(context, MediaPlayerControl::class.java)
        contentIntent.action = "back"
        val _back = PendingIntent.getBroadcast(context, 0, contentIntent, 0)
        contentIntent = Intent(context, MediaPlayerControl::class.java)
        contentIntent.action = "next_5s"
        val _next_5s = PendingIntent.getBroadcast(context, 0, contentIntent, 0)
        contentIntent = Intent(context, MediaPlayerControl::class.java)
        contentIntent.action = "back_5s"
        val _back_5s = PendingIntent.getBroadcast(context, 0, contentIntent, 0)
        try {
            // The two-argument Builder with a channel ID exists only from API 26. On older
            // runtimes this call throws NoSuchMethodError, and the catch falls back to the
            // channel-less constructor.
            notificationBuilder = Builder(context, Channal.ID_CHANNEL)
        } catch (e: NoSuchMethodError) {
            notificationBuilder = Builder(context)
        }
        val mMediaButtonReceiver = ComponentName(context, MediaButtonReceiver::class.java)
        // PlayInt is 0 until the session and its callback exist, then it becomes 1. Later calls
        // reuse that session, so the callback keeps the context and song captured on the first
        // call.
        if (PlayInt == 0) {
            mediaSession = MediaSession(context, "Music")
            val callback: MediaSession.Callback = object : MediaSession.Callback() {
                override fun onPause() {
                    super.onPause()
                    Log.e("TAG", "onPause: ")
                    // Pause and play both go to the same play_bottom_top call. The session does
                    // not decide which way playback moves.
                    play_bottom_top(context)
                }

                override fun onPlay() {
                    super.onPlay()
                    Log.e("TAG", "onPlay: ")
                    play_bottom_top(context)
                    mediaSession.setActive(true)
                }

                override fun onSkipToNext() {
                    super.onSkipToNext()
                    Log.e("TAG", "onSkipToNext: ")
                    play_next_top_bottom(context)
                }

                override fun onSkipToPrevious() {
                    super.onSkipToPrevious()
                    Log.e("TAG", "onSkipToPrevious: ")
                    play_back_top(context)
                }

                // pos is narrowed to Int before seeking. For example, 90000L becomes 90000 ms. The
                // state is then reported again from the player's real position, with speed 1 while
                // playing and 0 while paused.
                override fun onSeekTo(pos: Long) {
                    super.onSeekTo(pos)
                    Log.e("TAG", "onSeekTo: $pos")
                    seek(pos.toInt())
                    if (mediaPlayer != null) {
                        if (mediaPlayer!!.isPlaying) playpause(PlaybackState.STATE_PLAYING, mediaPlayer!!.currentPosition, 1f, song) else playpause(PlaybackState.STATE_PAUSED, mediaPlayer!!.currentPosition, 0f, song)
                    }
                }
            }
            mediaSession.setCallback(callback)
            PlayInt = 1
        }
        // The duration is widened to Long for METADATA_KEY_DURATION, which system media UIs use as
        // the length of the seek bar.
        mediaSession.setMetadata(MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, song.getText_song())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, song.getArtistName())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, song.getDuration().toLong())
                .build())

        // Hardware and headset media buttons are sent to androidx MediaButtonReceiver through this
        // broadcast.
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON)
        intent.setClass(context, MediaButtonReceiver::class.java)
        val broadcast = PendingIntent.getBroadcast(context, 0, intent, 0)
        mediaSession.setMediaButtonReceiver(broadcast)
        val largeIcon = BitmapFactory.decodeResource(context.resources, R.drawable.frame60)

        mediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS or MediaSession.FLAG_HANDLES_MEDIA_BUTTONS)
        mediaSession.isActive = true
        // Every new song is reported as playing from position 0 at speed 1. The action mask
        // decides which controls system UIs offer, and ACTION_SEEK_TO is the one that enables
        // onSeekTo.
        mediaSession.setPlaybackState(PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f)
                .setActions(PlaybackState.ACTION_PLAY_PAUSE
                        or PlaybackState.ACTION_SKIP_TO_NEXT
                        or PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        or PlaybackState.ACTION_SEEK_TO
                        or PlaybackState.ACTION_PLAY
                        or PlaybackState.ACTION_PAUSE)
                .build())

        // Binding the style to the session token links the notification to this session.
        // mediaStyle is replaced on each notifySong call.
        mediaStyle = MediaStyle().setMediaSession(mediaSession.sessionToken)
        // Look the song up in the favourites on the disk thread, then post the notification on the main thread
        AppExecutors.getInstance()!!.diskIO().execute(object : Runnable {
            override fun run() {
                // The song counts as a favourite when a row with the same title exists. If
                // dataName is null, the safe calls give null, which is treated the same as not
                // being a favourite.
                val music = dataName?.dao()?.getByTitle(song.getText_song())
                if (music == null) {
                    AppExecutors.getInstance()!!.mainThread().execute(object : Runnable {
                        override fun run() {
                            // isStart true selects the pause icon, and false selects the empty
                            // heart.
                            buildActions(_next, _back, _next_5s, _back_5s, _play_pause, true, false)
                            // The compact view indices follow the order of the addAction calls:
                            // love is 0, back is 1, play_pause is 2, next is 3 and cancel is 4. So
                            // 1, 2, 3 shows back, play/pause and next.
                            notificationBuilder!!.setContentIntent(ContentIntent_pend).setSmallIcon(R.drawable.ic_smallicon)
                                    .setStyle(mediaStyle!!.setShowActionsInCompactView(1, 2, 3)).setVisibility(VISIBILITY_PUBLIC).setLargeIcon(largeIcon)
                                    .setTicker("kMP: Playing '" + song.getText_song().toString() + "' from '" + song.getArtistName().toString() + "'")
                                    .setOngoing(true).setAutoCancel(false)
                                    .setContentTitle(song.getText_song())
                                    .setContentText(song.getArtistName())
                                    .addAction(love_n)
                                    .addAction(back_Action_n)
                                    .addAction(play_pause_n)
                                    .addAction(next_Action_n)
                                    .addAction(cancel_n)
                                    .setPriority(PRIORITY_LOW)
                            val notification = notificationBuilder!!.build()
                            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // notify and startForeground use the same NOTIFICATION_ID. One
                            // notification is shown, it keeps the service in the foreground, and
                            // each call replaces the previous notification.
                            notificationManager!!.notify(NOTIFICATION_ID, notification)
                            service.startForeground(NOTIFICATION_ID, notification)
                        }
                    })
                } else {
                    // In this branch the actions are built on the disk thread. The Action fields
                    // are written before the main-thread task that reads them is posted.
                    buildActions(_next, _back, _next_5s, _back_5s, _play_pause, true, true)
                    AppExecutors.getInstance()!!.mainThread().execute(Runnable {
                        notificationBuilder!!.setContentIntent(ContentIntent_pend).setSmallIcon(R.drawable.ic_smallicon)
                                .setTicker("kMP: Playing '" + song.getText_song().toString() + "' from '" + song.getArtistName().toString() + "'")
                                .setOngoing(true).setAutoCancel(false)
                                .setLargeIcon(largeIcon).setContentTitle(song.getText_song()).setContentText(song.getArtistName())
                                .setStyle(mediaStyle!!.setShowActionsInCompactView(1, 2, 3)).setVisibility(VISIBILITY_PUBLIC).addAction(love_n)
                                .addAction(back_Action_n)
                                .addAction(play_pause_n)
                                .addAction(next_Action_n)
                                .addAction(cancel_n)
                                .setPriority(PRIORITY_LOW).build()
                        val notification = notificationBuilder!!.build()
                        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager!!.notify(NOTIFICATION_ID, notification)
                        service.startForeground(NOTIFICATION_ID, notification)
                    })
                }
            }
        })
    }

    /**
     * isStart true reports STATE_PLAYING and shows the pause icon; false reports STATE_PAUSED and
     * shows the play icon. The caller supplies the favourite state in loveboolean, so no database
     * lookup runs. mediaPlayer must be non-null, and mediaStyle must already be set by notifySong.
     */
    fun notifyPaused(isStart: Boolean, service: Service, context: Context, song: Music,
                     loveboolean: Boolean) {
        var playIntent: Intent
        var broadcastPlay: PendingIntent
        var nextIntent: Intent
        var broadcast_Next: PendingIntent
        var backIntent: Intent
        var broadcastBack: PendingIntent
        var next5sIntent: Intent
        var broadcastNext5s: PendingIntent
        var back5sIntent: Intent
        var broadcastBack5s: PendingIntent
        val contentIntent: Intent
        val ContentIntent_pend: PendingIntent
        if (isStart) {
            contentIntent = Intent(context, MainActivity2::class.java)
            contentIntent.action = "no"
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_UPDATE_CURRENT makes a matching PendingIntent that already exists take this
            // Intent's extras.
            ContentIntent_pend = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            // The session's position comes from the live player. For example, a player at 42000 ms
            // is reported as 42000L.
            playpause(PlaybackState.STATE_PLAYING, mediaPlayer!!.currentPosition, 1f, song)
            playIntent = Intent(context, MediaPlayerControl::class.java)
            playIntent.action = "play"
            broadcastPlay = PendingIntent.getBroadcast(context, 0, playIntent, 0)
            nextIntent = Intent(context, MediaPlayerControl::class.java)
            nextIntent.action = "next"
            broadcast_Next = PendingIntent.getBroadcast(context, 0, nextIntent, 0)
            backIntent = Intent(context, MediaPlayerControl::class.java)
            backIntent.action = "back"
            broadcastBack = PendingIntent.getBroadcast(context, 0, backIntent, 0)
            next5sIntent = Intent(context, MediaPlayerControl::class.java)
            next5sIntent.action = "next_5s"
            broadcastNext5s = PendingIntent.getBroadcast(context, 0, next5sIntent, 0)
            back5sIntent = Intent(context, MediaPlayerControl::class.java)
            back5sIntent.action = "back_5s"
            broadcastBack5s = PendingIntent.getBroadcast(context, 0, back5sIntent, 0)
            try {
                notificationBuilder = Builder(context, Channal.ID_CHANNEL)
            } catch (e: NoSuchMethodError) {
                notificationBuilder = Builder(context)
            }
            buildActions(broadcast_Next, broadcastBack, broadcastNext5s, broadcastBack5s,
                    broadcastPlay, isStart, loveboolean)
            // The bitmap is decoded from resources again on every call. Nothing is cached between
            // updates.
            val largeIcon = BitmapFactory.decodeResource(context.resources, R.drawable.frame60)
            notificationBuilder!!.setContentIntent(ContentIntent_pend)
                    .setSmallIcon(R.drawable.ic_smallicon)
                    .setTicker("kMP: Playing '" + song.getText_song().toString() + "' from '" + song.getArtistName().toString() + "'")
                    .setOngoing(true).setAutoCancel(false)
                    .setStyle(mediaStyle!!.setShowActionsInCompactView(1, 2, 3))
                    .setContentTitle(song.getText_song())
                    .setContentText(song.getArtistName()).setLargeIcon(largeIcon).setVisibility(VISIBILITY_PUBLIC)
                    .addAction(love_n)
                    .addAction(back_Action_n)
                    .addAction(play_pause_n)
                    .addAction(next_Action_n)
                    .addAction(cancel_n)
                    .setPriority(PRIORITY_LOW)
            val notification = notificationBuilder!!.build()
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager!!.notify(NOTIFICATION_ID, notification)
            service.startForeground(NOTIFICATION_ID, notification)
        } else {
            contentIntent = Intent(context, MainActivity2::class.java)
            contentIntent.action = "no"
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Unlike the playing branch, this branch updates the session before it creates the
            // content PendingIntent. The two steps do not depend on each other.
            playpause(PlaybackState.STATE_PAUSED, mediaPlayer!!.currentPosition, 1f, song)
            ContentIntent_pend = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            playIntent = Intent(context, MediaPlayerControl::class.java)
            playIntent.action = "play"
            broadcastPlay = PendingIntent.getBroadcast(context, 0, playIntent, 0)
            nextIntent = Intent(context, MediaPlayerControl::class.java)
            nextIntent.action = "next"
            broadcast_Next = PendingIntent.getBroadcast(context, 0, nextIntent, 0)
            backIntent = Intent(context, MediaPlayerControl::class.java)
            backIntent.action = "back"
            broadcastBack = PendingIntent.getBroadcast(context, 0, backIntent, 0)
            next5sIntent = Intent(context, MediaPlayerControl::class.java)
            next5sIntent.action = "next_5s"
            broadcastNext5s = PendingIntent.getBroadcast(context, 0, next5sIntent, 0)
            back5sIntent = Intent(context, MediaPlayerControl::class.java)
            back5sIntent.action = "back_5s"
            broadcastBack5s = PendingIntent.getBroadcast(context, 0, back5sIntent, 0)
            try {
                notificationBuilder = Builder(context, Channal.ID_CHANNEL)
            } catch (e: NoSuchMethodError) {
                notificationBuilder = Builder(context)
            }
            val largeIcon = BitmapFactory.decodeResource(context.resources, R.drawable.frame60)
            buildActions(broadcast_Next, broadcastBack, broadcastNext5s, broadcastBack5s,
                    broadcastPlay, isStart, loveboolean)
            notificationBuilder!!.setContentIntent(ContentIntent_pend)
                    .setSmallIcon(R.drawable.ic_smallicon)
                    .setTicker("kMP: Playing '" + song.getText_song().toString() + "' from '" + song.getArtistName().toString() + "'")
                    .setOngoing(true).setAutoCancel(false)
                    .setStyle(mediaStyle!!.setShowActionsInCompactView(1, 2, 3))
                    .setContentTitle(song.getText_song())
                    .setContentText(song.getArtistName()).setLargeIcon(largeIcon)
                    .addAction(love_n)
                    .addAction(back_Action_n)
                    .addAction(play_pause_n)
                    .addAction(next_Action_n)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .addAction(cancel_n)
                    .setPriority(PRIORITY_LOW)
            val notification = notificationBuilder!!.build()
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager!!.notify(NOTIFICATION_ID, notification)
            // The paused branch also calls startForeground, so the service stays in the foreground
            // and the notification stays ongoing while playback is paused.
            service.startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * The context argument is not read. stopForeground(true) removes the notification along with
     * the foreground state, and nothing happens when Music_Service.instance is null.
     */
    fun cancel(context: Context) {
        if (Music_Service.instance != null) {
            Music_Service.instance!!.stopForeground(true)
            Music_Service.instance!!.stopSelf()
        }
    }

    /**
     * Fills the five Action fields that the builders read. It must run before any addAction call,
     * because reading a lateinit Action that was never set throws. isStart true selects the
     * pause_to_play drawable, false selects play_to_pause, and loveboolean selects the full or
     * empty heart.
     */
    fun buildActions(next_p: PendingIntent, back_p: PendingIntent, next5s_p: PendingIntent, back5s_p: PendingIntent, buttonPlayPendingIntent: PendingIntent, isStart: Boolean, loveboolean: Boolean) {
        val play_pause: Int = if (isStart) {
            R.drawable.pause_to_play
        } else {
            R.drawable.play_to_pause
        }
        var love: Int = R.drawable.ic_heart_not
        if (loveboolean) love = R.drawable.ic_heart_full_not
        // The love and cancel actions reuse the "back_5s" and "next_5s" broadcasts
        play_pause_n = Action.Builder(play_pause, "play_pause", buttonPlayPendingIntent).build()
        love_n = Action.Builder(love, "love", back5s_p).build()
        // The back action uses the ic_next_svg drawable and the next action uses ic_next.
        back_Action_n = Action.Builder(R.drawable.ic_next_svg, "back", back_p).build()
        next_Action_n = Action.Builder(R.drawable.ic_next, "next", next_p).build()
        // Tapping this action sends "next_5s", which MediaPlayerControl handles by stopping the
        // service.
        cancel_n = Action.Builder(R.drawable.ic_x, "canecl", next5s_p).build()
    }

    /**
     * Handles the notification's button broadcasts by action string. "play" is checked on its own,
     * outside the else-if chain, so a "play" intent triggers exactly one call and then matches
     * nothing else.
     */
    class MediaPlayerControl : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "play") {
                play_bottom_top(context)
            }
            if (intent.action == "next") {
                play_next_top_bottom(context)
            } else if (intent.action == "back") {
                play_back_top(context)
            } else if (intent.action == "next_5s") {
                // A new Notifaction instance is enough here because cancel reads only
                // Music_Service.instance.
                Notifaction().cancel(context)
            } else if (intent.action == "back_5s") {
                // This needs MainActivity2.play_love_img and mMainActivity2 to be set. If either
                // is null, the !! throws inside the receiver.
                love(MainActivity2.play_love_img!!, MainActivity2.mMainActivity2!!, context)
            } else if (intent.action == "finish") {
                // The service is stopped only when it is running and isMediaPlayerPlaying() returns
                // false.
                if (isServiceRunning(context)) {
                    if (!isMediaPlayerPlaying()) {
                        context.stopService(Intent(context, Music_Service::class.java))
                    }
                }
            }
        }

        // Check if the service is Running
        private fun isServiceRunning(context: Context): Boolean {
            // getRunningServices(Int.MAX_VALUE) lists services with no cap. The match uses a
            // hard-coded class name, so renaming or moving Music_Service requires updating this
            // string.
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if ("com.raldafen.mediaplayer.service.Music_Service" == service.service.className) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * A new builder is created on every notify call, so no settings carry over from the previous
     * notification.
     */
    var notificationBuilder: Builder? = null
    var notificationView: RemoteViews? = null
    /**
     * The manager is fetched again before each notify and stored here.
     */
    var notificationManager: NotificationManager? = null
    /**
     * These Actions are set by buildActions and read by the addAction chains. Each call overwrites
     * them.
     */
    lateinit var play_pause_n: Action
    lateinit var love_n: Action
    lateinit var cancel_n: Action
    lateinit var back_Action_n: Action
    lateinit var next_Action_n: Action

    companion object {
        /**
         * Every post and startForeground call uses this ID, so updates replace the single
         * notification instead of adding new ones.
         */
        var NOTIFICATION_ID = 22
        lateinit var mediaStyle: Notification.MediaStyle
        lateinit var mediaSession: MediaSession
        /**
         * Works as a flag: 0 means no session exists yet, and 1 means mediaSession and its
         * callback are set.
         */
        var PlayInt = 0

        /**
         * Removes every notification this app has posted, not only the one with NOTIFICATION_ID.
         */
        fun cancelAll(c: Context) {
            val mgr = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mgr.cancelAll()
        }

        /**
         * state is a PlaybackState STATE_* constant. position is in milliseconds and is widened
         * to Long, for example 90000 becomes 90000L. mediaSession must already be initialized by
         * notifySong.
         */
        fun playpause(state: Int, position: Int, playback: Float, song: Music?) {
            // Update media session
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This uses the same action mask as notifySong, so the system controls stay
                // available after every state update.
                mediaSession.setPlaybackState(PlaybackState.Builder()
                        .setState(state, position.toLong(), playback)
                        .setActions(PlaybackState.ACTION_PLAY_PAUSE
                                or PlaybackState.ACTION_SKIP_TO_NEXT
                                or PlaybackState.ACTION_SKIP_TO_PREVIOUS
                                or PlaybackState.ACTION_SEEK_TO
                                or PlaybackState.ACTION_PLAY
                                or PlaybackState.ACTION_PAUSE)
                        .build())
            }
        }
    }
}
