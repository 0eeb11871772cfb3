/*
 * A bottom sheet that lists the device's MediaStore audio playlists and adds either one track or a
 * list of tracks to the playlist the user taps; each row's popup menu can also delete or rename
 * that playlist. onCreateView fills the adapter from playlists(), and the adapter calls back into
 * onItemClick and Custom because the sheet registers itself as those listeners. The type value
 * picks the mode: TYPE_ADD_ONE adds only song and shows its title as the heading, while any other
 * value adds every entry of songs, which must then be non-null. A tap on a row inserts the members
 * and dismisses the sheet.
 */
package com.raldafen.mediaplayer.Dialog

import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Adapter.PlayList_Adpter
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.fragment.Fragment_one
import com.raldafen.mediaplayer.fragment.Fragment_three

class Bottom_Dialog_playlist(
    var song: Music,
    var songs: java.util.ArrayList<Music>?,
    var type: Int
) : BottomSheetDialogFragment(), PlayList_Adpter.OnItemClickListener, PlayList_Adpter.Popmeny,
    View.OnClickListener, PlayList_Adpter.menuItemClicklistiner {
    /**
     * Kept as a field so the popup menu handlers can refresh the rows after a delete or rename.
     */
    var playlistAdpter: PlayList_Adpter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val v: View =inflater.inflate(R.layout.bottom_diagol_playlist, container, false)
        val rv = v.findViewById<RecyclerView>(R.id.play_list_bottom_dialog_Recyclerview)
        val name_list_songs = v.findViewById<TextView>(R.id.name_list_songs)
        val emty = v.findViewById<TextView>(R.id.empyt)
        if (type== Fragment_one.TYPE_ADD_ONE)
        {
            name_list_songs.text = song.text_song
        }else
        {
            name_list_songs.text = getString(R.string.Add_to_playlists)
        }
        // The cancel button closes the dialog
        v.findViewById<ImageView>(R.id.cancel_lsit).setOnClickListener(this)


        // activity!! throws if the fragment is not attached when the view is built.
        playlistAdpter =
            PlayList_Adpter(playlists(), this, activity!!, this, this, false)
        rv.adapter = playlistAdpter

        // The empty label is set from a second, separate query, not from the list handed to the
        // adapter.
        if (playlists().isEmpty())
        {
            emty.visibility = View.VISIBLE
        }else
        {
            emty.visibility = View.GONE
        }

        return v
    }
    fun playlists(): ArrayList<Music> {
        //Get All PlayListName and id
        val arrayList = java.util.ArrayList<Music>()
        val projection = arrayOf(MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATE_MODIFIED)
        var c: Cursor? =null
        // On Q and later the primary external volume is named explicitly; older versions use the
        // legacy external URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity?.let {
                it.contentResolver.query(
                    MediaStore.Audio.Playlists.getContentUri("external_primary"), projection, null, null, null)
            }?.also { c = it }
        } else {
            activity?.let {
                it.contentResolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null,
                    null )
            }?.also { c = it }
        }

        // c stays null when there is no activity or the query returns null; use() accepts a null
        // cursor, the loop is skipped and an empty list is returned.
        c.use { cursor ->
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val id =
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID))
                        val artist = cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Playlists.NAME
                            )
                        )
                        val plyTime = cursor.getInt(
                            cursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Playlists.DATE_MODIFIED
                            )
                        )
                        Log.e("TAG", "onCreateView: $artist")
                        // Each playlist becomes a Music row holding its name, modified time and
                        // id, marked as SONGS_PLAYLIST so the adapter can treat it as a playlist.
                        arrayList.add(Music(artist, plyTime, id, "", MainActivity.SONGS_PLAYLIST, 0, ""))
                    } while (cursor.moveToNext())
                }
            }
        }
        return arrayList
    }
    /**
     * Here music is the tapped playlist row, so music.id is the playlist id that receives the
     * tracks.
     */
    override fun onItemClick(music: Music, position: Int, arrayList: java.util.ArrayList<Music>) {
        if (type == Fragment_one.TYPE_ADD_ONE)
        {
            addTracksToPlaylist(music.id.toLong(), song.id,activity!!)
            dismiss()
            Toast.makeText(activity, activity!!.getString(R.string.Added_succ), Toast.LENGTH_SHORT).show();

        }else
        {
            // songs!! throws if the sheet was opened in multi-track mode without a list; each
            // track is a separate insert, and a failed insert is only logged, so the loop goes on.
            for(song in songs!!)
            {
                addTracksToPlaylist(music.id.toLong(), song.id,activity!!)
            }
            dismiss()
            Toast.makeText(activity, activity!!.getString(R.string.Added_succ), Toast.LENGTH_SHORT).show();
        }
    }

    override fun onItemLongClick(view: View?, position: Int) {
    }

    override fun Custom(
        music: Music,
        arrayList: java.util.ArrayList<Music>,
        position: Int,
        popMenu: PopupMenu
    ) {
        popMenu.setOnMenuItemClickListener (object : PopupMenu.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                when(item?.itemId) {
                    // The playlist is removed from MediaStore first, then from the adapter's list,
                    // so the row vanishes only after the delete call.
                    R.id.delet -> {
                        deletePlaylist(music.id.toString(), activity!!)
                        arrayList.remove(music)
                        playlistAdpter?.notifyDataSetChanged()
                        Toast.makeText(activity!!,
                            getString(R.string.Has_been_removed), Toast.LENGTH_SHORT).show()
                        popMenu.dismiss()
                    }
                    R.id.Rename -> {
                        // Renaming is handed to MusicAlterDialog, which gets the same adapter and
                        // list so it can update the row itself.
                        val alter = MusicAlterDialog (playlistAdpter, arrayList, Fragment_three.RENAME, position)
                        alter.show(fragmentManager!!, alter.tag)
                        playlistAdpter?.notifyItemChanged(position)
                    }
                }
                // Returning true marks every menu click as handled, including ids that match
                // neither branch.
                return true
            }
        })
        // The listener is attached before the menu is inflated and shown, so the first click is
        // already handled.
        popMenu.inflate(R.menu.menu_more_playlist)
        popMenu.show()
    }
    /**
     * Builds the members URI of playlist id, sets AUDIO_ID to song_id and a play order, then
     * inserts one member row.
     */
    fun addTracksToPlaylist(id: Long, song_id: Int, context: Context) {
        try {
            val values = ContentValues()
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song_id)
            val uri : Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Audio.Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY,
                    id)
            } else{
                MediaStore.Audio.Playlists.Members.getContentUri("external", id)
            }
            // Example: if the playlist already has 3 members the count query returns 3, so the new
            // track gets play order 3; a null cursor gives order 0.
            val resolver = context.contentResolver
            // Each added track is ordered after the members the playlist already holds.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                resolver.query(uri, arrayOf(MediaStore.Audio.Playlists.Members.AUDIO_ID), null, null, null)?.use { it.count } ?: 0)
            Log.e("TAG", "addTracksToPlaylist: $uri")
            // From R on, the insert overload that takes an extras Bundle is used, here with no
            // extras.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
            {
                resolver.insert(uri, values, null)
            }else
            {
                resolver.insert(uri, values)
            }
        } catch (e: RuntimeException) {
            Log.e("TAG", "addTracksToPlaylist: Error "+e.message )
        }
    }

    /**
     * Deletes the playlist whose _ID equals the given id string; the id is passed as a selection
     * argument, not joined into the selection text.
     */
    private fun deletePlaylist(selectedplaylist: String, context: Context) {
        var selection : String = MediaStore.Audio.Playlists._ID + "=?"
        var selectionArgs :Array<String> = arrayOf(selectedplaylist)
        var uri : Uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Playlists.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
        // The resolver comes from the fragment's activity, so nothing is deleted if the fragment
        // is detached.
        activity?.contentResolver?.delete(uri, selection, selectionArgs)
    }

    override fun menuItemClick(position: Int, arrayList: java.util.ArrayList<Music>) {
    }




    /**
     * Only the cancel button registers this listener, so every click here closes the sheet.
     */
    override fun onClick(v: View?) {
        dismiss()
    }

    /**
     * Reads the full display height in pixels from system resources, not the height of this
     * sheet's window.
     */
    fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

}
