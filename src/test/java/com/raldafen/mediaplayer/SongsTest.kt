/*
 * Robolectric tests of the three list tabs (songs, favourites and playlists). They cover how each
 * tab loads from the media library, the playlists or the favourites database, how refresh and a
 * rebuilt view reload it, and how search filters each tab by title and shows a no-results view
 * when nothing matches.
 */
package com.raldafen.mediaplayer

import android.content.ContentValues
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.fragment.Fragment_one
import com.raldafen.mediaplayer.fragment.Fragment_three
import com.raldafen.mediaplayer.fragment.Fragment_two
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SongsTest {
    @Test
    fun theSongsTabListsTheLibraryNewestFirstAndRefreshReloadsIt() {
        Host.mediaStore("Old" to 61000)
        // a row whose file path MediaStore cannot give is left out, and the rows after it still show
        Host.app.contentResolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
            ContentValues().apply { put("title", "No Path"); put("duration", 1000) })
        // New is added after Old and is listed first.
        Host.song("New", 125000)
        val main = Host.open()
        val list = main.findViewById<RecyclerView>(R.id.recyclerview_one)
        assertEquals(listOf("New", "Old"), Host.rows(list, R.id.title_song))
        // Durations in milliseconds show as mm:ss: 125000 is 2 minutes 5 seconds, shown as 02:05,
        // and 61000 is 01:01.
        assertEquals(listOf("02:05", "01:01"), Host.rows(list, R.id.durion))
        Host.song("Newest", 1000)
        // Refresh reloads from the provider, so Newest, added after the screen opened, appears at
        // the top.
        Host.fragment<Fragment_one>(main).onRefresh()
        Host.idle()
        assertEquals(listOf("Newest", "New", "Old"), Host.rows(list, R.id.title_song))
    }

    @Test
    fun aTabWhoseViewIsBuiltAgainListsEachSongAndPlaylistOnce() {
        Host.mediaStore("One" to 100000)
        Host.playlist("Mix")
        val main = Host.open()
        val songs = Host.fragment<Fragment_one>(main)
        val playlists = Host.fragment<Fragment_three>(main)
        for (tab in listOf(songs, playlists)) {
            // Detaching and attaching each tab rebuilds its view. The check below expects the list
            // to be reloaded rather than appended to, so each row appears once.
            main.supportFragmentManager.beginTransaction().detach(tab).commitNow()
            main.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        }
        Host.idle()
        Host.search("o")
        assertEquals(listOf("One"), Host.rows(songs.requireView().findViewById(R.id.recyclerview_one), R.id.title_song))
        assertEquals(listOf("Mix"), Host.rows(playlists.requireView().findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))
    }

    @Test
    fun anEmptyLibraryShowsTheEmptyView() {
        val main = Host.mainScreen()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.view_empyt_fragment_one).visibility)
        // The empty view shows, and the adapter holds no items.
        assertEquals(0, main.findViewById<RecyclerView>(R.id.recyclerview_one).adapter!!.itemCount)
    }

    @Test
    fun searchFiltersEachTabByTitleAndSaysWhenNothingMatches() {
        Host.mediaStore("Morning Rain" to 100000, "City Lights" to 100000)
        // City Lights is written straight into the app's database before the screen opens, so the
        // favourites tab has one row.
        Host.onDisk { Data_name.getInstance(Host.app).dao().insert(Music("City Lights", 100000, 2, "/c.mp3", 4, 0, "Artist")) }
        Host.playlist("Rainy Days")
        Host.playlist("Road Trip")
        val main = Host.open()
        val songs = main.findViewById<RecyclerView>(R.id.recyclerview_one)
        // Matching ignores case: rain finds Morning Rain but not City Lights.
        Host.search("rain")
        assertEquals(listOf("Morning Rain"), Host.rows(songs, R.id.title_song))
        Host.search("zzz")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.search_View).visibility)
        // The message is the no-results string, then three spaces, then the query.
        assertEquals(main.getString(R.string.There_are_no_results) + "   zzz", main.findViewById<TextView>(R.id.text_search).text)

        val nav = main.findViewById<BottomNavigationView>(R.id.bottomnav)
        nav.selectedItemId = R.id.favouirt
        Host.idle()
        // Switching tabs also sets the toolbar title.
        assertEquals(main.getString(R.string.Favorites), MainActivity2.toolbar!!.title)
        val favourites = Host.fragment<Fragment_two>(main).requireView()
        Host.search("city")
        assertEquals(listOf("City Lights"), Host.rows(favourites.findViewById(R.id.fragement_two_recycleview), R.id.title_song))
        Host.search("rain")
        // The favourites hold only City Lights, so searching for rain there shows that tab's
        // no-results view.
        assertEquals(View.VISIBLE, favourites.findViewById<View>(R.id.search_View).visibility)

        nav.selectedItemId = R.id.Later
        Host.idle()
        val playlists = Host.fragment<Fragment_three>(main).requireView()
        Host.search("road")
        // road finds Road Trip but not Rainy Days, and jazz matches neither.
        assertEquals(listOf("Road Trip"), Host.rows(playlists.findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))
        Host.search("jazz")
        assertEquals(View.VISIBLE, playlists.findViewById<View>(R.id.search_View).visibility)
    }
}
