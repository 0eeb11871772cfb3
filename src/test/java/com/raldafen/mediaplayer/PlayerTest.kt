/*
 * Robolectric tests that drive the player through the main screen's views, then check both those
 * views and the static state Music_Service exposes: musics, position, isPlaying, mediaPlayer and
 * boolean_replay. Each test first calls playing(), which builds the screen over a three-song
 * library and taps one row. Later taps go through click(), which calls Host.runStartedServices()
 * after each click, before the checks read the result. Every next, back, repeat or queue step is
 * checked by the title shown at the top of the player sheet.
 */
package com.raldafen.mediaplayer

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.Adapter.ItemMoveCallback
import com.raldafen.mediaplayer.Adapter.ListSongsAdpter
import com.raldafen.mediaplayer.Dialog.show_songs_dialog
import com.raldafen.mediaplayer.service.Music_Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var main: MainActivity2

    /** The main screen with three songs, listed newest first as Three, Two, One, playing the given row. */
    private fun playing(row: Int): MainActivity2 {
        main = Host.mainScreen("One" to 61000, "Two" to 62000, "Three" to 63000)
        main.findViewById<RecyclerView>(R.id.recyclerview_one).getChildAt(row).performClick()
        Host.runStartedServices()
        return main
    }

    private fun click(id: Int) {
        main.findViewById<View>(id).performClick()
        Host.runStartedServices()
    }

    private fun title() = main.findViewById<TextView>(R.id.text_song_top).text.toString()

    @Test
    fun tappingASongPlaysTheListFromItAndPostsTheNotification() {
        playing(1)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.borrom_sheet_media_player).visibility)
        assertEquals("Two", title())
        // Two was given 62000 ms, which is 1 minute 2 seconds, so it shows as 01:02.
        assertEquals("01:02", main.findViewById<TextView>(R.id.durtion_text).text)
        // The queue holds the whole list in the order shown, not only the tapped song and the ones
        // after it.
        assertEquals(listOf("Three", "Two", "One"), Music_Service.musics.map { it.text_song })
        assertTrue(Music_Service.mediaPlayer!!.isPlaying)
        val manager = Host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() also fails if more than one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        // android.title is the key of the notification's title extra.
        assertEquals("Two", posted.extras.getCharSequence("android.title").toString())
        // The channel the notification names must already exist on the manager.
        assertNotNull(manager.getNotificationChannel(posted.channelId))
        // the tab bar stays in sight over the player sheet: nothing drawn after it covers it
        val coordinator = main.findViewById<ViewGroup>(R.id.view_main)
        val bar = main.findViewById<View>(R.id.bottomnav)
        // A ViewGroup draws its children in index order unless elevation reorders them, so only
        // the children after the bar can be drawn over it. Those that are visible and overlap its
        // window rectangle count as covering it.
        val covering = (coordinator.indexOfChild(bar) + 1 until coordinator.childCount).map { coordinator.getChildAt(it) }
            .filter { it.visibility == View.VISIBLE && Rect.intersects(windowRect(it), windowRect(bar)) }
        assertEquals(emptyList<View>(), covering)
    }

    private fun windowRect(view: View): Rect {
        // Window coordinates put views from any depth of the layout into one space, so their
        // rectangles can be compared.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }

    @Test
    fun playPauseTogglesThePlayer() {
        playing(0)
        click(R.id.play_top)
        // Both the service's flag and the MediaPlayer itself must show the pause.
        assertFalse(Music_Service.isPlaying)
        assertFalse(Music_Service.mediaPlayer!!.isPlaying)
        // The bottom control resumes what the top one paused, so both act on the same player.
        click(R.id.play_bottom)
        assertTrue(Music_Service.mediaPlayer!!.isPlaying)
    }

    @Test
    fun nextAndPreviousWrapAroundTheList() {
        playing(2)
        // From One, the last row, next wraps to Three at the top. Back from Three wraps to One,
        // and back again gives Two.
        click(R.id.play_next_top)
        assertEquals("Three", title())
        click(R.id.play_back_top)
        assertEquals("One", title())
        click(R.id.play_back_top)
        assertEquals("Two", title())
    }

    @Test
    fun fiveSecondStepsAndDraggingTheBarSeek() {
        playing(0)
        val seekBar = main.findViewById<SeekBar>(R.id.seek)
        val player = Music_Service.mediaPlayer!!
        click(R.id.play_top) // paused, so only the seeks move the position
        val start = player.currentPosition
        click(R.id.next_5_secound_tom)
        // The bar follows the seek: position and progress both move by 5000 ms.
        assertEquals(start + 5000, player.currentPosition)
        assertEquals(start + 5000, seekBar.progress)
        // With a start near zero, two steps back from start + 5000 would reach start - 5000.
        // Expecting 0 means the step stops at the start of the song instead of going negative.
        click(R.id.back_5_secound_tom)
        click(R.id.back_5_secound_tom)
        assertEquals(0, player.currentPosition)
        // Only a change made by the user seeks. 30000 with fromUser true moves the player, and
        // then 1000 with fromUser false leaves it at 30000.
        main.onProgressChanged(seekBar, 30000, true)
        Host.idle()
        assertEquals(30000, player.currentPosition)
        main.onProgressChanged(seekBar, 1000, false)
        Host.idle()
        assertEquals(30000, player.currentPosition)
    }

    @Test
    fun repeatLoopsTheSongAndOffAdvancesOnCompletion() {
        playing(0)
        // The repeat button toggles: the first press turns looping on in the player and the second
        // turns it off.
        click(R.id.add_reply)
        assertTrue(Music_Service.boolean_replay)
        assertTrue(Music_Service.mediaPlayer!!.isLooping)
        click(R.id.add_reply)
        assertFalse(Music_Service.mediaPlayer!!.isLooping)
        // With looping off, a finished song moves on: the completion of Three (row 0) plays Two,
        // the next song in the list.
        shadowOf(Music_Service.mediaPlayer).invokeCompletionListener()
        Host.runStartedServices()
        assertEquals("Two", title())
    }

    @Test
    fun theSheetExpandsCollapsesAndBackCollapsesIt() {
        playing(0)
        val sheet = BottomSheetBehavior.from(main.findViewById<View>(R.id.borrom_sheet_media_player))
        // Tapping the collapsed control bar expands the sheet. Back then collapses it instead of
        // closing the activity, so isFinishing stays false.
        click(R.id.view_bottom_control)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        main.onBackPressed()
        Host.idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        assertFalse(main.isFinishing)
    }

    @Test
    fun theQueueJumpsOnTapAndADragKeepsThePlayingSong() {
        playing(0)
        click(R.id.list_songs_bottomsheet)
        val queue = Host.fragment<show_songs_dialog>(main)
        val list = queue.requireView().findViewById<RecyclerView>(R.id.songs_list)
        assertEquals(listOf("Three", "Two", "One"), Host.rows(list, R.id.title_songs_list))
        // Dragging row 0 onto row 1 swaps Three and Two. The playing song, Three, moves to index 1
        // and position follows it, so next plays One.
        ItemMoveCallback(list.adapter as ListSongsAdpter).onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        assertEquals(listOf("Two", "Three", "One"), Music_Service.musics.map { it.text_song })
        assertEquals(1, Music_Service.position)
        click(R.id.play_next_top)
        assertEquals("One", title())
        click(R.id.list_songs_bottomsheet)
        val again = Host.fragment<show_songs_dialog>(main).requireView().findViewById<RecyclerView>(R.id.songs_list)
        // Tapping the first queue row jumps straight to Two.
        again.getChildAt(0).performClick()
        Host.runStartedServices()
        assertEquals("Two", title())
    }

    @Test
    fun shareSendsTheSongFileThroughAChooser() {
        playing(1)
        click(R.id.add_share)
        // Sharing goes through a chooser. Its EXTRA_INTENT is the audio send, which carries the
        // song's file as EXTRA_STREAM.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/*", send.type)
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("/Two.mp3"))
    }
}
