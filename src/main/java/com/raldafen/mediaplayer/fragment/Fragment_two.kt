/*
 * Shows the favourites list from a Room-backed LiveData, lets the user filter it by song title
 * from the toolbar search, and starts the music service when a row is tapped. onCreateView binds
 * the views and observes RoomLiveData's favourites. Each update refills arrayList, which filter
 * later reads, and sets a new MusicAdepter on the main thread. Clicks send the position, the list
 * and the song to Music_Service, show the bottom player sheet, and then show or load an
 * interstitial ad. The ad logic is driven by static flags and fields on MainActivity and
 * MainActivity2. Search narrows only the adapter's list and leaves arrayList whole, so clearing
 * the query brings the full list back.
 */
package com.raldafen.mediaplayer.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.Adapter.MusicAdepter
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.DataFavoiurt.RoomLiveData
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.service.Music_Service

import java.util.ArrayList
import java.util.Locale

import com.raldafen.mediaplayer.DataFavoiurt.AppExecutors

class Fragment_two : Fragment(), MusicAdepter.OnItemClickListener {
    lateinit var image: ImageView
    lateinit var text: TextView
    lateinit var text_search: TextView
    lateinit var view_miss: View
    var mPlaylistId = 0
    /**
     * Full, unfiltered copy of the latest favourites. filter searches this list, not the
     * adapter's.
     */
    var arrayList: ArrayList<Music> = ArrayList()
    /**
     * Replaced on every LiveData update with an adapter over the full list, so any filter applied
     * before an update no longer shows afterwards.
     */
    var musicAdepter: MusicAdepter? = null
    var dataName: Data_name? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_two, container, false)
        image = view.findViewById(R.id.image_empyt)
        text = view.findViewById(R.id.text_empyt)
        view_miss = view.findViewById(R.id.search_View)
        text_search = view.findViewById(R.id.text_search)
        val recyclerView = view.findViewById<RecyclerView>(R.id.fragement_two_recycleview)
        dataName = Data_name.getInstance(activity!!)
        // Scoped to the activity rather than the fragment, so every fragment of that activity that
        // asks for RoomLiveData gets the same instance.
        val model: ViewModel = ViewModelProviders.of(activity!!).get(RoomLiveData::class.java)
        (model as RoomLiveData).getFavourites()!!.observe(viewLifecycleOwner, object : Observer<List<Music>?> {
            // Each emission clears and refills arrayList, then builds a fresh adapter from the
            // emitted list. The cast throws if the list is not an ArrayList, and !! throws on
            // null.
            override fun onChanged(musics: List<Music>?) {
                arrayList.clear()
                val music = musics as ArrayList<Music>?
                arrayList.addAll(music!!)
                musicAdepter = MusicAdepter(music, this@Fragment_two, fragmentManager!!, activity!!, Fragment_one.MUSIC_DATABASE)
                val appExecutors = AppExecutors.instance
                // Swaps in the adapter and sets the empty state on AppExecutors' main-thread
                // executor. An empty list shows image and text, and filter reads that image's
                // visibility to decide whether to show its own no-results view.
                appExecutors?.mainThread()?.execute {
                    recyclerView.adapter = musicAdepter
                    if (music.isEmpty()) {
                        image.visibility = View.VISIBLE
                        text.visibility = View.VISIBLE
                    } else {
                        image.visibility = View.GONE
                        text.visibility = View.GONE
                    }
                }
            }
        })
        return view
    }

    /**
     * Passes the whole clicked list with the position to Music_Service, so the service receives
     * the surrounding list as well as the chosen song.
     */
    override fun onItemClick(music: Music, position: Int, arrayList: ArrayList<Music>, itemView: View) {
        val view2 = MainActivity2.view2.findViewById<View>(R.id.borrom_sheet_media_player)
        view2.visibility = View.VISIBLE
        val intent = Intent(activity, Music_Service::class.java)
        intent.putExtra("position", position)
        intent.putExtra("array", arrayList)
        intent.putExtra("music", music as Parcelable)
        activity?.startService(intent)
        // Show a loaded ad once, or start loading one if none is available yet
        if (MainActivity2.mInterstitialAd != null && MainActivity2.mMainActivity2 != null && MainActivity.showInterstitial) {
            if (MainActivity2.mInterstitialAd != null) {
                MainActivity2.mInterstitialAd!!.show(MainActivity2.mMainActivity2!!)
            }
            // Cleared after showing, so a ready ad is shown on a normal click only until other
            // code sets showInterstitial back to true.
            MainActivity.showInterstitial = false
        } else if (MainActivity2.mInterstitialAd == null && MainActivity2.mMainActivity2 != null && MainActivity.loadInterstitial) {
            // Cleared before the asynchronous load so repeated clicks start only one request.
            // onAdFailedToLoad sets it back to true so a later click can try again.
            MainActivity.loadInterstitial = false
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(MainActivity2.mMainActivity2!!, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("TAG", adError.message)
                    MainActivity2.mInterstitialAd = null
                    MainActivity.loadInterstitial = true
                }

                // A freshly loaded ad is stored in MainActivity2.mInterstitialAd and shown at
                // once. showInterstitial is not cleared on this path.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d("TAG", "Ad was loaded.")
                    MainActivity2.mInterstitialAd = interstitialAd
                    if (MainActivity2.mInterstitialAd != null) {
                        MainActivity2.mInterstitialAd!!.show(MainActivity2.mMainActivity2!!)
                    }
                }
            })
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    /**
     * Starts playback exactly like onItemClick. Only the ad handling differs, and this path never
     * starts an ad load.
     */
    override fun onItemLongClick(music: Music, position: Int, arrayList: ArrayList<Music>, itemView: View) {
        val view2 = MainActivity2.view2.findViewById<View>(R.id.borrom_sheet_media_player)
        view2.visibility = View.VISIBLE
        val intent = Intent(activity, Music_Service::class.java)
        intent.putExtra("position", position)
        intent.putExtra("array", arrayList)
        intent.putExtra("music", music as Parcelable)
        activity?.startService(intent)
        // Unlike a normal click, a long click shows a ready ad every time, with no
        // showInterstitial check.
        if (MainActivity2.mInterstitialAd != null && MainActivity2.mMainActivity2 != null) {
            if (MainActivity2.mInterstitialAd != null) {
                MainActivity2.mInterstitialAd!!.show(MainActivity2.mMainActivity2!!)
            }
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Reuses the home menu, keeping the search item visible and hiding the plus item.
        inflater.inflate(R.menu.home, menu)
        val menuItem = menu.findItem(R.id.search_)
        val searchView = menuItem.actionView as SearchView
        searchView.queryHint = getString(R.string.search)
        menuItem.isVisible = true
        val addFavoiurt = menu.findItem(R.id.plus)
        addFavoiurt.isVisible = false
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filters on every keystroke. onQueryTextSubmit returns false, so the SearchView keeps
            // its default submit handling.
            override fun onQueryTextChange(newText: String): Boolean {
                filter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard once the activity is created. view!! depends on onCreateView having
        // already returned a view.
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides plus again each time the menu is prepared, so it stays hidden whenever the menu is
        // refreshed.
        val addFavoiurt = menu.findItem(R.id.plus)
        addFavoiurt.isVisible = false
    }

    /**
     * Case-insensitive substring match on text_song, with both sides lowercased using Locale.ROOT
     * so the result does not depend on the device language. For example, "love" matches "Lovely
     * Day". An empty query matches every song and restores the full list.
     */
    private fun filter(text: String) {
        val templist = ArrayList<Music>()
        for (s in arrayList) {
            if (s.text_song.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))) {
                templist.add(s)
            }
        }
        // The no-results view is changed only while the empty-favourites image is hidden. With an
        // empty library, its own empty state shows instead, and view_miss keeps whatever state it
        // had before.
        if (image.visibility != View.VISIBLE) {
            if (templist.isEmpty()) {
                view_miss.visibility = View.VISIBLE
                text_search.text = activity!!.getString(R.string.There_are_no_results) + "   " + text
            } else {
                view_miss.visibility = View.GONE
            }
        }
        // Before the first LiveData emission there is no adapter yet, so the filtered list is not
        // shown anywhere.
        musicAdepter?.setArrayList(templist)
    }

    /**
     * Returns true for every item, so all selections count as handled here, including the search
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return true
    }
}
