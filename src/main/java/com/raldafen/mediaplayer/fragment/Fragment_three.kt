/*
 * Lists the device's audio playlists from MediaStore and lets the user add, rename, delete and
 * search them. Array() reads the playlists table on the calling thread and sets the empty-state
 * views. Array2() does the same read on the disk executor and posts the result to the main thread
 * for swipe-to-refresh. arrayList2 keeps the full list, and the adapter gets either that list or a
 * filtered copy of it. The list is reloaded when the view is created, on resume while
 * reloadPlaylists is set, on an observer update and on refresh.
 */
package com.raldafen.mediaplayer.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.raldafen.mediaplayer.Activitys.MainActivity.Companion.SONGS_PLAYLIST
import com.raldafen.mediaplayer.Activitys.MainActivity.Companion.showInterstitial
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.Activitys.MainActivity2.Companion.reloadPlaylists
import com.raldafen.mediaplayer.Activitys.MainActivity2.Companion.mInterstitialAd
import com.raldafen.mediaplayer.Activitys.MainActivity2.Companion.mMainActivity2
import com.raldafen.mediaplayer.Adapter.PlayList_Adpter
import com.raldafen.mediaplayer.DataFavoiurt.AppExecutors
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.Dialog.MusicAlterDialog
import com.raldafen.mediaplayer.Dialog.show_songs_dialog
import com.raldafen.mediaplayer.R

import java.util.Locale
import java.util.Observable
import java.util.Observer

/**
 * Acts as the adapter's click, popup-menu and menu-item listener, as an Observer whose update
 * rebuilds the list, and as the swipe layout's refresh listener.
 */
