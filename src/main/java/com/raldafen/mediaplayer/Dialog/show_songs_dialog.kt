/*
 * Shows a bottom-sheet list of songs in one of two modes, chosen by Type: the members of a
 * MediaStore playlist, or an in-memory queue passed in with the index of the current track. In
 * playlist mode onCreateView queries the playlist members, and Query copies each row into
 * arrayList2 before building the adapter over that list. In queue mode the adapter wraps arrayList
 * directly. Both modes attach an ItemTouchHelper, and the adapter starts drags on it through
 * requestDrag. Tapping a row sends a position, list and song to Music_Service and closes the
 * sheet, while delete requests remove a member row from MediaStore and from arrayList2.
 */
package com.raldafen.mediaplayer.Dialog

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.Adapter.ItemMoveCallback
import com.raldafen.mediaplayer.Adapter.ListSongsAdpter
import com.raldafen.mediaplayer.Adapter.StartDragListener
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.service.Music_Service

import java.util.ArrayList

class show_songs_dialog(
    var playlistId: Int,
    var Postion: Int,
    var arrayList: ArrayList<Music>,
    var music: Music,
    var Type: Int
) : BottomSheetDialogFragment(), ListSongsAdpter.OnItemClickListener, View.OnClickListener, StartDragListener, ListSongsAdpter.Delete {

    /**
     * Rows copied from the playlist cursor; it is filled only in playlist mode, and it is the list
     * the playlist adapter is given and that deletePlaylistTracks edits.
     */
    private var arrayList2: ArrayList<Music> = ArrayList()
    /**
     * Set only by Query, so in queue mode it stays null and the notify call after a delete does
     * nothing.
     */
    var listSongsAdpter: ListSongsAdpter? = null
    var empyt: TextView? = null
    var TAG: String = "show_songs_dialog"
    /**
     * Replaced each time an adapter is built; requestDrag needs it set before any drag can start.
     */
    var touchHelper: ItemTouchHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.songs, container, false)
        val recyclerView:RecyclerView = view.findViewById(R.id.songs_list)
        val text_songs_list = view.findViewById<TextView>(R.id.name_list_songs)
        val cancel_songs_list: ImageView = view.findViewById(R.id.cancel_lsit)
        empyt = view.findViewById<TextView>(R.id.empyt)
        cancel_songs_list.setOnClickListener(this)
        // A Type matching neither constant leaves the list with no adapter and only the title
        // views set.
        if (Type == MainActivity.SONGS_PLAYLIST) {
            text_songs_list.text = music.text_song

            // Columns that Query reads back by name; Query finds each column with
            // getColumnIndexOrThrow, so a name it reads must stay in this array.
            val projection = arrayOf(
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.DURATION,
                MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members._ID,
                MediaStore.Audio.Playlists.Members.DATA,
                MediaStore.Audio.Playlists.Members.ARTIST
            )
            // The members URI is built from playlistId on the volume that fits the SDK level;
            // deletePlaylistTracks makes the same split written as >= Q.
            val audioCursor : Cursor? = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                activity?.contentResolver?.query(MediaStore.Audio.Playlists.Members.getContentUri("external",playlistId.toLong()),projection, null, null, null)
            } else {
                // Android 10 (Q) and above use the primary external volume
                activity?.contentResolver?.query(MediaStore.Audio.Playlists.Members.getContentUri("external_primary",playlistId.toLong()),projection, null, null, null)
            }
            // Query closes the cursor itself once all rows are copied.
            Query(audioCursor!!,recyclerView)
        } else if (Type == MainActivity.SONGS_PLAYER) {

            val adapter = ListSongsAdpter(arrayList, this, this@show_songs_dialog, this@show_songs_dialog, activity!!, MainActivity.SONGS_PLAYER)
            // Marks the playing song by its data path and index; Postion must be a valid index
            // into arrayList.
            adapter.setMusicNow(arrayList[Postion].data)
            adapter.setposition(Postion)
            val callback: ItemTouchHelper.Callback = ItemMoveCallback(adapter)
            touchHelper = ItemTouchHelper(callback)
            touchHelper?.attachToRecyclerView(recyclerView)
            // The empty-state text and the list are toggled so exactly one of them is visible.
            if (arrayList.isEmpty()) {
                empyt?.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                empyt?.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }



            recyclerView.adapter = adapter
        }
        return view
    }

    fun Query(audioCursor: Cursor,recyclerView: RecyclerView){

        // On a fresh cursor moveToNext lands on the first row, so the do/while visits each row
        // once; with zero rows only the log line runs.
        if (audioCursor.moveToNext()) {
            do {

                val audioTitle = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TITLE)
                val id_audio = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID)
                val audioData = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA)
                val durationIndex = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DURATION)
                val artistIndex = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST)

                val ARTIST = audioCursor.getString(artistIndex)
                val duration = audioCursor.getInt(durationIndex)
                val title = audioCursor.getString(audioTitle)
                val id = audioCursor.getInt(id_audio)
                val data = audioCursor.getString(audioData)

                // A null artist is stored as "unknown". For example, a row with title "A",
                // duration 180000 and a null ARTIST becomes Music("A", 180000, id, data,
                // SONGS_PLAYLIST, 0, "unknown").
                if (ARTIST != null) {
                    arrayList2!!.add(Music(title, duration, id, data, MainActivity.SONGS_PLAYLIST, 0,ARTIST))
                }else{
                    arrayList2!!.add(Music(title,duration,id,data,MainActivity.SONGS_PLAYLIST,0,"unknown"))
                }
            } while (audioCursor.moveToNext())
        } else {
            Log.e(TAG, "Query: no found", )
        }
        audioCursor.close()
        // Built after the loop, so the adapter starts with every copied row; it is handed
        // arrayList2, the same list that later deletes remove from.
        listSongsAdpter = ListSongsAdpter(arrayList2, this, this@show_songs_dialog, this@show_songs_dialog, activity!!, MainActivity.SONGS_PLAYLIST)
        val callback: ItemTouchHelper.Callback = ItemMoveCallback(listSongsAdpter!!)
        touchHelper = ItemTouchHelper(callback)
        touchHelper?.attachToRecyclerView(recyclerView)

        
        recyclerView.adapter = listSongsAdpter
        // empty list
        if (arrayList2.isEmpty()) {
            empyt?.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            empyt?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the list and position the adapter passes in, not this dialog's fields, and shows the
     * bottom player sheet in MainActivity2's view before the service starts.
     */
    override fun onItemClick(music: Music, position: Int, arrayList: ArrayList<Music>) {
        MainActivity2.view2.findViewById<View>(R.id.borrom_sheet_media_player).visibility = View.VISIBLE
        val i = Intent(MainActivity2.context_view, Music_Service::class.java)
        i.putExtra("position", position)
        i.putExtra("array", arrayList)
        i.putExtra("music", music as Parcelable)
        activity?.startService(i)
        dismiss()
    }

    /**
     * A long press sends the rows the dialog shows: a playlist's songs, or the queue.
     */
    override fun onItemLongClick(v: View, position: Int) {
        MainActivity2.view2.findViewById<View>(R.id.borrom_sheet_media_player).visibility = View.VISIBLE
        val i = Intent(MainActivity2.context_view, Music_Service::class.java)
        // The position indexes whichever list is picked here, so it must be in range for that
        // list.
        val rows = if (Type == MainActivity.SONGS_PLAYLIST) arrayList2 else arrayList
        i.putExtra("position", position)
        i.putExtra("array", rows)
        i.putExtra("music", rows[position] as Parcelable)
        activity?.startService(i)
        dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel_lsit -> {
                dismiss()
            }
        }
    }

    /**
     * The adapter calls this to begin dragging a row; the holder must be non-null.
     */
    override fun requestDrag(viewHolder: RecyclerView.ViewHolder?) {
        touchHelper?.startDrag(viewHolder!!)
    }

    /**
     * The height in pixels of the whole display, taken from system resources rather than from this
     * dialog's window.
     */
    fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

     /**
      * Deletes the member rows whose _ID equals audioId from the members of playlistId, then drops
      * music from arrayList2 and redraws the list. It returns the count of deleted rows, which
      * stays 0 if the delete call throws.
      */
     fun deletePlaylistTracks(context: Context, playlistId: Int, audioId: Long,music: Music): Int {
    val contentResolver = context.contentResolver
    var rowsDeleted = 0
    try {

        val uri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            MediaStore.Audio.Playlists.Members.getContentUri("external_primary", playlistId.toLong())
        } else {
            MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId.toLong())
        }
          rowsDeleted = contentResolver.delete(uri, "${MediaStore.Audio.Playlists.Members._ID}=?", arrayOf(audioId.toString()))
        // Removal goes by Music equality; if no element is equal to music, the list is left
        // unchanged.
        arrayList2.remove(music)
        listSongsAdpter?.notifyDataSetChanged()
        Log.d("TAG", "tracks deleted=$rowsDeleted")

    } catch (e: Exception) {
        e.printStackTrace()
    }
    return rowsDeleted
    }

    /**
     * Forwards the row's position and song to deletePlaylistTracks with this dialog's playlistId;
     * the fragment must be attached to an activity.
     */
    override fun DeleteClick(position: Int, music: Music) {
        deletePlaylistTracks(activity!!, playlistId,position.toLong(),music)
    }

}
