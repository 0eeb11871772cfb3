/*
 * Runs the app's entry screen, MainActivity, as the system would: from the launcher and from
 * another app's request to view an audio file. Host.answerPermissions plays the user's answer to
 * the storage request, and Host.nextStartedActivity then shows which screen the answer led to:
 * MainActivity2 on allowing, no_permission on refusing.
 */
package com.raldafen.mediaplayer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.widget.TextView
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.service.Music_Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * setup() takes the activity through create, start and resume, so it has made its permission
     * request on return.
     */
    private fun launch(intent: Intent): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Test
    fun allowingStorageOpensTheSongsTab() {
        Host.mediaStore("One" to 100000)
        val first = launch(launcher)
        assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in shadowOf(first).lastRequestedPermission.requestedPermissions)
        Host.answerPermissions(first, allow = true)
        // nextStartedActivity passes over the system's permission dialog, so this is the screen
        // the answer opened.
        val next = Host.nextStartedActivity()!!
        assertEquals(MainActivity2::class.java.name, next.component!!.className)
        Robolectric.buildActivity(MainActivity2::class.java, next).setup()
        Host.idle()
        assertEquals("Songs", MainActivity2.toolbar!!.title)
    }

    @Test
    fun refusingShowsNoPermissionWhoseButtonAsksAgain() {
        // No songs are needed; only the screens reached are checked.
        Host.mediaStore()
        Host.answerPermissions(launch(launcher), allow = false)
        val next = Host.nextStartedActivity()!!
        assertEquals(no_permission::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(no_permission::class.java, next).setup().get()
        screen.findViewById<TextView>(R.id.onClick).performClick()
        // A second refusal shows the Cannot toast and opens no screen.
        Host.answerPermissions(screen, allow = false)
        assertEquals(screen.getString(R.string.Cannot), ShadowToast.getTextOfLatestToast())
        assertNull(Host.nextStartedActivity())
        screen.findViewById<TextView>(R.id.onClick).performClick()
        // Allowing opens the main screen, and the button is turned off.
        Host.answerPermissions(screen, allow = true)
        assertEquals(MainActivity2::class.java.name, Host.nextStartedActivity()!!.component!!.className)
        assertFalse(screen.findViewById<TextView>(R.id.onClick).isEnabled)
    }

    private fun openFile(path: String, readable: Boolean): MainActivity2 {
        Host.mediaStore()
        if (readable) {
            // A readable file has media info for the player and a 90000 ms duration for the
            // metadata reader; an unreadable one has neither.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(90000, 0))
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Host.app, Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "90000")
        }
        val first = launch(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(path)), "audio/mpeg"))
        Host.answerPermissions(first, allow = true)
        // The opened file's path is kept in the JOJO preferences under DATA before the main screen
        // starts.
        assertEquals(path, Host.app.getSharedPreferences("JOJO", Context.MODE_PRIVATE).getString("DATA", null))
        val main = Robolectric.buildActivity(MainActivity2::class.java, Host.nextStartedActivity()).setup().get()
        // Delivers the service start the main screen made, with the player's prepared event.
        Host.runStartedServices()
        return main
    }

    @Test
    fun anAudioFileOpenedFromAnotherAppPlays() {
        val main = openFile("/storage/emulated/0/Download/Song.mp3", readable = true)
        // The top bar shows the file's name, with its extension.
        assertEquals("Song.mp3", main.findViewById<TextView>(R.id.text_song_top).text)
        assertTrue(Music_Service.mediaPlayer!!.isPlaying)
    }

    @Test
    fun anUnreadableFileSaysUnable() {
        val path = "/storage/emulated/0/Download/Broken.mp3"
        val main = openFile(path, readable = false)
        assertEquals(main.getString(R.string.Unable), ShadowToast.getTextOfLatestToast())
        // No player is left behind for the unreadable file.
        assertNull(Music_Service.mediaPlayer)
        // the same file handed to the main screen with its own action
        Robolectric.buildActivity(MainActivity2::class.java, Intent("open_media_file", Uri.fromFile(File(path)))).setup()
        // That route gives the same Unable toast.
        assertEquals(main.getString(R.string.Unable), ShadowToast.getTextOfLatestToast())
    }
}
