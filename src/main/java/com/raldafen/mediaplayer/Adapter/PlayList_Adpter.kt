/*
 * Shows a list of Music items in a RecyclerView, one row per item with its title and a date made
 * from its duration, and lets the list be narrowed by title text. Songs is the displayed list and
 * musics is a copy used as the filter source. setArray replaces both lists, while the filter
 * rewrites Songs in place from musics. Row taps, the optional overflow popup and a per-bind menu
 * callback go to listener objects supplied by the caller. The menu flag decides whether each row's
 * overflow icon is wired up or hidden.
 */
package com.raldafen.mediaplayer.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.icu.util.Calendar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class PlayList_Adpter(
    private var Songs: ArrayList<Music>,
    private var listener: OnItemClickListener,
    var context: Context,
    var popmeny: Popmeny?,
    var menuItemClick: menuItemClicklistiner,
    var menu: Boolean
) :
    RecyclerView.Adapter<PlayList_Adpter.PlaylistViewHolder>(), Filterable {
    /**
     * Set to the adapter position of the most recently bound row and read through the position
     * property.
     */
    var position2: Int? = null
    /**
     * Snapshot copied from the starting list and from each list passed to setArray. Filtering
     * always searches this copy.
     */
    var musics: ArrayList<Music> = ArrayList(Songs)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.model_playlist, parent, false)
        return PlaylistViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val muisc: Music = Songs[position]
        holder.bindItems(muisc, position)
        // Holders are recycled, so the margin is set on both branches: the last row gets a
        // 375-pixel bottom gap, and a reused holder loses it again.
        if (position == Songs.size - 1) {
            // last
            holder.relativeParams!!.setMargins(0, 0, 0, 375)
        } else {
            holder.relativeParams!!.setMargins(0, 0, 0, 0)
        }
    }

    override fun getItemCount(): Int {
        return Songs.size
    }

    /**
     * Keeps the given list itself as Songs and makes a separate copy for filtering, so later
     * filtering changes the contents of the caller's list.
     */
    fun setArray(Songs: ArrayList<Music>) {
        this.Songs = Songs
        musics = ArrayList(Songs)
        this.notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return exampleFilter
    }

    private val exampleFilter: Filter = object : Filter() {
        // Android's Filter runs this on a worker thread. The text is lowercased with the default
        // locale and trimmed of characters up to space, so " Rock" matches a title like "Soft
        // rock".
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filteredList: MutableList<Music> = java.util.ArrayList()
            if (constraint == null || constraint.length == 0) {
                filteredList.addAll(musics)
            } else {
                val filterPattern =
                    constraint.toString().lowercase(Locale.getDefault()).trim { it <= ' ' }
                for (item in musics) {
                    if (item.text_song!!.lowercase(Locale.getDefault()).contains(filterPattern)) {
                        filteredList.add(item)
                    }
                }
            }
            val results = FilterResults()
            results.values = filteredList
            return results
        }

        // Runs on the main thread. It empties Songs in place and refills it with the matches, so a
        // list obtained from getArrayPosition shows the filtered items.
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            Songs.clear()
            Songs.addAll(results.values as java.util.ArrayList<Music>)
            notifyDataSetChanged()
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: Music, position: Int, arrayList: ArrayList<Music>)
        fun onItemLongClick(item: View?, position: Int)
    }

    interface menuItemClicklistiner {
        fun menuItemClick(position: Int, songs: ArrayList<Music>)
    }

    /**
     * Declared inner so that bindItems can reach the adapter's Songs, listeners and menu flag.
     */
    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView
        val date: TextView
        var image: MaterialCardView
        val relativeParams: RecyclerView.LayoutParams
        var more_playlist: ImageView?

        init {
            // Uses the layout params created by inflating with the RecyclerView parent;
            // onBindViewHolder adjusts their margins.
            relativeParams =
                itemView.layoutParams as RecyclerView.LayoutParams
            text = itemView.findViewById(R.id.title_playlist)
            date = itemView.findViewById(R.id.date_palyList)
            image = itemView.findViewById(R.id.playlist_image)
            more_playlist = itemView.findViewById(R.id.more_playlist)
        }

        @SuppressLint("SetTextI18n")
        fun bindItems(muisc: Music, position: Int) {
            if (menu) {
                // A new popup is created on each tap and handed to popmeny to fill.
                // adapterPosition gives the row's position at the moment of the tap.
                more_playlist!!.setOnClickListener { view ->
                    val menu =
                        PopupMenu(context, view)
                    if (popmeny != null) {
                        popmeny!!.Custom(muisc, Songs, adapterPosition, menu)
                    }
                }
                // This is called on every bind, not on a tap, and receives the bound position.
                menuItemClick!!.menuItemClick(position, Songs)
            } else {
                more_playlist!!.visibility = View.GONE
            }
            text.text = muisc!!.text_song
            // The duration is multiplied by 1000 and formatted as a dd/MM/yyyy date. For example,
            // 90 gives 90000 ms, which is 01/01/1970 in UTC.
            date.text = getNormalDate(muisc.duration * 1000L)
            position2 = adapterPosition

            // Uses the position from bind time, unlike the popup, which reads adapterPosition when
            // tapped.
            itemView.setOnClickListener { listener.onItemClick(Songs[position], position, Songs) }
        }
    }

    fun getNormalDate(timeInMillies: Long): String {
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val date = sdf.format(timeInMillies)
        println("Today is $date")
        return date
    }

    fun getArrayPosition(): ArrayList<Music> {
        return Songs
    }

    val position: Int
        get() = position2!!

    private fun convertMilliToDate(timestamp: Long): String? {
        val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy")
        val calendar: Calendar =
            Calendar.getInstance()
        calendar.setTimeInMillis(timestamp * 1000L)
        return dateFormat.format(calendar.getTime())
    }

    /**
     * The caller implements this to populate and show the popup for a row.
     */
    interface Popmeny {
        fun Custom(
            muisc: Music,
            songs: ArrayList<Music>,
            adapterPosition: Int,
            menu: PopupMenu
        )
    }
}
