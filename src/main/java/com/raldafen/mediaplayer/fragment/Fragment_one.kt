/*
 * Lists the device's audio files from MediaStore in a RecyclerView, with pull-to-refresh, a title
 * search and a multi-select contextual mode. array() and array2() query on the disk executor,
 * build Music rows newest id first, then post to the main thread, where arrayList22 becomes the
 * full list and the adapter gets the same rows. filter() narrows arrayList22 into a new list for
 * the adapter, and every action-mode exit hands arrayList22 back. A tap starts Music_Service and
 * may show or load an interstitial, while a long press starts a selection kept in array. Selected
 * songs can be inserted through Data_name's dao() or passed to a playlist dialog.
 */
package com.raldafen.mediaplayer.fragment

import android.app.ActivityManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.Adapter.MusicAdepter
import com.raldafen.mediaplayer.DataFavoiurt.AppExecutors
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.Dialog.Bottom_Dialog_playlist
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.service.Music_Service

import java.io.Serializable
import java.util.Locale

import unnamed.RealyPath

/**
 * Acts as both the adapter's item listener and the refresh listener, but the refresh listener is
 * only attached once the first load posts its result.
 */
class Fragment_one : Fragment(), MusicAdepter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created empty in onCreateView and filled later; every list change (load, refresh, filter,
     * action-mode exit) goes through setArrayList.
     */
    var Adapter: MusicAdepter? = null
    var dataName: Data_name? = null
    /**
     * Songs selected in action mode. onItemClick plays instead of toggling when this is empty or
     * no mode is open, and onPause empties it.
     */
    var array = ArrayList<Music>()
    /**
     * Full unfiltered list from the latest load. filter() searches it and action-mode exits
     * restore it, and both loaders replace it on the main thread, where those readers also run.
     */
    var arrayList22 = ArrayList<Music>()
    lateinit var swipe: SwipeRefreshLayout
    private lateinit var rootView: View
    var view_empyt: View? = null
    /**
     * Non-null while the contextual bar is open; it is set from startActionMode and from
     * onCreateActionMode, and cleared in onDestroyActionMode.
     */
    private var mActionMode: ActionMode? = null
    var mPlaylistId = 0

    /**
     * No-results panel for searches, with text_search holding its message.
     */
    lateinit var view_miss: View
    lateinit var text_search: TextView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_one, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerview_one)
        view_miss = rootView.findViewById(R.id.search_View)
        text_search = rootView.findViewById(R.id.text_search)
        // The adapter starts with an empty list and MUSIC_GALLARY as its mode value;
        // fragmentManager and activity are forced non-null, so the fragment must be attached here.
        Adapter = MusicAdepter(ArrayList(), this, fragmentManager!!, activity!!, MUSIC_GALLARY)
        view_empyt = rootView.findViewById<View?>(R.id.view_empyt_fragment_one)
        swipe = rootView.findViewById(R.id.swipe)
        val animationView = rootView.findViewById<LottieAnimationView>(R.id.animationView)
        // Starts the background load; rootView is returned at once and the views are filled when
        // the worker posts its rows.
        array(recyclerView, animationView)
        return rootView
    }

    /**
     * Loads every audio row off the main thread. On the main thread it then hides the Lottie
     * animation, toggles the empty view, registers the refresh listener and attaches the adapter,
     * which recyclerView receives only here.
     */
    fun array(recyclerView: RecyclerView, lottieAnimationView: LottieAnimationView) {
        AppExecutors.getInstance()!!.diskIO()!!.execute(Runnable {
            try {
                var uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                // From Android Q the primary external volume is queried explicitly, and older
                // versions use the legacy external URI; the same uri also builds each row's
                // content URI.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                }
                val arrayList = ArrayList<Music>()
                val projection = arrayOf(
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ARTIST)
                // Sorted by _ID descending, so ids 7, 12 and 3 come back as 12, 7, 3. If the
                // resolver returns null, the !! throws a NullPointerException that the outer
                // RuntimeException catch takes, and nothing is posted to the UI.
                val cursor = activity!!.contentResolver.query(uri, projection, null, null, MediaStore.Audio.AudioColumns._ID + " DESC")!!
                dataName = Data_name.getInstance(activity!!)
                try {
                    while (cursor.moveToNext()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                        // column, which ends the loop; the finally block still posts the rows read
                        // so far.
                        val titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)
                        val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)
                        val durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)
                        val artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST))
                        val duration = cursor.getInt(durationIndex)
                        val title = cursor.getString(titleIndex)
                        val song_id = cursor.getInt(idIndex)
                        // Appends the row id to the collection URI, e.g. id 42 gives the
                        // collection URI ending in /42, which RealyPath then turns into a file
                        // path.
                        val uri_audio = ContentUris.withAppendedId(uri, song_id.toLong())
                        // A row with no file path is skipped, and the loop goes on with the next.
                        val path_song = RealyPath.getRealPath(activity!!, uri_audio) ?: continue
                        // A null ARTIST value is stored as "unknown", and the duration is read as
                        // an Int from the DURATION column.
                        val music = Music(title, duration, song_id, path_song, MainActivity.SONGS_PLAYER,
                                0, artist ?: "unknown")
                        arrayList.add(music)
                    }
                } finally {
                    // The list is handed to the UI even when reading the cursor fails part way
                    cursor.close()
                    // View changes must run on the main thread, so the result is posted there; the
                    // worker no longer touches arrayList after this call.
                    AppExecutors.getInstance()!!.mainThread()!!.execute {
                        if (arrayList.isEmpty()) {
                            lottieAnimationView.visibility = View.GONE
                            view_empyt!!.visibility = View.VISIBLE
                            view_miss.visibility = View.GONE
                        } else {
                            lottieAnimationView.visibility = View.GONE
                            view_empyt!!.visibility = View.GONE
                            view_miss.visibility = View.GONE
                        }
                        // Registered only here, so onRefresh cannot fire before the first load has
                        // finished.
                        swipe.setOnRefreshListener(this@Fragment_one)
                        // arrayList22 gets a copy of the rows while the adapter keeps arrayList
                        // itself, so a later filter can replace the adapter's list without losing
                        // the full set.
                        arrayList22.clear()
                        arrayList22.addAll(arrayList)
                        Adapter?.setArrayList(arrayList)
                        Log.e("TAG", "onCreateView: " + arrayList.size)
                        recyclerView.adapter = Adapter
                    }
                }
            } catch (e: RuntimeException) {
            }
        })
    }

    /**
     * Plays the song when no action mode is open or nothing is selected; otherwise the tap toggles
     * the song's selection in the same way a long press does.
     */
    override fun onItemClick(music: Music, position: Int, arrayList: ArrayList<Music>, itemView: View) {
        if (array.isEmpty() || mActionMode == null) {
            // Reveals the bottom player sheet held in MainActivity2.view2 before playback starts.
            val music_pleayer = MainActivity2.view2.findViewById<View>(R.id.borrom_sheet_media_player)
            music_pleayer.visibility = View.VISIBLE
            // The service receives the position, the list shown at the time of the tap (possibly a
            // filtered one) and the song itself.
            val intent = Intent(activity, Music_Service::class.java)
            intent.putExtra("position", position)
            intent.putExtra("array", arrayList as Serializable)
            intent.putExtra("music", music as Parcelable)
            activity?.startService(intent)
            // A loaded interstitial is shown once while showInterstitial is set. Clearing both flags
            // stops further shows and loads.
            if (MainActivity2.mInterstitialAd != null && MainActivity2.mMainActivity2 != null && MainActivity.showInterstitial) {
                MainActivity2.mInterstitialAd?.show(MainActivity2.mMainActivity2!!)
                MainActivity.showInterstitial = false
                MainActivity.loadInterstitial = false
            } else if (MainActivity2.mInterstitialAd == null && MainActivity2.mMainActivity2 != null && MainActivity.loadInterstitial) {
                MainActivity.loadInterstitial = false
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(MainActivity2.mMainActivity2!!, "ca-app-pub-0000000000000000/0000000000", adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) { // Handle the error
                        Log.d("TAG", loadAdError.message)
                        MainActivity2.mInterstitialAd = null
                        // A failed load sets loadInterstitial again so the next tap retries.
                        MainActivity.loadInterstitial = true
                    }

                    // A freshly loaded ad is shown at once, and showInterstitial is cleared so the
                    // first branch will not show it again.
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d("TAG", "Ad was loaded.")
                        MainActivity2.mInterstitialAd = interstitialAd
                        if (MainActivity2.mInterstitialAd != null) {
                            MainActivity2.mInterstitialAd?.show(MainActivity2.mMainActivity2!!)
                        }
                        MainActivity.showInterstitial = false
                    }
                })
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
        } else {
            // check is the selection flag: 0 adds the song and highlights the row, 1 removes it
            // and paints the row white.
            if (music.check == 0) {
                array.add(music)
                music.check = 1
                // The title shows the Select text, two spaces and the count, e.g. three selected
                // songs end in "  3".
                mActionMode!!.title = getString(R.string.Select) + "  " + array.size
                mActionMode!!.invalidate()
                itemView.setBackgroundColor(activity!!.resources.getColor(R.color.colorprime_select))
            } else {
                array.remove(music)
                music.check = 0
                mActionMode!!.title = getString(R.string.Select) + "  " + array.size
                mActionMode!!.invalidate()
                itemView.setBackgroundColor(activity!!.resources.getColor(R.color.white))
                // Unselecting the last song finishes the mode, and onDestroyActionMode then clears
                // mActionMode so taps play again.
                if (array.isEmpty()) {
                    mActionMode!!.finish()
                }
            }
        }
    }

    /**
     * The first long press opens action mode with this song as the only selection; later long
     * presses toggle songs just as taps do while the mode is open.
     */
    override fun onItemLongClick(music: Music, position: Int, arrayList: ArrayList<Music>, itemView: View) {
        if (mActionMode == null) {
            mActionMode = activity?.startActionMode(mActionModeCallback)
            // Emptied here so songs left from an earlier selection are not carried into the new
            // one.
            array.clear()
            music.check = 1
            itemView.setBackgroundColor(activity!!.resources.getColor(R.color.colorprime_select))
            array.add(music)
            mActionMode?.title = getString(R.string.Select) + "  " + array.size
            mActionMode?.invalidate()
        } else if (music.check == 0) {
            array.add(music)
            music.check = 1
            mActionMode!!.title = getString(R.string.Select) + "  " + array.size
            mActionMode!!.invalidate()
            itemView.setBackgroundColor(activity!!.resources.getColor(R.color.colorprime_select))
        } else {
            array.remove(music)
            music.check = 0
            mActionMode!!.title = getString(R.string.Select) + "  " + array.size
            mActionMode!!.invalidate()
            itemView.setBackgroundColor(activity!!.resources.getColor(R.color.white))
            if (array.isEmpty()) {
                mActionMode!!.finish()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Every menu action and every exit hands arrayList22 back to the adapter, so a search filter
     * active during selection is dropped.
     */
    private val mActionModeCallback: ActionMode.Callback = object : ActionMode.Callback { // Called when the action mode is created; startActionMode() was called
        override fun onCreateActionMode(mode: ActionMode, menu: Menu?): Boolean {
            // Inflate a menu resource providing context menu items
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.contextual, menu)
            mActionMode = mode
            mode.invalidate()
            return true
        }

        // Called when the user selects a contextual menu item
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.add_love_menu -> {
                    try {
                        Adapter?.setArrayList(arrayList22)
                        // Each song gets its own disk task, and these run off the main thread, so
                        // mode.finish() below may run before the inserts complete.
                        for (music in array) {
                            AppExecutors.getInstance()?.diskIO()?.execute(Runnable {
                                // A song is skipped when getByTitle() already returns a row for its
                                // text_song, so repeats are not inserted twice.
                                if (Data_name.getInstance(activity!!)?.dao()?.getByTitle(music.text_song) != null) return@Runnable
                                Data_name.getInstance(activity!!)?.dao()?.insert(music)
                            })
                        }
                        mode.finish() // Action picked, so close the CAB
                        true
                    } catch (e: RuntimeException) {
                        Log.e("TAG", "onActionItemClicked: ")
                        true
                    }
                }
                R.id.add_playlist_menu -> {
                    try {
                        Adapter?.setArrayList(arrayList22)
                        // array[0] exists while the mode is open, because unselecting the last
                        // song finishes it; the whole selection goes with TYPE_ADD_ARRAY as the
                        // dialog's mode.
                        val dialog_playlist = Bottom_Dialog_playlist(array[0], array, TYPE_ADD_ARRAY)
                        dialog_playlist.show(fragmentManager!!, dialog_playlist.tag)
                        mode.finish() // Action picked, so close the CAB
                        true
                    } catch (e: RuntimeException) {
                        Log.e("TAG", "onActionItemClicked: ")
                        true
                    }
                }
                else -> false
            }
        }

        // Called when the user exits the action mode
        override fun onDestroyActionMode(mode: ActionMode?) {
            // With mActionMode null, onItemClick plays again whatever array still holds.
            mActionMode = null
            Adapter?.setArrayList(arrayList22)
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return true
        }
    }

    /**
     * Scans the running services for Music_Service's class name, returning true on the first match
     * and false if none matches.
     */
    private fun isServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if ("com.raldafen.mediaplayer.service.Music_Service" == service.service.className) {
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.home, menu)
        val item = menu.findItem(R.id.search_)
        val searchView = item.actionView as SearchView
        searchView.queryHint = getString(R.string.search)
        item.isVisible = true
        searchView.background = null
        searchView.setBackgroundColor(resources.getColor(R.color.white))
        val plus_mi = menu.findItem(R.id.plus)
        // The plus item is hidden here and again in onPrepareOptionsMenu, which runs on each menu
        // refresh.
        plus_mi.isVisible = false
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Filters on every keystroke; returning false from submit leaves the submit to the
            // SearchView's default handling.
            override fun onQueryTextChange(newText: String?): Boolean {
                filter(newText.toString())
                newText?.length
                return true
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the fragment ends any selection and empties array, so taps play again on return.
        if (mActionMode != null) {
            mActionMode!!.finish()
        }
        array.clear()
    }

    /**
     * Matches songs whose text_song contains the query, ignoring case in the default locale: "lo"
     * matches "Hello" and "LOVE". An empty query matches every song and restores the full list.
     */
    private fun filter(text: String) {
        val list = ArrayList<Music>()

// running a for loop to compare elements.
        for (item in arrayList22) {
// checking if the entered string matched with any item of our recycler view.
            if (item.text_song!!.lowercase(Locale.getDefault())
                            .contains(text.lowercase(Locale.getDefault()))) { // if the item is matched we are
// adding it to our filtered list.
                list.add(item)
            }
        }
        // While the empty-library view shows, the no-results panel is left as it is. Otherwise the
        // panel shows only when nothing matched, with the query after three spaces.
        if (Adapter != null && Adapter!!.getArray() != null) {
            if (view_empyt!!.visibility == View.VISIBLE) {
                view_empyt!!.visibility = View.VISIBLE
            } else if (list.isEmpty()) {
                view_miss.visibility = View.VISIBLE
                text_search.text = activity!!.getString(R.string.There_are_no_results) + "   " + text
            } else {
                view_miss.visibility = View.GONE
            }
        }
        Adapter!!.setArrayList(list)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item_plus = menu.findItem(R.id.plus)
        item_plus.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return true
    }

    /**
     * The spinner stops at once while array2 still runs in the background, and any open selection
     * is ended.
     */
    override fun onRefresh() {
        array2()
        swipe.isRefreshing = false
        if (mActionMode != null) {
            mActionMode!!.finish()
        }
    }

    /**
     * Same query as array(), but it leaves the loading animation alone.
     */
    fun array2() {
        // Does not register the refresh listener or attach the adapter; it only updates the
        // adapter that array() already attached.
        AppExecutors.getInstance()!!.diskIO()!!.execute(Runnable {
            val arrayList = ArrayList<Music>()
            try {
                var uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                }
                val projection = arrayOf(
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ARTIST)
                val cursor = activity!!.contentResolver.query(uri, projection, null, null, MediaStore.Audio.AudioColumns._ID + " DESC")!!
                dataName = Data_name.getInstance(activity!!)
                try {
                    while (cursor.moveToNext()) {
                        val artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST))
                        val titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)
                        val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)
                        val durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)
                        val duration = cursor.getInt(durationIndex)
                        val title = cursor.getString(titleIndex)
                        val song_id = cursor.getInt(idIndex)
                        val uri_audio = ContentUris.withAppendedId(uri, song_id.toLong())
                        // Resolves the path with the application context, where array() passes the
                        // activity.
                        val path_song = RealyPath.getRealPath(activity!!.applicationContext, uri_audio) ?: continue
                        val music = Music(title, duration, song_id, path_song, MainActivity.SONGS_PLAYER, 0, artist ?: "unknown")
                        arrayList.add(music)
                    }
                } finally {
                    // The list is handed to the UI even when reading the cursor fails part way
                    cursor.close()
                    AppExecutors.getInstance()!!.mainThread()!!.execute {
                        if (arrayList.isEmpty()) {
                            view_empyt!!.visibility = View.VISIBLE
                            view_miss.visibility = View.GONE
                        } else {
                            view_empyt!!.visibility = View.GONE
                            view_miss.visibility = View.GONE
                        }
                        arrayList22.clear()
                        arrayList22.addAll(arrayList)
                        Adapter?.setArrayList(arrayList)
                    }
                }
            } catch (e: RuntimeException) {
                // Unlike array(), a failure here is logged with its message.
                Log.e("TAG", "array2: " + e.message)
            }
        })
    }

    /**
     * Mode values handed to other classes: MUSIC_GALLARY to MusicAdepter in onCreateView and
     * TYPE_ADD_ARRAY to Bottom_Dialog_playlist for adding several songs at once.
     */
    companion object {
        var MUSIC_GALLARY = 0
        var TYPE_ADD_ONE = 1
        var TYPE_ADD_ARRAY = 2
        var MUSIC_DATABASE = 10
    }
}
