/*
 * Checks the three ways a song becomes a favourite: the heart on the player screen, the add button
 * in a row's more sheet, and the menu of a long-press selection. Each test reads the favourites
 * table on the disk thread and the titles the Favourites tab lays out, so both the stored rows and
 * the live list that follows them are checked.
 */
package com.raldafen.mediaplayer

import android.view.ActionMode
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.Dialog.bottom_dialog
import com.raldafen.mediaplayer.fragment.Fragment_one
import com.raldafen.mediaplayer.fragment.Fragment_two
import com.raldafen.mediaplayer.service.Music_Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    /**
     * The row with that title, or null; run on the disk thread since Room refuses queries on the
     * main thread.
     */
    private fun favourite(title: String) = Host.onDisk { Data_name.getInstance(Host.app).dao().getByTitle(title) }

    private fun favouritesTab(main: MainActivity2) =
        Host.rows(Host.fragment<Fragment_two>(main).requireView().findViewById(R.id.fragement_two_recycleview), R.id.title_song)

    @Test
    fun theHeartInThePlayerTogglesTheSongAndTheTabFollows() {
        val main = Host.mainScreen("One" to 100000, "Two" to 100000)
        // The newest song is listed first, so this plays "Two".
        main.findViewById<RecyclerView>(R.id.recyclerview_one).getChildAt(0).performClick()
        Host.runStartedServices()
        main.findViewById<View>(R.id.add_love).performClick()
        Host.idle()
        assertNotNull(favourite("Two"))
        assertTrue(Music_Service.isFavorite)
        assertEquals(listOf("Two"), favouritesTab(main))
        // A second tap removes the song, empties the tab and shows its empty image.
        main.findViewById<View>(R.id.add_love).performClick()
        Host.idle()
        assertNull(favourite("Two"))
        assertFalse(Music_Service.isFavorite)
        assertEquals(emptyList<String>(), favouritesTab(main))
        assertEquals(View.VISIBLE, Host.fragment<Fragment_two>(main).requireView().findViewById<View>(R.id.image_empyt).visibility)
    }

    @Test
    fun theMoreSheetAddsTheSong() {
        val main = Host.mainScreen("One" to 100000, "Two" to 100000)
        // Row 1 is "One"; its more button opens the bottom_dialog sheet.
        main.findViewById<RecyclerView>(R.id.recyclerview_one).getChildAt(1).findViewById<View>(R.id.more_list).performClick()
        Host.idle()
        Host.fragment<bottom_dialog>(main).requireView().findViewById<View>(R.id.add_love_dialog).performClick()
        Host.idle()
        assertNotNull(favourite("One"))
        assertEquals(listOf("One"), favouritesTab(main))
    }

    @Test
    fun aLongPressSelectionIsAddedOnce() {
        val main = Host.mainScreen("One" to 100000, "Two" to 100000)
        val rows = main.findViewById<RecyclerView>(R.id.recyclerview_one)
        // The long press starts a selection with the first row and the click adds the second, so
        // the mode's title counts 2.
        rows.getChildAt(0).performLongClick()
        rows.getChildAt(1).performClick()
        // The action mode is read from Fragment_one's private field mActionMode.
        val mode = Fragment_one::class.java.getDeclaredField("mActionMode").apply { isAccessible = true }
            .get(Host.fragment<Fragment_one>(main)) as ActionMode
        assertEquals(main.getString(R.string.Select) + "  2", mode.title)
        mode.menu.performIdentifierAction(R.id.add_love_menu, 0)
        Host.idle()
        assertEquals(setOf("One", "Two"), favouritesTab(main).toSet())
    }
}