class Fragment_three : Fragment(), PlayList_Adpter.OnItemClickListener, PlayList_Adpter.Popmeny, Observer, PlayList_Adpter.menuItemClicklistiner,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Container for the "no results" message; only filterPlaylists makes it visible, and every
     * reload hides it again.
     */
    lateinit var view_miss:View
    /**
     * Holds the no-results string followed by the current query.
     */
    lateinit var text_search:TextView
    var recyclerView: RecyclerView? = null
    var playlistAdpter: PlayList_Adpter? = null
    var search: MenuItem? = null
    /**
     * Full playlist list read from MediaStore; search filters against it, and deletions remove
     * from it, so it stays the source that a cleared query goes back to.
     */
    var arrayList2 = ArrayList<Music>()

    @SuppressLint("NewApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        val view = inflater.inflate(R.layout.fragment_three, container, false)
        view_miss=view!!.findViewById(R.id.search_View)
        text_search=view.findViewById(R.id.text_search)
        recyclerView = view.findViewById(R.id.recyclerview_playlist_fragment)
        // These shared companion views are found before Array() runs, because Array() sets their
        // visibility and reads the lateinit view_miss, which throws if it is still unset.
        imageView = view.findViewById(R.id.image_empyt)
        textView = view.findViewById(R.id.text_empyt)
        swipe=view.findViewById(R.id.swipe_ref)

        // The adapter starts on an empty list and is switched to arrayList2 once the playlists
        // have been read.
        val arrayList = ArrayList<Music>()
        playlistAdpter =
            PlayList_Adpter(arrayList, this as PlayList_Adpter.OnItemClickListener, activity!!, this as PlayList_Adpter.Popmeny,
                (this as PlayList_Adpter.menuItemClicklistiner), true)
        arrayList2.clear()
        arrayList2.addAll(Array())
        playlistAdpter!!.setArray(arrayList2)
        recyclerView!!.setAdapter(playlistAdpter)
        swipe.setOnRefreshListener(this)

        button=view!!.findViewById(R.id.button_for_screen_firest)
        button!!.setOnClickListener {
            // Opens the dialog in ADD_PLAYLIST mode and hands it the adapter together with the
            // full list arrayList2.
            val dialog =
                MusicAlterDialog(playlistAdpter!!, arrayList2, ADD_PLAYLIST, 5455)
            dialog.show(fragmentManager!!, dialog.getTag())
        }
        // Without this call onCreateOptionsMenu would never run, so the search and plus items
        // would not appear.
        setHasOptionsMenu(true)
        return view
    }

    @SuppressLint("Range", "LongLogTag")
    fun Array(): ArrayList<Music> {
        val cursor: Cursor?
        val musicList1 = ArrayList<Music>()
        val projection =
            arrayOf(MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATE_ADDED)
        // Android Q and later use the primary external volume URI; older versions use
        // EXTERNAL_CONTENT_URI.
        cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity?.contentResolver?.query(
                MediaStore.Audio.Playlists.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                projection,
                null,
                null,
                null
            )
        } else {
            activity?.contentResolver?.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null)
        }
        if (cursor != null) {
            try {
                // moveToFirst returns false when there are no rows, so the do-while body never
                // runs on an empty table.
                if (cursor.moveToFirst()) {
                    do {
                        val id =
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID))

                        // getColumnIndexOrThrow throws IllegalArgumentException if NAME is
                        // missing, while getColumnIndex on the other columns returns -1 instead.
                        val name: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME))
                        val dateAdded: Int =
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED))

                        // Each row keeps only its name, date added and id, plus the SONGS_PLAYLIST
                        // marker; the other fields stay empty or zero.
                        musicList1.add(Music(name, dateAdded, id, "", SONGS_PLAYLIST, 0, ""))
                    } while (cursor.moveToNext())
                }
            } finally {
                // Runs in finally so the cursor is closed even when reading a row throws.
                cursor?.close()
            }

        }

        // An empty result shows the image, text and add button; a non-empty one hides them.
        // view_miss is hidden either way because a freshly read list has no search applied.
        if (musicList1.isEmpty()) {
            imageView?.visibility = View.VISIBLE
            textView?.visibility = View.VISIBLE
            button?.visibility = View.VISIBLE
            view_miss.visibility=View.GONE
        } else {
            imageView?.visibility = View.GONE
            textView?.visibility = View.GONE
            button?.visibility = View.GONE
            view_miss.visibility=View.GONE
        }

        return musicList1
    }

    override fun onItemClick(music: Music, position: Int, arrayList: ArrayList<Music>) {
        // The interstitial is shown only while showInterstitial is true, and the flag is then
        // cleared, so one click shows at most one ad; the songs dialog opens either way.
        if (mInterstitialAd != null && mMainActivity2 != null) {
            if (showInterstitial) {
                if (mInterstitialAd != null) {
                    mInterstitialAd!!.show(mMainActivity2 as Activity)
                }
                showInterstitial=false
            }
        }
        // Opens the songs dialog for the clicked playlist, using its MediaStore id, its position
        // and the list it came from.
        val f = show_songs_dialog(music.id, position, arrayList, music, SONGS_PLAYLIST)
        f.show(fragmentManager!!, f.TAG)
    }

    override fun menuItemClick(position: Int, arrayList: ArrayList<Music>) {

    }

    /**
     * The listener is set before the menu is inflated and shown. It returns true for every item,
     * so the popup treats every click as handled.
     */
    override fun Custom(music: Music, arrayList: ArrayList<Music>, position: Int, popupMenu: PopupMenu) {
        popupMenu.setOnMenuItemClickListener { item: MenuItem? ->
            when (item?.itemId) {
                R.id.Rename -> {
                    // notifyItemChanged runs as soon as show returns, not when the user confirms
                    // the new name.
                    val dialog = MusicAlterDialog(playlistAdpter, arrayList, RENAME, position)
                    dialog.show(fragmentManager!!, dialog.getTag())
                    if (playlistAdpter != null) {
                        playlistAdpter!!.notifyItemChanged(position)
                    }

                }

                R.id.delet -> {
                    // The playlist id is passed as a string, because deletePlaylist binds it as a
                    // selection argument.
                    AlertDelete(
                        music.id.toString(),
                        activity!!, music.text_song, arrayList, music, playlistAdpter!!
                    )
                    popupMenu.dismiss()
                }
            }
            true
        }
        popupMenu.inflate(R.menu.menu_more_playlist)
        popupMenu.show()
    }

    /**
     * Deletes the playlist row whose _ID matches, passing the id as a bound argument instead of
     * placing it in the SQL. It uses the same URI choice as Array(). Nothing is deleted if
     * activity is null.
     */
    private fun deletePlaylist(selectedplaylist: String, context: Context) {
        val selection = "${BaseColumns._ID}=?"
        val selectionArgs = arrayOf(selectedplaylist)
        val contentUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Audio.Playlists.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )
        } else {
            MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
        }
        activity?.contentResolver?.delete(contentUri, selection, selectionArgs)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    override fun onItemLongClick(view: View?, position: Int) {

    }

    /**
     * Re-reads the playlists on the calling thread and puts a new adapter around arrayList2. Any
     * search filter in effect is dropped, and the RecyclerView rebinds every row.
     */
    override fun update(o: Observable?, arg: Any?) {
        recyclerView = view?.findViewById(R.id.recyclerview_playlist_fragment)
        arrayList2.clear()
        arrayList2.addAll(Array())
        playlistAdpter = PlayList_Adpter(
            arrayList2, this as PlayList_Adpter.OnItemClickListener, activity!!, this as PlayList_Adpter.Popmeny,
            this as PlayList_Adpter.menuItemClicklistiner, true
        )
        playlistAdpter!!.notifyDataSetChanged()
        recyclerView!!.setAdapter(playlistAdpter)
        Log.e("TAG", "onActivityCreated: ")
    }

    override fun onResume() {
        super.onResume()
        // reloadPlaylists asks for a reload; it is cleared here so one request reloads only once.
        if (reloadPlaylists) {
            arrayList2.clear()
            arrayList2.addAll(Array())
            playlistAdpter!!.setArray(arrayList2)
            MainActivity2.reloadPlaylists = false
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates the home menu and shows its search and plus items. Each change to the query filters
     * the list at once; a submit returns true, so no other handler sees it.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.home, menu)
        search = menu.findItem(R.id.search_)
        val searchView = search!!.actionView as SearchView?
        searchView!!.queryHint = getString(R.string.search)
        search!!.isVisible = true
        val item = menu.findItem(R.id.plus)
        item.isVisible = true
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return true
            }

            override fun onQueryTextChange(s: String): Boolean {
                filterPlaylists(s)
                return true
            }
        })

    }

    /**
     * Only the plus item is handled, but true is returned for every item, so none is passed on to
     * other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.plus -> {
                val dialog =
                    MusicAlterDialog(playlistAdpter!!, arrayList2, ADD_PLAYLIST, 5455)
                dialog.show(fragmentManager!!, dialog.getTag())

            }
        }

        return true
    }

    /**
     * Case-insensitive substring match on text_song using the default locale. For example, the
     * query "Rock" matches "classic rock" and "ROCKET".
     */
    private fun filterPlaylists(text: String) {
        val filterdlist = java.util.ArrayList<Music>()
        for (item in arrayList2) {
            if (item.text_song.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) {
                filterdlist.add(item)
            }
        }
        // A visible add button means there are no playlists at all, so the empty-state stays and
        // no "no results" message is shown.
        if (button!!.visibility==View.VISIBLE) {
            imageView?.visibility = View.VISIBLE
            textView?.visibility = View.VISIBLE
            button?.visibility =View.VISIBLE
        } else {
            if (filterdlist.isEmpty()) {
                view_miss.visibility=View.VISIBLE
                // The message is the no-results string, three spaces and then the query.
                text_search.text=getString(R.string.There_are_no_results)+"   "+text
            } else {
                view_miss.visibility=View.GONE
            }
            imageView?.visibility = View.GONE
            textView?.visibility = View.GONE
            button?.visibility = View.GONE
        }

        // Only the adapter receives the filtered list; arrayList2 stays whole, so clearing the
        // query brings every playlist back, as the list that renames and deletes then change.
        playlistAdpter?.setArray(if (text.isEmpty()) arrayList2 else filterdlist)
    }
   /**
    * Array2 finishes on other threads, so the spinner is stopped right away and not when the new
    * list arrives.
    */
   override fun onRefresh() {
        Array2()
        swipe.isRefreshing=false
    }

    /**
     * path is the playlist id as a string. The row is deleted from MediaStore first, and then the
     * item is removed from the list the adapter shows and from the list that search filters.
     */
    fun AlertDelete(path: String, context: Context, name: String, arrayList: ArrayList<Music>, music: Music,playlistAdpter: PlayList_Adpter) {
        // The positive button deletes from MediaStore and then from both lists. When a search is
        // active these are different objects; otherwise arrayList2 may be the same list, and the
        // second remove then finds nothing to remove.
        var alertDialog = android.app.AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.Delete))
            .setMessage(name)
            .setPositiveButton(context.getString(R.string.ok),
                DialogInterface.OnClickListener { di, i ->
                    deletePlaylist(path, context)
                    arrayList.remove(music)
                    arrayList2.remove(music)
                    Toast.makeText(activity!!,getString(R.string.Has_been_removed),Toast.LENGTH_SHORT).show()
                    // Checks the list that was passed in, so under a filter it reflects only the
                    // matching playlists that are left.
                    if (arrayList.isEmpty()) {
                        imageView?.visibility = View.VISIBLE
                       textView?.visibility = View.VISIBLE
                       button?.visibility = View.VISIBLE
                        view_miss.visibility=View.GONE
                        playlistAdpter.notifyDataSetChanged()
                    } else {
                        imageView?.visibility = View.GONE
                        textView?.visibility = View.GONE
                        button?.visibility = View.GONE
                        view_miss.visibility=View.GONE
                        playlistAdpter.notifyDataSetChanged()
                    }
                })
            .setNegativeButton(context.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
        alertDialog.create()
        alertDialog.show()
    }

    override fun onPause() {
        super.onPause()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun Array2() {

        try {
            val cursor: Cursor?
            val musicList1 = ArrayList<Music>()
            val projection =
                arrayOf(MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATE_ADDED)
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity?.contentResolver?.query(
                    MediaStore.Audio.Playlists.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    projection,
                    null,
                    null,
                    null
                )
            } else {
                activity?.contentResolver?.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null)
            }
            if (cursor != null) {
                // Copied to a non-null val so the background Runnable can capture the cursor.
                val c = cursor!!
                // Read the playlists on the disk thread, then update the views on the main thread
                AppExecutors.getInstance()!!.diskIO().execute(Runnable {
                    try {
                        if (c.moveToFirst()) {
                            do {
                                val id =
                                    c.getInt(c.getColumnIndex(MediaStore.Audio.Playlists._ID))

                                val name: String = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME))
                                val dateAdded: Int =
                                    c.getInt(c.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED))

                                musicList1.add(Music(name, dateAdded, id, "", SONGS_PLAYLIST, 0, ""))
                            } while (c.moveToNext())
                        }
                    } finally {
                        c?.close()
                        // Posted from finally so the views are updated even if reading stops
                        // partway; musicList1 then holds the rows read so far. The views may only
                        // be touched on the main thread.
                        AppExecutors.getInstance()!!.mainThread().execute {
                            if (musicList1.isEmpty()) {
                                imageView?.visibility = View.VISIBLE
                                textView?.visibility = View.VISIBLE
                                button?.visibility = View.VISIBLE
                                view_miss.visibility=View.GONE
                            } else {
                                imageView?.visibility = View.GONE
                                textView?.visibility = View.GONE
                                button?.visibility = View.GONE
                                view_miss.visibility=View.GONE
                            }
                            // arrayList2 is refilled in place, so other code that holds a
                            // reference to it sees the new contents.
                            arrayList2.clear()
                            arrayList2.addAll(musicList1)
                            playlistAdpter!!.setArray(arrayList2)
                        }
                    }
                })
            }
        }catch (m:RuntimeException){

        }

    }

    /**
     * Companion fields are shared by every instance and outlive the view; each onCreateView
     * assigns them again.
     */
    companion object {
        /**
         * lateinit, so reading it before onCreateView has run throws.
         */
        lateinit var swipe:SwipeRefreshLayout
        var imageView: ImageView? = null
        var textView: TextView? = null
        var button: MaterialButton? = null
        /**
         * RENAME and ADD_PLAYLIST are the mode values handed to MusicAlterDialog; they are vars,
         * so any code can change them.
         */
        var RENAME = 1

        var ADD_PLAYLIST = 2
    }
}
