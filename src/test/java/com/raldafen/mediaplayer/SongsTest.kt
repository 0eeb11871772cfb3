package com.raldafen.mediaplayer

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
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
        val main = Host.mainScreen("Old" to 61000, "New" to 125000)
        val list = main.findViewById<RecyclerView>(R.id.recyclerview_one)
        assertEquals(listOf("New", "Old"), Host.rows(list, R.id.title_song))
        assertEquals(listOf("02:05", "01:01"), Host.rows(list, R.id.durion))
        Host.song("Newest", 1000)
        Host.fragment<Fragment_one>(main).onRefresh()
        Host.idle()
        assertEquals(listOf("Newest", "New", "Old"), Host.rows(list, R.id.title_song))
    }

    @Test
    fun anEmptyLibraryShowsTheEmptyView() {
        val main = Host.mainScreen()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.view_empyt_fragment_one).visibility)
        assertEquals(0, main.findViewById<RecyclerView>(R.id.recyclerview_one).adapter!!.itemCount)
    }

    private fun search(query: String) {
        (MainActivity2.toolbar!!.menu.findItem(R.id.search_).actionView as SearchView).setQuery(query, false)
        Host.idle()
    }

    @Test
    fun searchFiltersEachTabByTitleAndSaysWhenNothingMatches() {
        Host.mediaStore("Morning Rain" to 100000, "City Lights" to 100000)
        Host.onDisk { Data_name.getInstance(Host.app).kerols().insert(Music("City Lights", 100000, 2, "/c.mp3", 4, 0, "Artist")) }
        Host.playlist("Rainy Days")
        Host.playlist("Road Trip")
        val main = Host.open()
        val songs = main.findViewById<RecyclerView>(R.id.recyclerview_one)
        search("rain")
        assertEquals(listOf("Morning Rain"), Host.rows(songs, R.id.title_song))
        search("zzz")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.search_View).visibility)
        assertEquals(main.getString(R.string.There_are_no_results) + "   zzz", main.findViewById<TextView>(R.id.text_search).text)

        val nav = main.findViewById<BottomNavigationView>(R.id.bottomnav)
        nav.selectedItemId = R.id.favouirt
        Host.idle()
        assertEquals(main.getString(R.string.Favorites), MainActivity2.toolbar!!.title)
        val favourites = Host.fragment<Fragment_two>(main).requireView()
        search("city")
        assertEquals(listOf("City Lights"), Host.rows(favourites.findViewById(R.id.fragement_two_recycleview), R.id.title_song))
        search("rain")
        assertEquals(View.VISIBLE, favourites.findViewById<View>(R.id.search_View).visibility)

        nav.selectedItemId = R.id.Later
        Host.idle()
        val playlists = Host.fragment<Fragment_three>(main).requireView()
        search("road")
        assertEquals(listOf("Road Trip"), Host.rows(playlists.findViewById(R.id.recyclerview_playlist_fragment), R.id.title_playlist))
        search("jazz")
        assertEquals(View.VISIBLE, playlists.findViewById<View>(R.id.search_View).visibility)
    }
}
