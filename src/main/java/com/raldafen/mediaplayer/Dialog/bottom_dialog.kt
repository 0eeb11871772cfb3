/*
 * Shows a bottom sheet of actions for one Music item: share its audio file, add it to or remove it
 * from the favourites database, or open the playlist sheet. onCreateView inflates the layout,
 * wires the three rows to onClick, and queries the DAO on the disk executor to choose the heart
 * icon and label, then posts those view updates back to the main thread. onClick switches on the
 * clicked row's id. The favourite toggle also runs its lookup and its insert or delete on the disk
 * executor, and hands the change to Music_Service.love when the service is running and this song
 * is the one at its current position. Every action dismisses the sheet afterwards.
 */
package com.raldafen.mediaplayer.Dialog

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.FileUriExposedException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raldafen.mediaplayer.DataFavoiurt.AppExecutors
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.fragment.Fragment_one
import com.raldafen.mediaplayer.service.Music_Service

import java.io.File

/**
 * The song comes in through the constructor, and every action reads its text_song title and its
 * Data file path.
 */
class bottom_dialog(var music: Music) : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * These rows are found in onCreateView and all share this sheet as their listener, so onClick
     * tells them apart by view id.
     */
    var share_diagol: View? = null
    var add_love_dialog: View? = null
    var add_playlist_dialog: View? = null
    /**
     * Set in onCreateView before any row can be clicked; the favourite toggle dereferences it with
     * !!.
     */
    var dataName: Data_name? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        val rootView = inflater.inflate(R.layout.bottom_diagol_more, container, false)
        share_diagol = rootView.findViewById(R.id.share_dialog)
        add_love_dialog = rootView.findViewById(R.id.add_love_dialog)
        add_playlist_dialog = rootView.findViewById(R.id.add_playlist_dialog)
        val love_image = rootView.findViewById<ImageView>(R.id.love_dialog_)
        val text_love = rootView.findViewById<TextView>(R.id.text_love_dialog)
        val name = rootView.findViewById<TextView>(R.id.name_song)

        share_diagol?.setOnClickListener(this)
        add_love_dialog?.setOnClickListener(this)
        add_playlist_dialog?.setOnClickListener(this)

        // Fetched once here, so the background lookup below and later clicks use the same database
        // holder.
        dataName = Data_name.getInstance(requireActivity())!!
        // The title lookup runs off the main thread; a non-null result means the song is already a
        // favourite, so the sheet offers to remove it.
        AppExecutors.getInstance()!!.diskIO().execute {


            // Show whether the song is already in favourites
            if (dataName?.dao()?.getByTitle(music.text_song)!=null) {

                // Views may only be changed on the main thread, so the result is posted back;
                // activity!! throws if the sheet has been detached by the time this runs.
                AppExecutors.getInstance()!!.mainThread().execute {

                    love_image.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_heart_full_not))

                    text_love.setText(getString(R.string.unFavourite))



                }

            } else {

                AppExecutors.getInstance()!!.mainThread().execute {

                    love_image.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_heart_not))

                    text_love.setText(getString(R.string.add_FAV))






                }

            }


        }

        // The title is set right away, while the favourite state fills in later from the
        // background task.
        name.text = music.text_song
        return rootView
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.share_dialog -> {
                try {
                    // First try a plain file URI built from music.Data; where file URIs may not
                    // leave the app, startActivity throws FileUriExposedException and the catch
                    // retries through FileProvider.
                    val shareIntent1 = Intent(Intent.ACTION_SEND);
                    // NEW_TASK lets the chooser start as its own task.
                    shareIntent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    shareIntent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(music.Data)));
                    shareIntent1.type = "audio/*";

                    startActivity(Intent.createChooser(shareIntent1, music.text_song));
                    dismiss()
                } catch (e: FileUriExposedException) {

                    // file:// URIs are rejected, share through the FileProvider instead
                    val shareIntent = Intent(Intent.ACTION_SEND);
                    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // The receiving app needs this grant to open the content URI created below.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The authority must match a FileProvider the app declares, and the file must
                    // lie under one of its configured paths, or getUriForFile throws.
                    val audioUri = FileProvider.getUriForFile(
                        activity!!,
                        "com.raldafen.mediaplayer.provider",
                        File(music.Data)
                    )
                    shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                    shareIntent.type = "audio/*";

                    startActivity(Intent.createChooser(shareIntent, music.text_song));
                    dismiss()

                }


            }

            R.id.add_love_dialog -> {

                try {
                    // The whole toggle runs on the disk executor: a title match means remove,
                    // otherwise add.
                    AppExecutors.getInstance()!!.diskIO().execute {
                        if (dataName?.dao()?.getByTitle(music.text_song)!=null) {


                            // Music_Service.musics and position are only read while the service is
                            // running; otherwise the database is changed directly.
                            if (isServiceRunning(activity!!)) {


                                // When this song is the one at Music_Service.position, the change
                                // goes through Music_Service.love rather than the database
                                // directly. This branch expects position to index into
                                // Music_Service.musics and that element to be a Music.
                                if (music.Data == (Music_Service.musics[Music_Service.position] as Music).Data) {
                                    // For the song at the service's current position, the toggle
                                    // is handed to the service, with this sheet and the activity
                                    // passed in.
                                    Music_Service.love(null, this@bottom_dialog, activity!!)
                                    dismiss()
                                } else {


                                    // The song is not the current one, so its row is deleted
                                    // straight from the DAO.
                                    dataName!!.dao()?.delete(music)
                                    AppExecutors.getInstance()!!.mainThread()
                                        .execute {
                                        }
                                    dismiss()
                                }


                            } else {

                                dataName!!.dao()?.delete(music)
                                AppExecutors.getInstance()!!.mainThread()
                                    .execute {
                                    }
                                dismiss()
                            }





                        } else {


                            if (isServiceRunning(activity!!)) {


                                // Songs are compared by file path (Data), not by title, when
                                // deciding whether this is the current song.
                                if ((Music_Service.musics[Music_Service.position] as Music).Data == music.Data) {
                                    Music_Service.love(null, this@bottom_dialog, activity!!)
                                    dismiss()
                                } else {
                                    // The song is not the current one, so it is inserted straight
                                    // through the DAO.
                                    dataName!!.dao()?.insert(music)
                                    AppExecutors.getInstance()!!.mainThread()
                                        .execute {
                                        }
                                    dismiss()
                                }


                            } else {
                                dataName!!.dao()?.insert(music)
                                AppExecutors.getInstance()!!.mainThread()
                                    .execute {
                                    }
                                dismiss()
                            }

                        }
                    }

                } catch (e: RuntimeException) {
                }

            }

            R.id.add_playlist_dialog -> {


                // Hands this song to the playlist sheet in Fragment_one.TYPE_ADD_ONE mode, then
                // closes this sheet so only the playlist sheet stays open.
                val dialog_playlist =
                    Bottom_Dialog_playlist(music, null, Fragment_one.TYPE_ADD_ONE)
                dialog_playlist.show(fragmentManager!!, dialog_playlist.tag)
                dismiss()
            }

        }

    }

    /**
     * Scans the running services for a class name equal to Music_Service's; Int.MAX_VALUE asks for
     * the whole list. It returns false when nothing matches, including when the list is empty.
     */
    private fun isServiceRunning(context: Context): Boolean {
        val manager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (Music_Service::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }
}
