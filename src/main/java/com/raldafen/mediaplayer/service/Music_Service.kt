package com.raldafen.mediaplayer.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.MediaPlayer
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Build
import android.os.FileUriExposedException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.k_2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.notifiaction.Notifaction

import b6.HeadsetReceiver
import c6.ContextTask
import e6.TimeFormatter
import f6.AppExecutors
import f6.Song
import i6.MediaSessionCallback
import i6.NotificationTask
import k6.MediaException
import n1.IntentHelper
import t0.MediaButtonReceiver
import unnamed.UriResolver

import java.io.File
import java.io.IOException
import java.util.ArrayList

class Music_Service : Service() {

    @SuppressLint("NewApi")
    override fun onCreate() {
        super.onCreate()
        apl_c = applicationContext
        // getInstance must return non-null, or !! throws and service creation fails.
        database=Data_name.getInstance(applicationContext)!!
        mediaPlayer = MediaPlayer()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var filter = IntentFilter("android.intent.action.HEADSET_PLUG")
        registerReceiver(HeadsetReceiver(), filter)
        var sharedPreferences = applicationContext.getSharedPreferences("GO", 0)
        val edit = sharedPreferences.edit()
        edit.putBoolean("ORDER", true)
        edit.apply()
    }

    override fun onDestroy() {
        // Resetting the state makes the next onStartCommand build a new session, because the
        // current one is released below.
        Notifaction.sessionState = 0
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.release()
            }catch (ignored:java.lang.RuntimeException){

            }
        }
        if (MainActivity2.miniPlayer!=null) {
            val bottomSheet = MainActivity2.bottomSheet
            if (bottomSheet!=null) {
                if (bottomSheet.state== BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.state= BottomSheetBehavior.STATE_COLLAPSED
                }
                MainActivity2.miniPlayer!!.visibility= View.GONE
            }
        }
        // Stops the position ticker so it no longer touches the player after it is released.
        val runnable = mRunnable
        if(runnable!=null){
            back_handler.removeCallbacks(runnable)
        }
        try {
            if (Build.VERSION.SDK_INT < 21) {
                unregisterReceiver(MediaButtonReceiver())
            }
        }catch (ignored:java.lang.RuntimeException){}
        try {
            if (Notifaction.mediaSession != null && Build.VERSION.SDK_INT >= 21) {
                Notifaction.mediaSession.release()
            }
        }catch (ignored:java.lang.RuntimeException){}

        super.onDestroy()
    }
    @SuppressLint("NewApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if(MainActivity2.getPlayIcon()!=null){
                MainActivity2.getPlayIcon().showPlaying()
            }
        }catch (ignored:java.lang.RuntimeException){}

        // Requires an intent that carries the "array" extra; a null intent or a missing extra
        // makes this cast throw. START_NOT_STICKY keeps the system from restarting a killed
        // service with a null intent.
        val musicsList =intent?.getSerializableExtra("array") as ArrayList<Song>
        musics = musicsList
        // Must be a valid index into musics. Nothing clamps it, so an out-of-range value throws at
        // the first musics[position] below.
        position = intent.getIntExtra("position",0)
        currentMusic= intent.getParcelableExtra("music")
        isPlaying = true
        // The favourite lookup runs on the disk executor. The icon and flag are then set on the
        // main thread, where views must be touched.
        AppExecutors.get()!!.diskIo().execute(object:Runnable{
            override fun run() {
                try {
                    // Favourites are matched by title, so songs with the same title share one
                    // favourite state. position is read when the task runs, not when it is posted.
                    var currentFavorite = database?.dao?.findByTitle(musics[position].title)
                    if (currentFavorite==null){
                        AppExecutors.get()!!.mainThread().execute(object:Runnable{
                            override fun run() {
                                MainActivity2.favoriteButton?.setImageDrawable(application.getDrawable(R.drawable.ic_heart_not))
                                isFavorite = false
                            }
                        })
                    }else{
                        AppExecutors.get()!!.mainThread().execute(object:Runnable{
                            override fun run() {
                                MainActivity2.favoriteButton?.setImageDrawable(application.getDrawable(R.drawable.ic_heart_full_not))
                                isFavorite = true
                            }
                        })
                    }
                }catch (e :java.lang.RuntimeException){}
            }
        })

        // Requires that the activity's title views exist; !! throws while they are null.
        MainActivity2.titleView!!.text=musics[position].title
        MainActivity2.miniTitleView!!.text=musics[position].title
        music_name=musics[position].title
        // pause and togglePlayback rely on instance!!, so they throw if called before the first
        // onStartCommand.
        instance = this
        var song = musics[position]

        // Builds the media session and the playback notification for the current song.
        val notifaction = Notifaction()
        val appContext = applicationContext
        if (notifaction.context == null) {
            notifaction.context = appContext
        }
        val openIntent = Intent(appContext, MainActivity2::class.java)
        openIntent.action = "no"
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // All these PendingIntents use request code 0, so the system keeps them apart only by the
        // Intents themselves. Intents that compare equal would share one PendingIntent.
        val contentIntent = PendingIntent.getActivity(appContext, 0, openIntent, 0)
        val playIntent = PendingIntent.getBroadcast(appContext, 0,
            IntentHelper.actionIntent(appContext, Notifaction.MediaPlayerControl::class.java, "play"), 0)
        val nextIntent = PendingIntent.getBroadcast(appContext, 0,
            IntentHelper.actionIntent(appContext, Notifaction.MediaPlayerControl::class.java, "next"), 0)
        val backIntent = PendingIntent.getBroadcast(appContext, 0,
            IntentHelper.actionIntent(appContext, Notifaction.MediaPlayerControl::class.java, "back"), 0)
        val next5sIntent = PendingIntent.getBroadcast(appContext, 0,
            IntentHelper.actionIntent(appContext, Notifaction.MediaPlayerControl::class.java, "next_5s"), 0)
        val back5sIntent = PendingIntent.getBroadcast(appContext, 0,
            IntentHelper.actionIntent(appContext, Notifaction.MediaPlayerControl::class.java, "back_5s"), 0)
        // The constructor that takes a channel id exists only from API 26; older platforms throw
        // NoSuchMethodError and use the builder without a channel.
        try {
            notifaction.builder = Notification.Builder(appContext, "MEDIA_CHANNEL")
        } catch (e: NoSuchMethodError) {
            notifaction.builder = Notification.Builder(appContext)
        }
        ComponentName(appContext, MediaButtonReceiver::class.java)
        // A sessionState of 0 means no session exists yet. The session is built once and reused
        // for later songs. Its callback keeps the song it was created with, and onDestroy sets the
        // state back to 0 so the next start builds a new session.
        if (Notifaction.sessionState == 0) {
            Notifaction.mediaSession = MediaSession(appContext, "Music")
            val callback = MediaSessionCallback(appContext, song)
            Notifaction.mediaSession.setCallback(callback)
            Notifaction.sessionState = 1
        }
        Notifaction.mediaSession.setMetadata(
            MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, song.title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, song.artist)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, song.duration)
                .build()
        )
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(appContext, MediaButtonReceiver::class.java)
        val mediaButtonPending = PendingIntent.getBroadcast(appContext, 0, mediaButtonIntent, 0)
        Notifaction.mediaSession.setMediaButtonReceiver(mediaButtonPending)
        // The artwork is decoded on the calling thread and passed to the notification task, which
        // runs on the disk executor.
        val bitmap = BitmapFactory.decodeResource(appContext.resources, R.drawable.frame60)
        Notifaction.mediaSession.setFlags(
            MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS
        )
        Notifaction.mediaSession.isActive = true
        Notifaction.mediaSession.setPlaybackState(
            PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 22L, 1.0f).setActions(822L).build()
        )
        Notifaction.mediaStyle = Notification.MediaStyle().setMediaSession(Notifaction.mediaSession.sessionToken)
        AppExecutors.get()!!.diskIo().execute(
            NotificationTask(notifaction, song, nextIntent, backIntent, next5sIntent, back5sIntent,
                playIntent, contentIntent, bitmap, appContext, this)
        )

        MainActivity2()
        val taskContext = applicationContext!!
        AppExecutors.get()?.mainThread()?.execute(ContextTask(taskContext))
        MainActivity2().refreshPlayState(isPlaying, applicationContext)
        audioManager = (apl_c?.getSystemService(AUDIO_SERVICE) as AudioManager?)!!

        var getAudioManager1 = audioManager.requestAudioFocus(
            getMOnAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // This runs before the focus check, so the previous song is stopped and released even when
        // the focus request is refused. In that case no new player is created and the method falls
        // through to the final return.
        if (mediaPlayer != null) {
            try {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            }catch (ignored:IllegalStateException){}
        }
        // Playback starts only when focus is granted. Otherwise the method returns without a
        // player for this song.
        if (getAudioManager1 == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            try {
                mediaPlayer = MediaPlayer()

                val realPath = UriResolver.resolvePath(
                    apl_c!!,
                    Uri.parse(musics[position]?.path)
                )
                mediaPlayer!!.setDataSource(realPath)
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                // prepare() is synchronous and blocks the main thread until the source is ready.
                mediaPlayer?.prepare()
                mediaPlayer!!.setOnPreparedListener {
                    mediaPlayer!!.start()
                    val durationView = MainActivity2.durationView
                    if (durationView != null) {
                        val duration = mediaPlayer!!.duration.toLong()
                        val time = StringBuffer()
                        // minutes is the total minute count and is not reduced by hours. For
                        // example, 3,725,000 ms gives minutes = 62 and seconds = 3,725,000 %
                        // 3,600,000 % 60,000 / 1000 = 5, shown as "62:05".
                        val hours = duration / (1000 * 60 * 60)
                        val minutes = duration / 1000 / 60
                        val seconds = (duration % (1000 * 60 * 60) % (1000 * 60)/1000).toInt()
                        time.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds))
                        durationView.text=time.toString()
                    }
                    // The seek bar works in milliseconds, the same unit as currentPosition in the
                    // tick below.
                    MainActivity2.seekBar!!.max=mediaPlayer!!.duration
                    // Updates the position texts and the seek bar while playing.
                    mRunnable = object : Runnable {
                        override fun run() {
                            try {
                                MainActivity2.positionView!!.text = TimeFormatter.format(mediaPlayer!!.currentPosition)
                                MainActivity2.seekBar!!.progress = mediaPlayer!!.currentPosition
                                val miniPositionView = MainActivity2.miniPositionView
                                if (miniPositionView != null) {
                                    miniPositionView.text = TimeFormatter.format(mediaPlayer!!.currentPosition)
                                }
                                // Each tick posts the next one 800 ms later, so the loop stops
                                // only through removeCallbacks(mRunnable) or an
                                // IllegalStateException, which skips the repost.
                                back_handler.postDelayed(this, 800L)
                            } catch (ignored: IllegalStateException) {
                            }
                        }
                    }
                    // The first tick runs almost at once, so the position texts update right after
                    // start.
                    back_handler.postDelayed(mRunnable as Runnable, 1L)
                    setLooping(isLooping)
                }
                return START_NOT_STICKY
            }
            catch (e: IOException) {
                AppExecutors.get()!!.mainThread().execute(object :Runnable{
                    override fun run() {
                        Toast.makeText(applicationContext,getString(R.string.Unable),Toast.LENGTH_SHORT).show()
                    }

                })
            } catch (e1: RuntimeException) {
                try {
                    mediaPlayer = MediaPlayer()
                    mediaPlayer?.setDataSource(musics[position].path)
                    mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer?.prepare()
                    mediaPlayer!!.setOnPreparedListener {
                        mediaPlayer!!.start()
                        val durationView = MainActivity2.durationView
                        if (durationView != null) {
                            val duration = mediaPlayer!!.duration.toLong()
                            val time = StringBuffer()
                            val hours = duration / (1000 * 60 * 60)
                            val minutes = duration / 1000 / 60
                            val seconds = (duration % (1000 * 60 * 60) % (1000 * 60)/1000).toInt()
                            time.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds))
                            durationView.text=time.toString()
                        }
                        MainActivity2.seekBar!!.max=mediaPlayer!!.duration
                        // Updates the position texts and the seek bar while playing.
                        mRunnable = object : Runnable {
                            override fun run() {
                                try {
                                    MainActivity2.positionView!!.text = TimeFormatter.format(mediaPlayer!!.currentPosition)
                                    MainActivity2.seekBar!!.progress = mediaPlayer!!.currentPosition
                                    val miniPositionView = MainActivity2.miniPositionView
                                    if (miniPositionView != null) {
                                        miniPositionView.text = TimeFormatter.format(mediaPlayer!!.currentPosition)
                                    }
                                    back_handler.postDelayed(this, 800L)
                                } catch (ignored: IllegalStateException) {
                                }
                            }
                        }
                        back_handler.postDelayed(mRunnable as Runnable, 1L)
                        setLooping(isLooping)
                    }
                    return START_NOT_STICKY
                } catch (e: IOException) {
                    AppExecutors.get()!!.mainThread().execute(object :Runnable{
                        override fun run() {
                            Toast.makeText(applicationContext,getString(R.string.Unable),Toast.LENGTH_SHORT).show()
                        }

                    })

                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        var mRunnable: Runnable? = null
        var isPlaying = true
        var isFavorite = false
        var isLooping = false
        var music_name = "MediaPlayer"
        var database: Data_name? = null
        var ResumeAfterFocusLoss = false
        var instance: Service? = null
        var currentMusic: Song? = null
        var mediaPlayer: MediaPlayer? = null
        lateinit var audioManager: AudioManager
        @SuppressLint("StaticFieldLeak")
        var apl_c: Context? = null
        var position = 0

        // Pauses on focus loss and resumes once focus is gained again.
        var getMOnAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener =
            AudioManager.OnAudioFocusChangeListener { focusChange ->
                try {
                    // A loss sets ResumeAfterFocusLoss only if a song was playing. That way a
                    // later gain resumes only playback that the loss interrupted, never a song the
                    // user paused.
                    when (focusChange) {
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                            Log.e("TAG", ":  AUDIOFOCUS_LOSS_TRANSIENT")
                            if (isPlaying) {
                                ResumeAfterFocusLoss = true
                                pause(apl_c!!)
                            }
                        }
                        AudioManager.AUDIOFOCUS_GAIN -> {
                            Log.e("TAG", ":  AUDIOFOCUS_GAIN")
                            // togglePlayback resumes here because isPlaying was set to false by
                            // the pause on loss.
                            if (ResumeAfterFocusLoss) {
                                togglePlayback(apl_c!!)
                                ResumeAfterFocusLoss = false
                            }
                        }
                        // A permanent loss is handled like a transient one, so a later
                        // AUDIOFOCUS_GAIN still resumes playback.
                        AudioManager.AUDIOFOCUS_LOSS -> {
                            if (isPlaying) {
                                ResumeAfterFocusLoss = true
                                pause(apl_c!!)
                            }
                        }
                    }
                }catch (ignored:RuntimeException){}
            }

        var musics: ArrayList<Song> = ArrayList()
        var back_handler = Handler(Looper.getMainLooper())

        /**
         * Moves to the next song, wrapping at the end, through a fresh service start.
         */
        val done = MediaPlayer.OnCompletionListener {
            apl_c?.let { playNext(it) }
        }

        // Loads the favourite state of the current song and updates the heart icon.
        @SuppressLint("UseCompatLoadingForDrawables")
        fun setup(lifecycle: k_2, context: Context) {
            AppExecutors.get()!!.diskIo().execute {
                try {
                    var favoriteList = database?.dao?.findByTitle(musics[position].title)
                    if (favoriteList==null){
                        AppExecutors.get()!!.mainThread().execute {
                            MainActivity2.favoriteButton?.setImageDrawable(context.getDrawable(R.drawable.ic_heart_not))
                            isFavorite = false
                        }
                    }else{
                        AppExecutors.get()!!.mainThread().execute {
                            MainActivity2.favoriteButton?.setImageDrawable(context.getDrawable(R.drawable.ic_heart_full_not))
                            isFavorite = true
                        }
                    }
                }catch (e : RuntimeException){}
            }
        }

        /**
         * The non-looping branch requires a player, because mediaPlayer!! throws on null. Only
         * this branch installs the completion listener that advances to the next song.
         */
        fun setLooping(isLooping:Boolean) {
            if(!isLooping) {
                mediaPlayer!!.isLooping = false
                mediaPlayer!!.setOnCompletionListener(done)
            }else{
                if (mediaPlayer != null) {
                    mediaPlayer!!.isLooping=true
                }
            }
        }

        fun pause(applicationContext: Context) {
            // Does nothing when already paused, so repeated focus losses do not rebuild the
            // notification.
            if (isPlaying ) {
                mediaPlayer?.pause()
                // Requires that a prepared song has set mRunnable; otherwise !! throws here, and
                // unlike togglePlayback, pause does not catch it.
                back_handler.removeCallbacks(mRunnable!!)
                isPlaying = false
                try {
                    if(MainActivity2.getPlayIcon()!=null){
                        MainActivity2.getPlayIcon().showPaused()
                    }
                }catch (ignored:java.lang.RuntimeException){}
                MainActivity2().refreshPlayState(isPlaying, applicationContext)
                Notifaction().makeNotification(
                    isPlaying,
                    instance!!,
                    applicationContext,
                    musics[position],
                    isFavorite
                )
            }
        }

        @SuppressLint("NewApi")
        fun playNext(applicationContext: Context) {
            // Wraps from the last song to the first: with 3 songs, position 2 becomes 0. On an
            // empty list, position becomes 0 and the restarted service throws when it indexes
            // musics.
            position = if (position < musics.size - 1) {
                position + 1
            } else {
                0
            }
            val intent = Intent(applicationContext, Music_Service::class.java)
            intent.putExtra("position", position)
            intent.putExtra("array", musics)
            intent.putExtra("music", currentMusic)
            applicationContext.startService(intent)
        }

        fun playPrevious(applicationContext:Context) {
            // Wraps from the first song to the last. On an empty list, position stays 0.
            if (position > 0) {
                position--
            } else {
                if (musics.size > 0) {
                    position = musics.size - 1
                }
            }
            val intent = Intent(MainActivity2.currentContext(), Music_Service::class.java)
            intent.putExtra("position", position)
            intent.putExtra("array", musics)
            intent.putExtra("music", currentMusic)
            applicationContext.startService(intent)
        }

        fun togglePlayback(applicationContext: Context) {
            if (isPlaying) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer?.pause()
                        back_handler.removeCallbacks(mRunnable!!)

                        isPlaying = false
                        MainActivity2().refreshPlayState(isPlaying, applicationContext)
                        Notifaction().makeNotification(
                            isPlaying,
                            instance!!,
                            applicationContext,
                            musics[position],
                            isFavorite
                        )
                        try {
                            if(MainActivity2.getPlayIcon()!=null){
                                MainActivity2.getPlayIcon().showPaused()
                            }
                        }catch (ignored:java.lang.RuntimeException){}

                    }
                } catch (ignored: MediaException) {} catch (ignored:java.lang.RuntimeException){}
            } else {
                try{

                    if (mediaPlayer != null) {
                        // Restarts the position ticker that pausing removed, before playback
                        // resumes.
                        back_handler.postDelayed(mRunnable!!, 0)

                        mediaPlayer?.start()
                        isPlaying = true
                        MainActivity2().refreshPlayState(isPlaying, applicationContext)
                        Notifaction().makeNotification(
                            isPlaying,
                            instance!!,
                            apl_c!!,
                            musics[position],
                            isFavorite
                        )
                    }
                }catch (ignored:java.lang.RuntimeException){}
                try {
                    if(MainActivity2.getPlayIcon()!=null){
                        MainActivity2.getPlayIcon().showPlaying()
                    }
                }catch (ignored:java.lang.RuntimeException){}
            }
        }

        fun shareSong(activity: MainActivity2) {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                val realPath = UriResolver.resolvePath(
                    apl_c!!,
                    Uri.parse(musics[position]?.path)
                )
                val uri = Uri.fromFile(File(realPath))
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.type = "audio/*"
                activity.startActivity(
                    Intent.createChooser(share, (currentMusic?.title))
                )
            }catch (e :FileUriExposedException){
                try {
                    val realPath = UriResolver.resolvePath(
                        apl_c!!,
                        Uri.parse(musics[position]?.path)
                    )
                    // The authority must match a provider declared under packageName +
                    // ".provider"; otherwise getUriForFile throws and the share is dropped
                    // silently.
                    val uri = FileProvider.getUriForFile(
                        activity,
                        activity.applicationContext
                            .packageName + ".provider",
                        File(realPath)
                    )
                    val share = Intent(Intent.ACTION_SEND)
                    share.flags =
                        (Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_ACTIVITY_NEW_TASK)
                    share.type = "audio/*"
                    // Grants the receiving app read access to the content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    share.type = "audio/*"
                    activity.startActivity(
                        Intent.createChooser(
                            share, (currentMusic?.title)
                        )
                    )
                }catch (ignored:RuntimeException){
                }
            }
            catch (ignored:RuntimeException){
                try {
                    try {
                        val share = Intent(Intent.ACTION_SEND)
                        share.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                        var PickedBitmapUri = musics[position]?.path

                        var uri = Uri.fromFile(File(PickedBitmapUri))
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        share.type = "audio/*"
                        activity.startActivity(
                            Intent.createChooser(share, (currentMusic?.title))
                        )
                    }catch (e :FileUriExposedException){
                        var PickedBitmapUri = musics[position]?.path

                        val uri = FileProvider.getUriForFile(
                            activity,
                            activity.applicationContext
                                .packageName + ".provider",
                            File(PickedBitmapUri)
                        )
                        val share = Intent(Intent.ACTION_SEND)
                        share.flags =
                            (Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_NEW_TASK)
                        share.type = "audio/*"
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        share.type = "audio/*"
                        activity.startActivity(
                            Intent.createChooser(
                                share, (currentMusic?.title)
                            )
                        )
                    }
                }catch (ignored:RuntimeException){
                }
            }
        }
    }

}
