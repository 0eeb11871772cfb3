/*
 * Shows a full-width dialog that either renames an existing playlist or creates a new one in the
 * device's MediaStore, depending on whether TYPE equals Fragment_three.RENAME or
 * Fragment_three.ADD_PLAYLIST. onCreateView inflates the layout, sends OK and cancel taps to
 * onClick and fills in the text field. On OK with non-blank text, onClick calls Update or
 * addPlaylist. Each of these writes through the activity's ContentResolver and then changes the
 * shared array in place, after which the caller's adapter is told to refresh. For renaming,
 * Position must be a valid index into array.
 */
package com.raldafen.mediaplayer.Dialog

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Adapter.PlayList_Adpter
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.fragment.Fragment_three


/**
 * "Range" covers getColumnIndex results passed straight to the cursor getters, which would be -1
 * if a column were absent from the result.
 */
@SuppressLint("Recycle", "Range")
class MusicAlterDialog(
    var playlistAdpt: PlayList_Adpter?,
    var array:  ArrayList<Music> ,
    val TYPE: Int,
    val Position: Int
) : DialogFragment() , View.OnClickListener {
     var ok :TextView?=null
     var cancel:TextView?=null
     var editText:EditText ?=null
    var boolean =false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set in onCreate because setStyle only takes effect if it is called before
        // the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =  inflater.inflate(R.layout.dialoglayout, container, false)
        // The title feature has to be requested before content is attached. The window is then
        // made full width and wrap height, and the transparent background lets the layout's own
        // background show through.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setLayout( WindowManager.LayoutParams 
            .MATCH_PARENT, WindowManager.LayoutParams
            .WRAP_CONTENT )
         dialog?.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
        ok = view.findViewById(R.id.ok_playlist)
        cancel= view.findViewById(R.id.cancel_playlist)
        val textView = view.findViewById<TextView>(R.id.text_dialog)
        editText= view.findViewById(R.id.edit_title_playlist)
        ok!!.setOnClickListener(this)
        cancel!!.setOnClickListener(this)
        // Renaming pre-fills the field with the current name of the entry at Position, while
        // adding starts from an empty field.
        if (TYPE == Fragment_three.RENAME) {
            editText?.setText(array[Position].text_song)
            textView.text= getString(R.string.Edit_playlist)
        }else if (TYPE == Fragment_three.ADD_PLAYLIST) {
            textView.text= getText(R.string.Add_new_list)
            editText?.setText("")
        }

        return view
    }
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.cancel_playlist ->dismiss()
            R.id.ok_playlist  ->{
                // The trimmed text must be longer than zero characters. Input such as "   "
                // therefore does nothing, and the dialog stays open.
                if (editText?.text?.trim( )?.length!! >=0 && editText?.text?.trim()?.length!! >0 &&  editText !=null )
                    if (TYPE == Fragment_three.RENAME) {
                        Update(editText!! ,array[Position].id.toString() )
                        playlistAdpt!!.notifyDataSetChanged()
                        dismiss()
                    }else if (TYPE == Fragment_three.ADD_PLAYLIST) {
                        addPlaylist(editText!!)
                        playlistAdpt!!.notifyDataSetChanged()
                        // After the first playlist is added, Fragment_three's static imageView,
                        // textView and button are hidden, but only when imageView and textView are
                        // set.
                        if (Fragment_three.imageView !=null && Fragment_three.textView !=null){
                            Fragment_three.imageView!!
                                .visibility= View.GONE
                            Fragment_three.textView!!
                                .visibility = View.GONE
                            Fragment_three.button!!
                                .visibility = View.GONE
                        }
                          dismiss()
                    }
            }
        }
    }
    fun addPlaylist(editText: EditText) {

        val projection = arrayOf( BaseColumns._ID ,  MediaStore.Audio.PlaylistsColumns.NAME , MediaStore.MediaColumns.DATE_ADDED)
        val values = ContentValues()
        values.put( MediaStore.Audio.PlaylistsColumns.NAME,editText.text.toString())
        // DATE_ADDED is stored in seconds, so the milliseconds value is divided by 1000, for
        // example 1700000000123 becomes 1700000000.
        values.put( MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put( MediaStore.Files.FileColumns.DISPLAY_NAME, editText.text.toString())
        values.put(MediaStore.MediaColumns.TITLE ,editText.text.toString() )
        // Any NullPointerException in this block, such as from a detached activity or a null
        // insert result, is caught and ignored, so array is left unchanged.
        try {
            val Uri_playlist : Uri?
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                Uri_playlist= activity?.contentResolver?.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values)
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
                Uri_playlist= activity?.contentResolver?.insert(MediaStore.Audio.Playlists.getContentUri("external_primary"), values)
            }
            else {
         Uri_playlist = activity?.contentResolver?.insert(MediaStore.Audio.Playlists.getContentUri("external_primary"), values, null)
            }
            // The new row's URI is read back so that the stored id, date and name come from
            // MediaStore rather than from the typed text.
            val cursor = activity?.contentResolver!!.query(Uri_playlist!!,projection,null,null,null)
            // use closes the cursor even if reading fails, and each returned row is appended to
            // array.
            cursor.use {
                if (it != null && it.moveToFirst()) {
                    do {
                        val id = it.getInt(it.getColumnIndex(BaseColumns._ID))
                        val dateAdded = it.getInt(it.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED))
                        val playListName = it.getString(it.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME))
                        array.add(Music(playListName ,dateAdded , id , "" , MainActivity.SONGS_PLAYLIST,
                            0,""))

                    } while (it.moveToNext()) }
            }
        }catch (exception: NullPointerException){  }
    }
    fun Update(editText: EditText,playlistid :String) {
           val values = ContentValues()
           values.put( MediaStore.Audio.PlaylistsColumns.NAME, editText.text.toString())
           values.put(MediaStore.Files.FileColumns.DISPLAY_NAME , editText.text.toString())
           values.put(MediaStore.MediaColumns.TITLE , editText.text.toString())
           values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
           val Uri_playlist : Uri?
           if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
               Uri_playlist= MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
           } else{
               Uri_playlist= MediaStore.Audio.Playlists.getContentUri("external_primary")  }
           // The playlist id is appended to the collection URI, for example id "42" gives the
           // collection URI followed by /42.
           val Update= ContentUris.withAppendedId(Uri_playlist, playlistid.toLong())
           // On R and later the single-row URI is updated with no extras. Earlier versions update
           // the collection with an _ID selection, and any RuntimeException there is ignored.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
               activity?.contentResolver
               ?.update(Update,values,null)

           }else{
               try {
               activity?.contentResolver
                   ?.update(Uri_playlist,values, BaseColumns._ID + "=?" ,
                       arrayOf(playlistid)
                   ) }catch (exception: RuntimeException){
               }
            }
           // The entry at Position is replaced in memory with the new name, keeping its second
           // field and id. This happens regardless of whether the store update changed any rows.
           array[Position]= Music(editText.text.toString(),array[Position].duration,array[Position].id,
               "", MainActivity.SONGS_PLAYLIST,0,"")

    }

    /**
     * Nothing beyond the base behaviour is done here, because window sizing already happens in
     * onCreateView.
     */
    override fun onStart() {
        super.onStart()

         }
}
