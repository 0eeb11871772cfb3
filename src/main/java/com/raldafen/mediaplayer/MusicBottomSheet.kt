/*
 * Plays one Music item under transient audio focus and wires a bottom sheet view for it. play
 * requests focus and, if granted, loads music.Data as a file path. When that path is not found, it
 * falls back to a FileProvider URI for music.text_song under filesDir/Audio. After that, tapping
 * the sheet expands or collapses it, and its play_bottom image toggles start and pause with
 * animated icons. The focus listener, the completion listener and play all share the mediaPlayer
 * field. Completion or permanent focus loss releases it and sets it to null, and the next play
 * creates a fresh one.
 */
package com.raldafen.mediaplayer

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.content.FileProvider
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.raldafen.mediaplayer.DataFavoiurt.Music

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.logging.Handler

class MusicBottomSheet {
    /**
     * Created in play and swapped onto the play_bottom button on each toggle; null until play has
     * run.
     */
    internal var mPlayToPauseAnim: AnimatedVectorDrawableCompat? = null
    internal var mPauseToPlay: AnimatedVectorDrawableCompat? = null
    private var mHandler: Handler? = null
    /**
     * Null after releaseMediaPlayer; play replaces it before use.
     */
    var mediaPlayer: MediaPlayer? = MediaPlayer()


    private lateinit var mAudioManager: AudioManager
    /**
     * Transient loss pauses and seeks to 0, so a later AUDIOFOCUS_GAIN restarts the track from the
     * beginning instead of resuming. Permanent loss releases the player outright.
     */
    var mOnAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                mediaPlayer!!.pause()
                mediaPlayer!!.seekTo(0)
            }
            AudioManager.AUDIOFOCUS_GAIN -> mediaPlayer!!.start()
            AudioManager.AUDIOFOCUS_LOSS -> releaseMediaPlayer()
        }
    }

    /**
     * Nulling the field makes a second call a no-op. Focus is abandoned with the same listener
     * instance that requested it, which is how AudioManager matches the request.
     */
    private fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener)
        }
    }

    /**
     * Completion releases rather than rewinds, so replaying needs another play call.
     */
    private val mCompletionListener = MediaPlayer.OnCompletionListener { releaseMediaPlayer() }

    @Throws(IOException::class)
    fun play(music: Music, view: View, context: Context) {
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A player released at the end of a track or on losing focus is replaced by a new one
        if (mediaPlayer == null) mediaPlayer = MediaPlayer()


        // If focus is not granted, nothing is loaded, and only the view listeners below are wired.
        val result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            try {



                // setDataSource(path) can throw other IOExceptions besides FileNotFoundException.
                // Those are not caught here, so they propagate out of play as declared by @Throws.
                val selectedFilePath = File(music.Data)


                mediaPlayer!!.setDataSource(selectedFilePath.path)

                // prepare is synchronous and blocks the calling thread until the source is ready;
                // start is valid only after it.
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
                mediaPlayer!!.setOnCompletionListener(mCompletionListener)


            }catch (e : FileNotFoundException){
                // Fall back to opening the file through the FileProvider
                try {

                    val selectedFilePath =
                        File(context.filesDir, "Audio")
                    val item = File(selectedFilePath, music.text_song)
                    // This needs the app's FileProvider authority and a path covering the Audio
                    // folder. Otherwise getUriForFile throws IllegalArgumentException, which is
                    // caught below.
                    val uri = FileProvider.getUriForFile(context, "com.raldafen.mediaplayer.provider", item)
                    Log.e("TAG", "play: ", )
                    // The content URI is resolved through the context's ContentResolver rather
                    // than as a raw path.
                    mediaPlayer!!.setDataSource(context, uri)
                    Log.e("TAG", "play: "+uri, )
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                    mediaPlayer!!.setOnCompletionListener(mCompletionListener)


                } catch (e: IllegalArgumentException) {
                    // Fallback failures are only printed, and play still goes on to wire the view
                    // listeners below.
                    e.printStackTrace()
                } catch (e: SecurityException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }







        }

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // carry a BottomSheetBehavior.
        val hiddenBottomSheet = BottomSheetBehavior.from(view)

        // Each tap flips between start and pause; the first tap pauses what play started.
        var shouldStart = mediaPlayer?.isPlaying != true
        context.mainLooper


        // Any state other than expanded (collapsed, dragging, settling, hidden) goes to expanded,
        // and expanded goes to collapsed.
        view.setOnClickListener {
            if (hiddenBottomSheet.state != BottomSheetBehavior.STATE_EXPANDED) {
                hiddenBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                hiddenBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        mPlayToPauseAnim = AnimatedVectorDrawableCompat.create(context, R.drawable.play_to_pause)
        mPauseToPlay = AnimatedVectorDrawableCompat.create(context, R.drawable.pause_to_play)

        val button_pause = view.findViewById<ImageView>(R.id.play_bottom)


        // shouldStart is captured by this lambda and survives across taps until the next play call
        // replaces the listener. It is not read back from the player: once completion has nulled
        // mediaPlayer, the ?. calls do nothing while the icon and flag keep flipping.
        button_pause.setOnClickListener {
            if (shouldStart) {
                mediaPlayer?.start()
                button_pause.setImageDrawable(mPlayToPauseAnim)

                shouldStart = false
            } else {
                mediaPlayer?.pause()
                button_pause.setImageDrawable(mPauseToPlay)

                shouldStart = true
            }

        }


    }




}
