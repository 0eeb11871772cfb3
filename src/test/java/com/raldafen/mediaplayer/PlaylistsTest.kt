/*
 * Robolectric tests of playlists that check each user step twice: against the provider's rows,
 * read through names() and members(), and against the rows shown on the playlists tab or in the
 * songs dialog. A test switches to the playlists tab through the bottom bar, then creates, renames
 * or deletes a playlist through its dialogs and popup menu, or adds songs from the songs tab
 * through the playlist picker. Each helper ends with Host.idle() before the caller checks
 * anything.
 */
package com.raldafen.mediaplayer

import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.MediaStore
import android.view.ActionMode
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.Dialog.Bottom_Dialog_playlist
import com.raldafen.mediaplayer.Dialog.MusicAlterDialog
import com.raldafen.mediaplayer.Dialog.bottom_dialog
import com.raldafen.mediaplayer.Dialog.show_songs_dialog
import com.raldafen.mediaplayer.fragment.Fragment_one
import com.raldafen.mediaplayer.fragment.Fragment_three
import com.raldafen.mediaplayer.service.Music_Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {
    /**
     * These are the playlists of the primary external volume; names() reads them back after the
     * app has written them.
     */
    private val playlistsUri = MediaStore.Audio.Playlists.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

    /**
     * generateSequence stops at the first null, so a null name would end the list at that row.
     */
    private fun names(): List<String> = Host.app.contentResolver.query(playlistsUri, arrayOf("name"), null, null, "_id")!!.use {
        generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
    }

    /**
     * No sort order is passed, so the provider's default order applies.
     */
    private fun members(playlist: Long): List<String> =
        Host.app.contentResolver.query(MediaStore.Audio.Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY, playlist),
            arrayOf("title"), null, null, null)!!.use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }

    private fun nameDialog(text: String) {
        val dialog = Host.fragment<MusicAlterDialog>(Host.screen.get()).requireView()
        dialog.findViewById<EditText>(R.id.edit_title_playlist).setText(text)
        // Setting the text and pressing OK imitates the user. A blank name leaves the dialog open,
        // as aBlankNameIsRefused checks.
        dialog.findViewById<View>(R.id.ok_playlist).performClick()
        Host.idle()
    }

    private fun playlistMenu(tab: View, item: Int) {
        // Only the first row's overflow menu is used, and the callers have a single playlist
        // listed at that point.
        tab.findViewById<RecyclerView>(R.id.recyclerview_playlist_fragment).getChildAt(0).findViewById<View>(R.id.more_playlist).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calling the popup's click listener with the item does what a tap on that item would do.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        Host.idle()
    }

    private fun playlistsTab(main: MainActivity2): View {
        // Setting selectedItemId selects the tab as a tap would, which brings up Fragment_three.
        main.findViewById<BottomNavigationView>(R.id.bottomnav).selectedItemId = R.id.Later
        Host.idle()
        return Host.fragment<Fragment_three>(main).requireView()
    }

    @Test
    fun createRenameAndDeleteAPlaylist() {
        val main = Host.mainScreen("One" to 100000)
        val tab = playlistsTab(main)
        val create = tab.findViewById<View>(R.id.button_for_screen_firest)
        // With no playlists the create button shows. It hides once one exists and shows again
        // after the last one is deleted.
        assertEquals(View.VISIBLE, create.visibility)
        create.performClick()
        Host.idle()
        nameDialog("Road Trip")
        assertEquals(listOf("Road Trip"), names())
        assertEquals(listOf("Road Trip"), Host.rows(tab.findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))
        assertEquals(View.GONE, create.visibility)
        // search finds the new playlist
        Host.search("road")
        assertEquals(listOf("Road Trip"), Host.rows(tab.findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))
        // An empty query restores the full list before the next step.
        Host.search("")

        // Rename reuses the name dialog, so the same helper enters the new name.
        playlistMenu(tab, R.id.Rename)
        nameDialog("Night Drive")
        assertEquals(listOf("Night Drive"), names())
        assertEquals(listOf("Night Drive"), Host.rows(tab.findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))

        // deleted from a search's results, it stays gone once the search is cleared
        Host.search("night")
        assertEquals(listOf("Night Drive"), Host.rows(tab.findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))
        // Delete asks for confirmation, and its positive button removes the playlist.
        playlistMenu(tab, R.id.delet)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        Host.search("")
        assertEquals(emptyList<String>(), names())
        assertEquals(emptyList<String>(), Host.rows(tab.findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))
        assertEquals(View.VISIBLE, create.visibility)

        // made while a search is open, a playlist is listed once the search is cleared
        Host.search("gym")
        create.performClick()
        Host.idle()
        nameDialog("Gym")
        Host.search("")
        assertEquals(listOf("Gym"), Host.rows(tab.findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))
    }

    @Test
    fun aBlankNameIsRefused() {
        val main = Host.mainScreen()
        playlistsTab(main).findViewById<View>(R.id.button_for_screen_firest).performClick()
        Host.idle()
        // A name made only of spaces counts as blank: nothing is stored, and the dialog stays open
        // for another try.
        nameDialog("   ")
        assertEquals(emptyList<String>(), names())
        assertTrue(Host.fragment<MusicAlterDialog>(main).requireDialog().isShowing)
    }

    @Test
    fun aPlaylistOpensToSongsThatPlayAndCanBeRemoved() {
        Host.mediaStore("One" to 100000, "Two" to 100000)
        // The playlist exists before the screen opens, so the tab lists it on first load, with Two
        // shown before One.
        val mix = Host.playlist("Mix", 2, 1)
        val main = Host.open()
        val tab = playlistsTab(main)
        // Each call taps the first playlist row and returns the song list of the dialog that
        // opens.
        fun open(): RecyclerView {
            tab.findViewById<RecyclerView>(R.id.recyclerview_playlist_fragment).getChildAt(0).performClick()
            Host.idle()
            return Host.fragment<show_songs_dialog>(main).requireView().findViewById(R.id.songs_list)
        }
        val songs = open()
        assertEquals(listOf("Two", "One"), Host.rows(songs, R.id.title_songs_list))
        // Tapping the second row plays One. The queue becomes the playlist's order, Two then One,
        // not the library's order.
        songs.getChildAt(1).performClick()
        Host.runStartedServices()
        assertEquals("One", Music_Service.title)
        assertEquals(listOf("Two", "One"), Music_Service.musics.map { it.text_song })

        // Opening the playlist again and pressing the first row's remove icon deletes Two, both
        // from the provider and from the list still on screen.
        open().getChildAt(0).findViewById<View>(R.id.cancel_of_list_songs).performClick()
        Host.idle()
        assertEquals(listOf("One"), members(mix))
        assertEquals(listOf("One"), Host.rows(Host.fragment<show_songs_dialog>(main).requireView().findViewById(R.id.songs_list), R.id.title_songs_list))
    }

    private fun pickPlaylist(main: android.app.Activity) {
        Host.idle()
        // If more than one picker is attached, last() takes the one added most recently.
        val dialog = (main as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<Bottom_Dialog_playlist>().last()
        dialog.requireView().findViewById<RecyclerView>(R.id.play_list_bottom_dialog_Recyclerview).getChildAt(0).performClick()
        Host.idle()
    }

    @Test
    fun songsAreAddedToAPlaylistOneAtATimeOrAsASelection() {
        Host.mediaStore("One" to 100000, "Two" to 100000)
        val mix = Host.playlist("Mix")
        val main = Host.open()
        val rows = main.findViewById<RecyclerView>(R.id.recyclerview_one)
        // Row 0 is Two, the newer song, so adding it from its own menu puts Two in Mix.
        rows.getChildAt(0).findViewById<View>(R.id.more_list).performClick()
        Host.idle()
        Host.fragment<bottom_dialog>(main).requireView().findViewById<View>(R.id.add_playlist_dialog).performClick()
        pickPlaylist(main)
        assertEquals(listOf("Two"), members(mix))
        assertEquals(main.getString(R.string.Added_succ), ShadowToast.getTextOfLatestToast())

        // A long press starts a selection with Two, and a tap on row 1 adds One to it.
        rows.getChildAt(0).performLongClick()
        rows.getChildAt(1).performClick()
        // mActionMode is private to Fragment_one, so it is read by reflection to reach the
        // selection's menu.
        val mode = Fragment_one::class.java.getDeclaredField("mActionMode").apply { isAccessible = true }
            .get(Host.fragment<Fragment_one>(main)) as ActionMode
        mode.menu.performIdentifierAction(R.id.add_playlist_menu, 0)
        pickPlaylist(main)
        // The selection is added after the existing member, and Two goes in a second time, so
        // duplicates are kept.
        assertEquals(listOf("Two", "Two", "One"), members(mix))
    }
}
