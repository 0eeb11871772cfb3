/*
 * Plays songs from a queue that arrives in the start intent, and keeps the player and all playback
 * state in companion statics that the UI and notification code call directly. Every start request
 * replaces the MediaPlayer, whether it comes first or from next, back or completion. It then
 * requests audio focus and prepares the chosen file; once prepared, playback starts, the duration
 * text and seek bar are filled, and a refresh loop is scheduled on the main thread. Pause, resume,
 * seek, repeat and favourite toggles then act on that same static player, index and list.
 * Favourite lookups run on the disk executor and post their icon changes back to the main thread.
 */
package com.raldafen.mediaplayer.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.FileUriExposedException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import android.os.Parcelable
import android.widget.ImageView
import android.widget.SeekBar

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.media.session.MediaButtonReceiver

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.Convert_to.CONVERT
import com.raldafen.mediaplayer.DataFavoiurt.AppExecutors
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.Dialog.Bottom_Dialog_playlist
import com.raldafen.mediaplayer.Dialog.show_songs_dialog
import com.raldafen.mediaplayer.HeadPhoneSet
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.fragment.Fragment_one
import com.raldafen.mediaplayer.notifiaction.Channal
import com.raldafen.mediaplayer.notifiaction.Notifaction

import unnamed.RealyPath

import java.io.File
import java.io.IOException
import java.util.ArrayList

class Music_Service : Service() {
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must use this one instance
     * for the unregister to match.
     */
    private val headPhoneSet = HeadPhoneSet()

    /**
     * Fills appContext and dataName, which the companion functions rely on, and stores ORDER as
     * true in the GO preferences each time the service is created. The MediaPlayer made here is
     * stopped and released by onStartCommand before it builds its own.
     */
    @SuppressLint("NewApi")
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // The !! makes onCreate throw if getInstance returns null.
        dataName=Data_name.getInstance(applicationContext)!!
        Channal.create(applicationContext)
        mediaPlayer = MediaPlayer()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Listens for the headset plug broadcast.
        var filter = IntentFilter("android.intent.action.HEADSET_PLUG")
        registerReceiver(headPhoneSet, filter)
        var sharedPreferences = applicationContext.getSharedPreferences("GO", Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        edit.putBoolean("ORDER", true)
        edit.apply()
    }

