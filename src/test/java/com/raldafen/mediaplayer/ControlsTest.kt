/*
 * Plays the first of three listed songs, then drives Music_Service through each outside control:
 * notification actions, the media session's callback, headset keys and unplugging, audio focus and
 * closing the main screen. Each control is invoked directly, as the system would, and where a
 * control starts the service, Host.runStartedServices delivers that start before the player or
 * current title is checked.
 */
package com.raldafen.mediaplayer

import android.content.Intent
import android.media.AudioManager
import android.media.session.MediaSession
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.notifiaction.Notifaction
import com.raldafen.mediaplayer.service.MediaPlayerBroadCast
import com.raldafen.mediaplayer.service.Music_Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    /**
     * Filled by playing(); used to check whether the service stopped itself.
     */
    private lateinit var service: Music_Service

    /** Three songs, listed Three, Two, One; the first row playing. */
    private fun playing() {
        val main = Host.mainScreen("One" to 100000, "Two" to 100000, "Three" to 100000)
        // The list shows the last-added song first, so this row is "Three".
        main.findViewById<RecyclerView>(R.id.recyclerview_one).getChildAt(0).performClick()
        service = Host.runStartedServices()!!
    }

    /**
     * Delivers the intent straight to the receiver, then runs any service start the receiver made.
     */
    private fun receive(receiver: android.content.BroadcastReceiver, intent: Intent) {
        receiver.onReceive(Host.app, intent)
        Host.runStartedServices()
    }

    private fun key(code: Int) = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_UP, code))

    @Test
    fun notificationActionsControlThePlayer() {
        playing()
        val control = Notifaction.MediaPlayerControl()
        // The same "play" action pauses a playing song and resumes a paused one.
        receive(control, Intent("play"))
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
        receive(control, Intent("play"))
        assertTrue(Music_Service.mediaPlayer!!.isPlaying)
        // "next" moves down the shown list, from Three to Two; "back" moves up again.
        receive(control, Intent("next"))
        assertEquals("Two", Music_Service.title)
        receive(control, Intent("back"))
        assertEquals("Three", Music_Service.title)
        receive(control, Intent("back_5s"))
        // After "back_5s" the current song, Three, is found in the favourites table.
        assertNotNull(Host.onDisk { Data_name.getInstance(Host.app).dao().getByTitle("Three") })
        receive(control, Intent("next_5s"))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun mediaSessionCallbacksControlThePlayer() {
        playing()
        // the system hands media-session commands to the callback the app set on its session
        val handler = MediaSession::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(Notifaction.mediaSession)
        // That field holds an object whose own mCallback field is the MediaSession.Callback the
        // app registered.
        val controls = handler.javaClass.getDeclaredField("mCallback").apply { isAccessible = true }.get(handler) as MediaSession.Callback
        controls.onPause()
        // Each command is followed by runStartedServices so any service start it made is delivered
        // before the check.
        Host.runStartedServices()
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
        controls.onPlay()
        Host.runStartedServices()
        assertTrue(Music_Service.mediaPlayer!!.isPlaying)
        controls.onSkipToNext()
        Host.runStartedServices()
        assertEquals("Two", Music_Service.title)
        controls.onSkipToPrevious()
        Host.runStartedServices()
        assertEquals("Three", Music_Service.title)
        controls.onSeekTo(20000)
        Host.runStartedServices()
        // Checked as a lower bound, since main-looper time passes between the seek and the read
        // while the song plays.
        assertTrue(Music_Service.mediaPlayer!!.currentPosition >= 20000)
    }

    @Test
    fun headsetKeysAndUnpluggingControlThePlayer() {
        playing()
        receive(MediaPlayerBroadCast(), key(KeyEvent.KEYCODE_MEDIA_NEXT))
        assertEquals("Two", Music_Service.title)
        receive(MediaPlayerBroadCast(), key(KeyEvent.KEYCODE_MEDIA_PREVIOUS))
        assertEquals("Three", Music_Service.title)
        receive(MediaPlayerBroadCast(), key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
        receive(MediaPlayerBroadCast(), key(KeyEvent.KEYCODE_MEDIA_PLAY))
        assertTrue(Music_Service.mediaPlayer!!.isPlaying)
        // The headset hook key, delivered through jokerBroadcast(), pauses the song that was just
        // resumed.
        receive(jokerBroadcast(), key(KeyEvent.KEYCODE_HEADSETHOOK))
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
        // Resumed so that the unplug below has a playing song to pause.
        receive(MediaPlayerBroadCast(), key(KeyEvent.KEYCODE_MEDIA_PLAY))
        // State 0 of ACTION_HEADSET_PLUG means the headset was unplugged.
        receive(HeadPhoneSet(), Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
        receive(MediaPlayerBroadCast(), key(KeyEvent.KEYCODE_MEDIA_PLAY))
        receive(MediaPlayerBroadCast(), Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
    }

    @Test
    fun audioFocusLossPausesAndGainResumesOnlyWhatTheLossPaused() {
        playing()
        val audio = Host.app.getSystemService(AudioManager::class.java)
        // The app's audio focus listener, read from its last focus request.
        val focus = shadowOf(audio).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
        // Gain resumes here because the transient loss was what paused the song.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(Music_Service.mediaPlayer!!.isPlaying)
        // Paused by hand now, so the later loss finds nothing playing and gain must leave it
        // paused.
        Music_Service.play_bottom_top(Host.app)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
    }

    @Test
    fun closingTheMainScreenStopsAPausedServiceAndKeepsAPlayingOne() {
        playing()
        // Closing while playing leaves the service running: no stop is recorded.
        Host.screen.pause().stop().destroy()
        Host.idle()
        assertNull(shadowOf(Host.app as android.app.Application).nextStoppedService)
        // Pause, then reopen and close the screen; this time the service is stopped.
        Music_Service.play_bottom_top(Host.app)
        Host.open()
        Host.screen.pause().stop().destroy()
        Host.idle()
        assertEquals(Music_Service::class.java.name, shadowOf(Host.app as android.app.Application).nextStoppedService.component!!.className)
    }
}
