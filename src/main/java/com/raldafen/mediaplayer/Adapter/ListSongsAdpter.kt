/*
 * Backs a RecyclerView of songs whose rows show a title, a formatted duration, a drag handle and,
 * depending on the list type, either a remove button or a playing animation. Rows are bound from
 * songs. Touching the handle asks the StartDragListener to start a drag, and the ItemMoveCallback
 * contract methods then reorder songs and pass the playing song's index to Music_Service. A query
 * goes through the Filter, which refills songs in place from the musics copy. In a non-playlist
 * list, setMusicNow must be called before rows are bound, since binding reads that path.
 */
package com.raldafen.mediaplayer.Adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Convert_to.CONVERT
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.service.Music_Service

import java.util.Collections
import java.util.Locale

import kotlin.properties.Delegates

/**
 * songs is kept by reference, so dragging and filtering change the caller's list as well.
 */
class ListSongsAdpter(songs: ArrayList<Music>, listener: OnItemClickListener, startDragListener: StartDragListener, delete: Delete, context: Context, type: Int) : RecyclerView.Adapter<ListSongsAdpter.ListViewHolder>(), ItemMoveCallback.ItemTouchHelperContract, Filterable {
    var songs: ArrayList<Music>
    var listener: OnItemClickListener
    var startDragListener: StartDragListener
    var Delet: Delete
    var context: Context
    var Type: Int
    var musics: ArrayList<Music>
    /**
     * Index of the playing song in songs. Reading it before setposition throws
     * IllegalStateException, which onRowMoved catches.
     */
    var position by Delegates.notNull<Int>()
    /**
     * Path of the playing song. Reading it before setMusicNow throws, so binding a non-playlist
     * row needs it set first.
     */
    lateinit var srcMusic: String
    var boos = true
    /**
     * True while a non-empty query is applied, which keeps performFiltering from overwriting
     * musics with the already filtered songs.
     */
    var filtered = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.show_songs, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // Playlist rows offer removal and never animate. Other rows animate only when their data
        // path equals the current path.
        if (Type == MainActivity.SONGS_PLAYLIST) {
            holder.cancel.visibility = View.VISIBLE
            holder.animationView.visibility = View.GONE
        } else {
            holder.cancel.visibility = View.GONE
            if (getMusicNow() == songs[position].data) {
                holder.animationView.visibility = View.VISIBLE
                if (Music_Service.isPlaying) holder.animationView.playAnimation() else holder.animationView.pauseAnimation()
            } else {
                holder.animationView.visibility = View.GONE
            }
        }
        // Returning false leaves the touch unconsumed, so ACTION_DOWN only starts the drag and the
        // view still gets the event.
        holder.move.setOnTouchListener { view: View?, motionEvent: MotionEvent ->
            if (MotionEvent.ACTION_DOWN == motionEvent.action) {
                startDragListener.requestDrag(holder)
            }
            false
        }
        holder.method(songs[position])
    }

    override fun getItemCount(): Int {
        return songs.size
    }

    /**
     * Adjacent swaps carry the dragged item to toPosition and shift the rows between by one. For
     * example, moving 1 to 3 swaps (1,2) and then (2,3), so the old rows 2 and 3 end at 1 and 2.
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition..<toPosition) {
                Collections.swap(songs, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(songs, i, i - 1)
            }
        }
        // Keep the service's index of the playing song in step with the moved rows
        try {
            Log.e("TAG", "onRowMoved: " + position + "  + " + fromPosition + "  +  " + toPosition)
            if (position == toPosition) boos = true
            // After the swaps, songs[toPosition] holds the dragged item, so a playing row that was
            // dragged keeps its index at toPosition.
            // A row at the stored index that holds another song moves like any other row.
            if (position == fromPosition && (songs[fromPosition].data == srcMusic || songs[toPosition].data == srcMusic)) {
                position = toPosition
                Music_Service.songs(toPosition)
                notifyItemMoved(fromPosition, toPosition)
                Log.e("TAG", "onRowMovesss    " + fromPosition + "  +  " + toPosition)
            } else if (position == toPosition) {
                position = fromPosition
                Music_Service.songs(fromPosition)
                notifyItemMoved(fromPosition, toPosition)
                Log.e("TAG", "onRowMovesss    " + fromPosition + "  +  " + toPosition)
            } else {
                // A move that neither starts nor ends at the stored index leaves that index as it
                // was, and the service is given it again.
                Music_Service.songs(getposition())
                notifyItemMoved(fromPosition, toPosition)
            }
        } catch (e: RuntimeException) {
            Music_Service.songs(toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    override fun onRowSelected(myViewHolder: ListViewHolder?) {
        // The highlight marks the row being dragged until onRowClear resets it to white. The !!
        // throws if the holder is null.
        myViewHolder!!.itemView.setBackgroundColor(context.resources.getColor(R.color.colorprime_select))
    }

    override fun onRowClear(myViewHolder: ListViewHolder?) {
        myViewHolder!!.itemView.setBackgroundColor(context.resources.getColor(R.color.white))
    }

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text_sone: TextView
        var time: TextView
        var animationView: LottieAnimationView
        var cancel: ImageView
        var move: ImageView
        fun method(music: Music) {
            text_sone.text = music.text_song
            val time = CONVERT.getTimeString(music.duration)
            // The remove button reports the bound song itself, so it doesn't depend on the row's
            // current index.
            cancel.setOnClickListener { view: View? -> Delet.DeleteClick(music.id, music) }
            this.time.text = time
            // adapterPosition is read at click time, and songs is the current list, filtered if a
            // query is applied.
            itemView.setOnClickListener { view: View? -> listener.onItemClick(music, adapterPosition, songs) }
        }

        init {
            text_sone = itemView.findViewById(R.id.title_songs_list)
            time = itemView.findViewById(R.id.time_songs_list)
            cancel = itemView.findViewById(R.id.cancel_of_list_songs)
            move = itemView.findViewById(R.id.move_list)
            animationView = itemView.findViewById(R.id.RunMusic)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(music: Music, position: Int, arrayList: ArrayList<Music>)
        fun onItemLongClick(view: View, position: Int)
    }

    interface Delete {
        fun DeleteClick(position: Int, music: Music)
    }

    override fun getFilter(): Filter {
        return exampleFilter
    }

    private val exampleFilter: Filter = object : Filter() {
        // Matching is a case-insensitive substring test on the title in the default locale. For
        // example, the query " Love " becomes "love" and keeps "Lovely Day". A null or empty query
        // returns all of musics.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterMusic = java.util.ArrayList<Music>()
            // While no query is applied, songs is the whole list, with its deletions and new order.
            if (!filtered) musics = java.util.ArrayList(songs)
            if (constraint == null || constraint.length == 0) filterMusic.addAll(musics) else {
                val filterPattern = constraint.toString().lowercase(Locale.getDefault()).trim { it <= ' ' }
                for (music in musics) {
                    if (music.text_song.lowercase(Locale.getDefault()).contains(filterPattern)) filterMusic.add(music)
                }
            }
            val results = FilterResults()
            results.values = filterMusic
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // songs is cleared and refilled rather than replaced, so the list shared with the
            // caller shows the result.
            songs.clear()
            songs.addAll(results.values as java.util.ArrayList<Music>)
            // Clearing the query resets this, so the next filtering copies songs, including any
            // reordering done meanwhile.
            filtered = !constraint.isNullOrEmpty()
            notifyDataSetChanged()
        }
    }

    /**
     * Needs to be set again whenever the playing song changes, because onBindViewHolder and
     * onRowMoved compare rows against it.
     */
    fun setMusicNow(srcMusic: String) {
        this.srcMusic = srcMusic
    }

    fun getMusicNow(): String {
        return srcMusic
    }

    /**
     * Stores the playing song's index in songs, which onRowMoved updates as rows are dragged.
     */
    fun setposition(position: Int) {
        this.position = position
    }

    fun getposition(): Int {
        return position
    }

    init {
        this.songs = songs
        this.listener = listener
        this.startDragListener = startDragListener
        Delet = delete
        this.context = context
        Type = type
        // Filtering searches this copy, taken again from songs whenever no query is applied.
        musics = java.util.ArrayList(songs)
    }
}