    /**
     * Releases the player, hides the bottom sheet view and stops the refresh loop. It also
     * abandons focus with the same listener object that requested it and releases the media
     * session. Release errors are swallowed so the rest of the teardown still runs.
     */
    override fun onDestroy() {
        Notifaction.PlayInt = 0
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.release()
            }catch (ignored:java.lang.RuntimeException){

            }
        }
        if (MainActivity2.view!=null) {
            val bottomSheet = MainActivity2.bottomSheetBehavior
            if (bottomSheet!=null) {
                // An expanded sheet is collapsed before the view is hidden.
                if (bottomSheet.state== BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.state= BottomSheetBehavior.STATE_COLLAPSED
                }
                MainActivity2.view!!.visibility= View.GONE
            }
        }
        // Copied into a local so the null check still holds for the removeCallbacks call.
        val runnable = mRunnable
        if(runnable!=null){
            // Without this the loop would keep posting itself and reading the released player.
            back_handler.removeCallbacks(runnable)
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                unregisterReceiver(MediaButtonReceiver())
            }
        }catch (ignored:java.lang.RuntimeException){}
        unregisterReceiver(headPhoneSet)
        audioManager.abandonAudioFocus(onAudioFocusChangeListener)
        try {
            if (Notifaction.mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Notifaction.mediaSession.release()
            }
        }catch (ignored:java.lang.RuntimeException){}

        super.onDestroy()
    }
    /**
     * Reads the queue from "array", the index from "position" and the song from "music". It sets
     * isPlaying true so the icons show playing before the player has started. Returns
     * START_NOT_STICKY on every normal path, so the system does not recreate the service after
     * killing it.
     */
    @SuppressLint("NewApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            MainActivity2().changeIcon(true, applicationContext)
        }catch (ignored:java.lang.RuntimeException){}

        val musicsList =intent?.getSerializableExtra("array") as ArrayList<Music>
        musics = musicsList
        position = intent.getIntExtra("position",0)
        currentMusic= intent.getParcelableExtra("music")
        isPlaying = true
        // Looks up the song's title among the favourites on the disk thread; the heart icon and
        // isFavorite are only touched on the main thread.
        AppExecutors.getInstance()!!.diskIO().execute(object:Runnable{
            override fun run() {
                try {
                    var currentFavorite = dataName?.dao()?.getByTitle(musics[position].text_song)
                    if (currentFavorite==null){
                        AppExecutors.getInstance()!!.mainThread().execute(object:Runnable{
                            override fun run() {
                                MainActivity2.play_love_img?.setImageDrawable(application.getDrawable(R.drawable.ic_heart_not))
                                isFavorite = false
                            }
                        })
                    }else{
                        AppExecutors.getInstance()!!.mainThread().execute(object:Runnable{
                            override fun run() {
                                MainActivity2.play_love_img?.setImageDrawable(application.getDrawable(R.drawable.ic_heart_full_not))
                                isFavorite = true
                            }
                        })
                    }
                }catch (e :java.lang.RuntimeException){}
            }
        })

        MainActivity2.text_song_top!!.text=musics[position].text_song
        MainActivity2.text_song_bottom!!.text=musics[position].text_song
        title=musics[position].text_song
        // pause and play_bottom_top rely on instance!!, so they throw if called before the first
        // onStartCommand.
        instance = this
        var song = musics[position]

        // Builds the media session and the playback notification for the current song.
        Notifaction().notifySong(applicationContext, this, song)

        MainActivity2().changeIcon(isPlaying, applicationContext)
        // Fetched again through appContext, which onCreate set.
        audioManager = (appContext?.getSystemService(AUDIO_SERVICE) as AudioManager?)!!

        // The listener passed here is the object onDestroy abandons; a different object would
        // leave focus held.
        var focusResult = audioManager.requestAudioFocus(
            onAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // The previous player is stopped and released before being replaced, including the idle
        // one from onCreate; an IllegalStateException from either call is swallowed.
        if (mediaPlayer != null) {
            try {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            }catch (ignored:IllegalStateException){}
        }
        // When focus is denied no new player is created, nothing plays and the method ends at the
        // final return.
        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            try {
                mediaPlayer = MediaPlayer()

                // The song's Data string is parsed as a Uri and resolved through
                // RealyPath.getRealPath. A RuntimeException from here or from setDataSource sends
                // control to the retry below, which uses Data directly.
                val realPath = RealyPath.getRealPath(
                    appContext!!,
                    Uri.parse(musics[position]?.Data)
                )
                mediaPlayer!!.setDataSource(realPath)
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                // prepare runs synchronously; starting playback, the duration text and the refresh
                // loop all live in the prepared listener.
                mediaPlayer?.prepare()
                mediaPlayer!!.setOnPreparedListener {
                    mediaPlayer!!.start()
                    val durationView = MainActivity2.text_durion
                    if (durationView != null) {
                        val duration = mediaPlayer!!.duration.toLong()
                        val time = StringBuffer()
                        // Integer division: for 245300 ms minutes is 4 and seconds is 245300 %
                        // 60000 / 1000 = 5, giving "04:05". Hours are not split off, so 3900000 ms
                        // shows as "65:00".
                        val minutes = duration / 1000 / 60
                        val seconds = (duration % (1000 * 60 * 60) % (1000 * 60)/1000).toInt()
                        time.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds))
                        durationView.text=time.toString()
                    }
                    // The seek bar counts milliseconds, so its progress can be set straight from
                    // currentPosition.
                    MainActivity2.seekBar!!.max=mediaPlayer!!.duration
                    // Updates the position texts and the seek bar while playing.
                    mRunnable = object : Runnable {
                        override fun run() {
                            try {
                                MainActivity2.text_crrent!!.text = CONVERT.getTimeString(mediaPlayer!!.currentPosition)
                                MainActivity2.seekBar!!.progress = mediaPlayer!!.currentPosition
                                val miniPositionView = MainActivity2.durion_bottom
                                if (miniPositionView != null) {
                                    miniPositionView.text = CONVERT.getTimeString(mediaPlayer!!.currentPosition)
                                }
                                // The next tick is posted only after the views update, so an
                                // IllegalStateException from a released player ends the loop.
                                back_handler.postDelayed(this, 800L)
                            } catch (ignored: IllegalStateException) {
                            }
                        }
                    }
                    // First tick after 1 ms; mRunnable is kept so pause and resume can remove and
                    // repost it.
                    back_handler.postDelayed(mRunnable as Runnable, 1L)
                    // Applies the repeat flag to the new player; with repeat off this also sets
                    // done, so completion moves on to the next song.
                    setLooping(boolean_replay)
                }
                return START_NOT_STICKY
            }
            catch (e: IOException) {
                // A file that cannot be opened shows a toast on the main thread, and the method
                // falls through to the final return.
                AppExecutors.getInstance()!!.mainThread().execute(object :Runnable{
                    override fun run() {
                        Toast.makeText(applicationContext,getString(R.string.Unable),Toast.LENGTH_SHORT).show()
                    }

                })
            } catch (e1: RuntimeException) {
                // The retry repeats the same steps but hands Data to setDataSource unchanged; only
                // an IOException is caught here.
                try {
                    mediaPlayer = MediaPlayer()
                    mediaPlayer?.setDataSource(musics[position].Data)
                    mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer?.prepare()
                    mediaPlayer!!.setOnPreparedListener {
                        mediaPlayer!!.start()
                        val durationView = MainActivity2.text_durion
                        if (durationView != null) {
                            val duration = mediaPlayer!!.duration.toLong()
                            val time = StringBuffer()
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
                                    MainActivity2.text_crrent!!.text = CONVERT.getTimeString(mediaPlayer!!.currentPosition)
                                    MainActivity2.seekBar!!.progress = mediaPlayer!!.currentPosition
                                    val miniPositionView = MainActivity2.durion_bottom
                                    if (miniPositionView != null) {
                                        miniPositionView.text = CONVERT.getTimeString(mediaPlayer!!.currentPosition)
                                    }
                                    back_handler.postDelayed(this, 800L)
                                } catch (ignored: IllegalStateException) {
                                }
                            }
                        }
                        back_handler.postDelayed(mRunnable as Runnable, 1L)
                        setLooping(boolean_replay)
                    }
                    return START_NOT_STICKY
                } catch (e: IOException) {
                    AppExecutors.getInstance()!!.mainThread().execute(object :Runnable{
                        override fun run() {
                            Toast.makeText(applicationContext,getString(R.string.Unable),Toast.LENGTH_SHORT).show()
                        }

                    })

                }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Binding is not supported; callers reach the service through the companion members.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * State shared by the service, the notification and the screens. It lives as long as the
     * process, not the service, so values such as position and boolean_replay carry over between
     * songs.
     */
    companion object {
        /**
         * Null until the first song is prepared; each prepared song replaces it with a new loop.
         */
        var mRunnable: Runnable? = null
        /**
         * Starts true and is set true by every onStartCommand before the player starts; pause and
         * play_bottom_top keep it in step after that.
         */
        var isPlaying = true
        var isFavorite = false
        var boolean_replay = false
        var title = "MediaPlayer"
        var dataName: Data_name? = null
        /**
         * Set when a focus loss pauses a playing song; the next focus gain resumes playback and
         * clears it.
         */
        var ResumeAfterFocusLoss = false
        var instance: Service? = null
        var currentMusic: Music? = null
        var mediaPlayer: MediaPlayer? = null
        lateinit var audioManager: AudioManager
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
        var position = 0

        // Pauses on focus loss and resumes once focus is gained again.
        var onAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener =
            AudioManager.OnAudioFocusChangeListener { focusChange ->
                try {
                    // Both transient losses pause, with no ducking. A permanent loss also sets
                    // ResumeAfterFocusLoss, so a later gain resumes playback there too. Any
                    // RuntimeException, such as one from a null appContext, is dropped.
                    when (focusChange) {
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                            Log.e("TAG", ":  AUDIOFOCUS_LOSS_TRANSIENT")
                            if (isPlaying) {
                                ResumeAfterFocusLoss = true
                                pause(appContext!!)
                            }
                        }
                        AudioManager.AUDIOFOCUS_GAIN -> {
                            Log.e("TAG", ":  AUDIOFOCUS_GAIN")
                            // play_bottom_top resumes here because isPlaying was set to false by
                            // the pause on loss.
                            if (ResumeAfterFocusLoss) {
                                play_bottom_top(appContext!!)
                                ResumeAfterFocusLoss = false
                            }
                        }
                        AudioManager.AUDIOFOCUS_LOSS -> {
                            if (isPlaying) {
                                ResumeAfterFocusLoss = true
                                pause(appContext!!)
                            }
                        }
                    }
                }catch (ignored:RuntimeException){}
            }

        /**
         * The queue; onStartCommand replaces it with the list from each start intent, and
         * list_songs hands this same object to the queue dialog.
         */
        var musics: ArrayList<Music> = ArrayList()
        /**
         * Bound to the main looper so the refresh loop can update views.
         */
        var back_handler = Handler(Looper.getMainLooper())

        /**
         * Set as the completion listener only when repeat is off; it moves to the next song
         * through a new start request.
         */
        val done = MediaPlayer.OnCompletionListener {
            appContext?.let { play_next_top_bottom(it) }
        }

        // Loads the favourite state of the current song and updates the heart icon.
        @SuppressLint("UseCompatLoadingForDrawables")
        fun setup(lifecycle: LifecycleOwner, context: Context) {
            // Same lookup and icon update as in onStartCommand, but using the given context for
            // the drawables. A RuntimeException, such as an index outside the queue, leaves the
            // icon as it was.
            AppExecutors.getInstance()!!.diskIO().execute {
                try {
                    var favorite = dataName?.dao()?.getByTitle(musics[position].text_song)
                    if (favorite==null){
                        AppExecutors.getInstance()!!.mainThread().execute {
                            MainActivity2.play_love_img?.setImageDrawable(context.getDrawable(R.drawable.ic_heart_not))
                            isFavorite = false
                        }
                    }else{
                        AppExecutors.getInstance()!!.mainThread().execute {
                            MainActivity2.play_love_img?.setImageDrawable(context.getDrawable(R.drawable.ic_heart_full_not))
                            isFavorite = true
                        }
                    }
                }catch (e : RuntimeException){}
            }
        }

        /**
         * With repeat off, a null player throws here, which method_replay catches. With repeat on
         * only isLooping is set; a looping player restarts instead of completing, so done does not
         * advance.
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

        /**
         * Does nothing when already paused. notifyPaused receives the new isPlaying and
         * isFavorite; play_bottom_top makes the same call for both pause and resume.
         */
        fun pause(applicationContext: Context) {
            if (isPlaying ) {
                mediaPlayer?.pause()
                // Requires that a prepared song has set mRunnable; otherwise !! throws here, and
                // unlike play_bottom_top, pause does not catch it.
                back_handler.removeCallbacks(mRunnable!!)
                isPlaying = false
                MainActivity2().changeIcon(isPlaying, applicationContext)
                Notifaction().notifyPaused(
                    isPlaying,
                    instance!!,
                    applicationContext,
                    musics[position],
                    isFavorite
                )
            }
        }

        @SuppressLint("NewApi")
        fun play_next_top_bottom(applicationContext: Context) {
            // Wraps to the start: with three songs, index 2 becomes 0. On an empty queue the index
            // also becomes 0.
            position = if (position < musics.size - 1) {
                position + 1
            } else {
                0
            }
            // The restart goes through onStartCommand with the same list; currentMusic is passed
            // along unchanged.
            val intent = Intent(applicationContext, Music_Service::class.java)
            intent.putExtra("position", position)
            intent.putExtra("array", musics)
            intent.putExtra("music", currentMusic as Parcelable?)
            applicationContext.startService(intent)
        }

        fun play_back_top(applicationContext:Context) {
            // Wraps to the end: with three songs, index 0 becomes 2; an empty queue leaves the
            // index at 0.
            if (position > 0) {
                position--
            } else {
                if (musics.size > 0) {
                    position = musics.size - 1
                }
            }
            // The intent is built with MainActivity2.context_view but started through the given
            // context.
            val intent = Intent(MainActivity2.context_view, Music_Service::class.java)
            intent.putExtra("position", position)
            intent.putExtra("array", musics)
            intent.putExtra("music", currentMusic as Parcelable?)
            applicationContext.startService(intent)
        }

        /**
         * Toggles between pause and resume based on isPlaying. Unlike pause, both branches check
         * for a player and swallow any RuntimeException, including one from a null mRunnable or
         * instance.
         */
        fun play_bottom_top(applicationContext: Context) {
            if (isPlaying) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer?.pause()
                        back_handler.removeCallbacks(mRunnable!!)

                        isPlaying = false
                        MainActivity2().changeIcon(isPlaying, applicationContext)
                        Notifaction().notifyPaused(
                            isPlaying,
                            instance!!,
                            applicationContext,
                            musics[position],
                            isFavorite
                        )

                    }
                } catch (ignored:java.lang.RuntimeException){}
            } else {
                try{

                    if (mediaPlayer != null) {
                        // The refresh loop is restarted at once so the position views catch up on
                        // resume.
                        back_handler.postDelayed(mRunnable!!, 0)

                        mediaPlayer?.start()
                        isPlaying = true
                        MainActivity2().changeIcon(isPlaying, applicationContext)
                        Notifaction().notifyPaused(
                            isPlaying,
                            instance!!,
                            appContext!!,
                            musics[position],
                            isFavorite
                        )
                    }
                }catch (ignored:java.lang.RuntimeException){}
                // The icon is set to playing even when no player exists.
                try {
                    MainActivity2().changeIcon(true, applicationContext)
                }catch (ignored:java.lang.RuntimeException){}
            }
        }

        /**
         * Opens the playing queue at the playing song; a drag there moves rows of this same list.
         */
        fun list_songs(fragmentManager: FragmentManager) {
            // The list object itself is passed along with the index and the current song, so
            // reordering in the dialog changes this queue.
            val dialog = show_songs_dialog(0, position, musics, musics[position], MainActivity.SONGS_PLAYER)
            dialog.show(fragmentManager, dialog.TAG)
        }

        fun add_to_playlist(fragmentManager: FragmentManager) {
            val dialog = Bottom_Dialog_playlist(musics[position], null, Fragment_one.TYPE_ADD_ONE)
            dialog.show(fragmentManager, dialog.tag)
        }

        fun seek_5_secound_next(seekBar: SeekBar) {
            mediaPlayer?.let {
                // Clamped to the end: at 178000 of 180000 ms the target is 180000.
                it.seekTo(minOf(it.currentPosition + 5000, it.duration))
                seekBar.progress = it.currentPosition
            }
        }

        fun seek_5_secound_back(seekBar: SeekBar) {
            mediaPlayer?.let {
                // Clamped to the start: at 3000 ms the target is 0.
                it.seekTo(maxOf(it.currentPosition - 5000, 0))
                seekBar.progress = it.currentPosition
            }
        }

        /**
         * The parameter is a time in milliseconds and shadows the companion position, which stays
         * the song index.
         */
        fun seek(position: Int) {
            mediaPlayer?.seekTo(position)
        }

        /**
         * Repeat on loops the playing song; off lets completion advance to the next one.
         */
        fun method_replay(image: ImageView, context: Context) {
            // The flag flips first, then the icon and the player follow. setLooping errors, such
            // as having no player yet, are dropped, so the flag and icon still change.
            boolean_replay = !boolean_replay
            image.setImageDrawable(context.getDrawable(if (boolean_replay) R.drawable.ic_repeat else R.drawable.ic_repeat_))
            try {
                setLooping(boolean_replay)
            } catch (ignored: RuntimeException) {}
        }

        /**
         * Adds the playing song to the favourites or removes it, on the disk thread; the hearts and
         * the notification's love action follow on the main thread.
         */
        fun love(image: ImageView?, owner: LifecycleOwner, context: Context) {
            AppExecutors.getInstance()!!.diskIO().execute {
                try {
                    val song = musics[position]
                    // loved is true when the title is not stored yet, so one call inserts the song
                    // and the next call for the same title deletes it.
                    val loved = dataName!!.dao().getByTitle(song.text_song) == null
                    if (loved) dataName!!.dao().insert(song) else dataName!!.dao().delete(song)
                    AppExecutors.getInstance()!!.mainThread().execute {
                        // isFavorite is written on the main thread, like the other favourite
                        // lookups, so later pause and resume calls pass the new state to the
                        // notification.
                        isFavorite = loved
                        val heart = context.getDrawable(if (loved) R.drawable.ic_heart_full_not else R.drawable.ic_heart_not)
                        image?.setImageDrawable(heart)
                        MainActivity2.play_love_img?.setImageDrawable(heart)
                        try {
                            Notifaction().notifyPaused(isPlaying, instance!!, context, song, loved)
                        } catch (ignored: RuntimeException) {}
                    }
                } catch (ignored: RuntimeException) {}
            }
        }

        /**
         * The playing song's index after a drag in the queue.
         */
        fun songs(position: Int) {
            // Assigns the companion field; only the index changes, and the queue and player are
            // left as they are.
            this.position = position
        }

        /**
         * false when there is no player.
         */
        fun isMediaPlayerPlaying(): Boolean = mediaPlayer?.isPlaying ?: false

        /**
         * Shares the current file through a chooser, trying a plain file Uri first. When that
         * raises FileUriExposedException, a FileProvider Uri with the authority packageName plus
         * ".provider" is used instead. FileUriExposedException is a RuntimeException, so its catch
         * must stay before the general one to be reached. Any other RuntimeException repeats both
         * attempts with Data as a raw path, and failures in those fallbacks are swallowed.
         */
        fun share(activity: MainActivity2) {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                val realPath = RealyPath.getRealPath(
                    appContext!!,
                    Uri.parse(musics[position]?.Data)
                )
                val uri = Uri.fromFile(File(realPath))
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.type = "audio/*"
                activity.startActivity(
                    Intent.createChooser(share, (currentMusic?.text_song))
                )
            }catch (e :FileUriExposedException){
                try {
                    val realPath = RealyPath.getRealPath(
                        appContext!!,
                        Uri.parse(musics[position]?.Data)
                    )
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
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    share.type = "audio/*"
                    activity.startActivity(
                        Intent.createChooser(
                            share, (currentMusic?.text_song)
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
                        // Data is used as a file path directly, without RealyPath.
                        var path = musics[position]?.Data

                        var uri = Uri.fromFile(File(path))
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        share.type = "audio/*"
                        activity.startActivity(
                            Intent.createChooser(share, (currentMusic?.text_song))
                        )
                    }catch (e :FileUriExposedException){
                        var path = musics[position]?.Data

                        val uri = FileProvider.getUriForFile(
                            activity,
                            activity.applicationContext
                                .packageName + ".provider",
                            File(path)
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
                                share, (currentMusic?.text_song)
                            )
                        )
                    }
                }catch (ignored:RuntimeException){
                }
            }
        }
    }

}
