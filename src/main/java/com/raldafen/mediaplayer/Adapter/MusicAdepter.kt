/*
 * Shows a list of Music items in a RecyclerView, binding each row's title and formatted duration
 * and passing clicks and long clicks, with the current list, to the supplied listener. Songs is
 * the list on screen and musics is a separate copy. The filter reads the copy and rewrites Songs
 * in place, so setArrayList keeps both aligned when data is replaced. A per-row menu icon opens
 * bottom_dialog through the given FragmentManager, and Type decides whether the check flag
 * highlights rows.
 */
package com.raldafen.mediaplayer.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.raldafen.mediaplayer.Convert_to.CONVERT
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.Dialog.bottom_dialog
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.fragment.Fragment_one

class MusicAdepter(
    private var Songs: ArrayList<Music>,
    private var listener: OnItemClickListener,
    private var fragmentManager: FragmentManager,
    var context: Context,
    var Type:Int
) : RecyclerView.Adapter<MusicAdepter.MusicViewHolder>(),Filterable{

    // Unfiltered copy of the songs, used as the source for filtering
    var musics: ArrayList<Music>? = ArrayList<Music>(Songs)
     /**
      * Both accessor pairs read and write this same flag; nothing else in the adapter reads it.
      */
     private var boolean_=true

    fun getBoolean(): Boolean {
        return boolean_
    }

    fun setBoolean(value: Boolean) {
        boolean_ = value
    }
    fun getBool(): Boolean {
        return boolean_
    }

    fun setBool(value: Boolean) {
        boolean_ = value
    }
    /**
     * Returns the very list the adapter displays, so a later filter or ClearArray changes what the
     * caller holds.
     */
    fun getArray() = Songs



    interface OnItemClickListener {
        fun onItemClick(music: Music, position: Int, arrayList: ArrayList<Music>,view: View)
        fun onItemLongClick(music: Music, position: Int, arrayList: ArrayList<Music>,view: View)
    }


   override fun getItemCount(): Int = Songs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(com.raldafen.mediaplayer.R.layout.model, parent, false)
        return MusicViewHolder(v)
    }


    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {

        val currentItem = Songs[position]

        holder.bindItems(currentItem,position)
        // Extra bottom space under the last item
        if (position == Songs.size - 1)
            // Holders are recycled, so the else branch must reset the margin; otherwise a holder
            // once bound at the last position would keep the 375 bottom margin at any other
            // position.
            holder.relativeParams.setMargins(0,0,0,375)
        else
            holder.relativeParams.setMargins(0,0,0,0)

    }

    inner class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {

         /**
          * Relies on inflating with the parent, which attaches RecyclerView.LayoutParams to the
          * row; the cast is done once per holder.
          */
         val  relativeParams=  itemView.layoutParams as RecyclerView.LayoutParams
        var image: ImageView = itemView.findViewById(R.id.image)
        var view_main: View? =itemView.findViewById(R.id.view_main_songs)

        var view_card : MaterialCardView?=itemView.findViewById(R.id.view_shape)

        fun bindItems(muisc: Music,wwe:Int) {
            // Rows are highlighted only in MUSIC_GALLARY mode with check equal to 1. Every branch
            // sets a colour, so a recycled row never keeps an old highlight.
            if (Type == Fragment_one.MUSIC_GALLARY){
                if(muisc.check == 1){
                    itemView.setBackgroundColor(context.resources.getColor(R.color.colorprime_select))
                }else{
                    itemView.setBackgroundColor(context.resources.getColor(R.color.white))

                }
            }else{
                 itemView.setBackgroundColor(context.resources.getColor(R.color.white))

            }


            val textView: TextView = itemView.findViewById(R.id.title_song)
            val textViewdurion: TextView = itemView.findViewById(R.id.durion)
            textView.text=muisc.text_song
            textViewdurion.text = CONVERT.getTimeString(muisc.duration)
            itemView.findViewById<ImageView>(R.id.more_list).setOnClickListener {
                val bottomPlayerDialogFragment = bottom_dialog(muisc)
                bottomPlayerDialogFragment.show(fragmentManager, bottomPlayerDialogFragment.tag)
            }

            itemView.setOnClickListener {

                // Passes Songs itself, which is the filtered subset when a filter has been
                // applied.
                listener.onItemClick(muisc,wwe,Songs,itemView)

            }

            itemView.setOnLongClickListener{

                listener.onItemLongClick(muisc,wwe,Songs,itemView)

                // Returning true consumes the long press.
                true  }

        }
    }
    /**
     * Replaces Songs and the copy a later filter draws from. Every check flag is reset so no old
     * selection highlight survives.
     */
    fun setArrayList(songs: ArrayList<Music>) {
        this.Songs = songs
        musics = ArrayList(songs)
        for (music in Songs){
            music.check=0
        }
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
    return  exampleFilter
    }

    private val exampleFilter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filteredList: MutableList<Music> = ArrayList()
            if (constraint == null || constraint.isEmpty()) {
                // A null or empty constraint restores every song from the unfiltered copy.
                filteredList.addAll(musics!!)
            } else {
                // The pattern is lowercased and trimmed of spaces and control characters. For
                // example, " Sun " becomes "sun" and matches a title "Sunrise".
                val filterPattern = constraint.toString().toLowerCase().trim { it <= ' ' }
                for (item in musics!!) {
                    if (item.text_song.toLowerCase().contains(filterPattern)) {
                        filteredList.add(item)
                    }
                }
            }
            val results = FilterResults()
            results.values = filteredList
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            Songs.clear()
            // The cast holds because performFiltering always stores an ArrayList. Because musics
            // is a separate copy, clearing Songs here does not lose the source for the next
            // filter.
            Songs.addAll(results.values as ArrayList<Music>)
            notifyDataSetChanged()
        }
    }
    fun ClearArray() {
        // Empties only Songs, without notifying the view; musics is untouched, so a later filter
        // brings the items back.
        Songs.clear()
    }



}
