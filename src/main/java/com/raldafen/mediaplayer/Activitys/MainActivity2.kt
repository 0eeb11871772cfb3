/*
 * Runs the media player's main screen: a four-page ViewPager2 kept in step with a bottom
 * navigation bar, a draggable bottom sheet that holds the player controls, and banner and
 * interstitial ads. Most views are stored in companion fields, and the activity stores itself in
 * mMainActivity2, so other code can reach them through the class. Taps and seek-bar drags go to
 * static Music_Service methods, and onCreate sets the icons, texts and seek bar from Music_Service
 * state. A file passed with the open_media_file action, or a URI kept in the JOJO preferences and
 * read in onStart, is wrapped as a one-item Music list and started in Music_Service. On destroy
 * the activity broadcasts finish and empties its cache directory.
 */
package com.raldafen.mediaplayer.Activitys

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaMetadataRetriever
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.viewpager2.widget.ViewPager2

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.raldafen.mediaplayer.Convert_to.CONVERT
import com.raldafen.mediaplayer.DataFavoiurt.AppExecutors
import com.raldafen.mediaplayer.DataFavoiurt.Music
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.fragment.ViewPagerCustom
import com.raldafen.mediaplayer.notifiaction.Notifaction
import com.raldafen.mediaplayer.service.Music_Service
import com.wifinet.internetcheck.RateUs
import com.wifinet.internetcheck.Utils

import java.io.File

/**
 * Acts as the one OnClickListener for every control wired in onCreate, choosing the action by view
 * id in onClick, and as the seek bar's change listener.
 */
class MainActivity2 : AppCompatActivity(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {

    /**
     * These fields are shared by every instance, and each onCreate overwrites them with its own
     * views, so they refer to the most recently created screen.
     */
    companion object {
        lateinit var mAdView: AdView
        /**
         * Set back to true on every onPause; nothing in this class sets it to false.
         */
        var reloadPlaylists: Boolean = true
        var STATE = 0
        var toolbar: Toolbar? = null
        lateinit var view2: View
        /**
         * Set to the running instance in onCreate, so static callers can reach changeIcon and
         * ChangePlay.
         */
        var mMainActivity2: MainActivity2? = null

        @SuppressLint("StaticFieldLeak")
        var view: View? = null

        @SuppressLint("StaticFieldLeak")
        lateinit var context_view: Context
        lateinit var bottomNavigationView: BottomNavigationView
        /**
         * Stays null until onCreate builds it from the bottom sheet view, which is why
         * onBackPressed and the collapse toggle check it before reading its state.
         */
        var bottomSheetBehavior: BottomSheetBehavior<View>? = null
        var play_love: View? = null
        @JvmField
        var play_love_img: ImageView? = null
        var play_bottom: ImageView? = null
        var play_top: ImageView? = null
        var mPlayToPauseAnim: AnimatedVectorDrawableCompat? = null
        var mPauseToPlay: AnimatedVectorDrawableCompat? = null
        var text_durion: TextView? = null
        var text_crrent: TextView? = null
        @JvmField
        var durion_bottom: TextView? = null
        @JvmField
        var text_song_top: TextView? = null
        @JvmField
        var text_song_bottom: TextView? = null
        /**
         * Holds the loaded interstitial; the load callback in onCreate sets it on success and
         * resets it to null on failure.
         */
        var mInterstitialAd: InterstitialAd? = null
        lateinit var image: ImageView
        lateinit var animationView: LottieAnimationView
        /**
         * Its max is set to the track duration and its progress to the current position, both in
         * milliseconds as MediaPlayer reports them, so a drag's progress value can go straight to
         * seekTo.
         */
        @JvmField
        var seekBar: SeekBar? = null
    }
    /**
     * Opened on the private JOJO preferences file; onStart reopens it and reads the DATE and DATA
     * keys from it.
     */
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var viewPagerCustom: ViewPagerCustom? = null
    var play_playlist_img: ImageView? = null
    var play_share_img: ImageView? = null
    var play_playlist: View? = null
    var play_share: View? = null
    var list_songs: ImageView? = null
    var down_bottomsheet: ImageView? = null
    /**
     * Remembers the last checked navigation item so onPageSelected can uncheck it; before any page
     * has been selected, item 0 is unchecked instead.
     */
    var prevMenuItem: MenuItem? = null
    @JvmField
    var play_replay: View? = null
    @JvmField
    var play_replay_img: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        // The same JOJO file that onStart reads, so a value written here is visible there.
        sharedPreferences = getSharedPreferences("JOJO",Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        view2 = findViewById(R.id.view_main)
        image = findViewById(R.id.image_play)
        MobileAds.initialize(
                this
        ) { }
        animationView = findViewById(R.id.animationView)
        // The Lottie animation plays only while the service is found running and reports
        // isPlaying; any RuntimeException inside is ignored so the screen still opens.
        if (isServiceRunning(this)) {
            try {
                if (Music_Service.isPlaying) {
                    animationView.playAnimation()
                } else {
                    animationView.pauseAnimation()
                }
            } catch (ignored: RuntimeException) {
            }
        }

        mMainActivity2 = this
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // image is hidden when a banner loads and shown again when loading fails, so its
        // visibility is always the opposite of the last ad result.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                image.visibility = View.INVISIBLE

            }
            override fun onAdFailedToLoad(adError: LoadAdError) {
                image.visibility = View.VISIBLE
            }
            override fun onAdOpened() {}
            override fun onAdClicked() {}
            override fun onAdLeftApplication() {}
            override fun onAdClosed() {}
        }
        val viewPager2 = findViewById<ViewPager2>(R.id.View_pager)
        val viewShadow = findViewById<View>(R.id.bg)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The adapter has to be attached before the page callback and the currentItem changes
        // below, because they act on its pages.
        viewPagerCustom = ViewPagerCustom(this)
        viewPager2.adapter = viewPagerCustom

        // The result is only stored in the companion field; the ad is not shown from this class.
        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID",adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("TAG", adError.message)
                mInterstitialAd = null
            }
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d("TAG", "Ad was loaded.")
                mInterstitialAd = interstitialAd
            }
        })

        val utils = Utils(this)
        // Shows the RateUs dialog only when valueRequest is true and finish is false, then calls
        // setFinish straight after.
        if (utils.valueRequest &&! utils.finish) {
            RateUs().showCustomDialog(this)
            utils.setFinish()
        }

        mPlayToPauseAnim = AnimatedVectorDrawableCompat
            .create(applicationContext, R.drawable.play_to_pause)
        mPauseToPlay = AnimatedVectorDrawableCompat
            .create(applicationContext, R.drawable.pause_to_play)
        // Root of the bottom sheet; every player control below is looked up inside it, so these
        // lookups must follow setContentView.
        view = findViewById(R.id.borrom_sheet_media_player)
        val viewTop = view!!.findViewById<View>(R.id.View_top)
        viewTop.setOnClickListener(this)
        text_song_top = view!!.findViewById(R.id.text_song_top)
        val viewControlPanelTop = view!!.findViewById<View>(R.id.view_control_panel_top)
        seekBar = view!!.findViewById(R.id.seek)
        play_top = view!!.findViewById(R.id.play_top)
        val viewNextTop = view!!.findViewById<ImageView>(R.id.play_next_top)
        val viewBackTop = view!!.findViewById<ImageView>(R.id.play_back_top)
        val viewNext5 = view!!.findViewById<ImageView>(R.id.next_5_secound_tom)
        val viewBack5 = view!!.findViewById<ImageView>(R.id.back_5_secound_tom)

        play_replay=
            view!!.findViewById(R.id.add_reply)
        play_replay_img = view!!.findViewById(R.id.add_reply_img)
         play_love =
            view!!.findViewById(R.id.add_love)
         play_love_img = view!!.findViewById(R.id.add_love_img)
         play_playlist =  view!!.findViewById(R.id.add_playlist)
         play_playlist_img = view!!.findViewById(R.id.add_playlist_img)
         play_share =  view!!.findViewById(R.id.add_share)
         play_share_img = view!!.findViewById(R.id.add_share_img)
        down_bottomsheet = view!!.findViewById(R.id.down_bottomsheet)
        list_songs = view!!.findViewById(R.id.list_songs_bottomsheet)
        text_durion = view!!.findViewById(R.id.durtion_text)
        text_crrent = view!!.findViewById(R.id.current_text)

        // Every control routes to this activity's onClick, which tells them apart by id.
        play_replay!!.setOnClickListener(this)
        play_top?.setOnClickListener(this)
        viewBackTop.setOnClickListener(this)
        viewNext5.setOnClickListener(this)
        viewBack5.setOnClickListener(this)
        viewNextTop.setOnClickListener(this)

        play_love!!.setOnClickListener(this)
        play_share!!.setOnClickListener(this)
        play_playlist!!.setOnClickListener(this)
        play_share!!.setOnClickListener(this)

        viewControlPanelTop.setOnClickListener(this)
        down_bottomsheet?.setOnClickListener(this)
        list_songs?.setOnClickListener(this)


        bottomNavigationView = findViewById(R.id.bottomnav)
        AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down)
        AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
        val viewBottomControl = view!!.findViewById<View>(R.id.view_bottom_control)
        play_bottom = view!!.findViewById(R.id.play_bottom)
        val viewMain: RelativeLayout = view!!.findViewById(R.id.main_bottom_view)
        viewMain.setOnClickListener(this)
        val viewSeekbar = view!!.findViewById<View>(R.id.seekbar_view)
        viewSeekbar.setOnClickListener(this)
        val viewImage = view!!.findViewById<View>(R.id.image_view_bottomSheet)
        viewImage.setOnClickListener(this)
        val viewNextBottom = view!!.findViewById<View>(R.id.play_next_bottom)
        val viewNextBottom2 = view!!.findViewById<ImageView>(R.id.play_next_bottom2)
        val viewImageSongBottom: ImageView = view!!.findViewById(R.id.image_song_bottom)
        text_song_bottom = view!!.findViewById(R.id.text_song_bottom)
        durion_bottom = view!!.findViewById(R.id.durion_song_bottom)
        play_bottom?.setOnClickListener(this)
        viewNextBottom.setOnClickListener(this)
        viewNextBottom2.setOnClickListener(this)
        // BottomSheetBehavior.from needs view to be a CoordinatorLayout child that has a bottom
        // sheet behavior, and throws IllegalArgumentException otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(view!!)
        val tv = TypedValue()
        // The peek height is twice the action bar height plus 5 px; with a 56 dp bar at density 3
        // (168 px) the peek is 341 px and viewMain is 306 px tall. If the attribute does not
        // resolve, both keep their defaults.
        if (application.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,resources.displayMetrics)
            bottomSheetBehavior?.setPeekHeight(actionBarHeight + actionBarHeight + 5, true)
            viewMain.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight + actionBarHeight - 30))
        }
        // favoiuert design
        if (Music_Service.isFavorite) {
            // The heart icon starts full or empty to match Music_Service.isFavorite.
            play_love_img?.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_heart_full_not
                )
            )
        } else {
            play_love_img?.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_heart_not
                )
            )
        }
        // ic_repeat_ is shown while boolean_replay is false and ic_repeat while it is true.
        if (!Music_Service.boolean_replay) {
            play_replay_img?.setImageDrawable(getDrawable(R.drawable.ic_repeat_))
        } else {
            play_replay_img?.setImageDrawable(getDrawable(R.drawable.ic_repeat))
        }
        // slideOffset runs from 0 when collapsed to 1 when expanded, and from 0 to -1 toward
        // hidden, so every value set here tracks the drag.
        bottomSheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Moves the navigation bar down by its height times the offset; a 168 px bar at
                // offset 0.5 shifts 84 px, and at 1 it is fully pushed off the bottom.
                slideDown(bottomNavigationView, slideOffset)
                viewShadow.visibility = View.VISIBLE
                viewShadow.alpha = slideOffset
                viewTop.visibility = View.VISIBLE
                viewTop.alpha = slideOffset
                // The mini controls fade out as the top panel fades in; at offset 0.25 viewTop has
                // alpha 0.25 and viewBottomControl has alpha 0.75.
                viewBottomControl.alpha = 1 - slideOffset

            }

            // Expanded switches viewMain to the sold background, collapsed hides the top panel,
            // half expanded changes nothing, and hidden or any other state returns viewMain to
            // shapround.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        viewTop.visibility = View.VISIBLE
                        viewMain.background = null
                        viewMain.background = getDrawable(R.drawable.sold)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        viewBottomControl.visibility = View.VISIBLE
                        viewTop.visibility = View.INVISIBLE
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        viewBottomControl.visibility = View.VISIBLE
                        viewMain.background = getDrawable(R.drawable.shapround)
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    }

                    else -> viewMain.background = getDrawable(R.drawable.shapround)
                }
            }
        })
        // Tapping the mini controls expands the sheet, and tapping them again while expanded
        // collapses it.
        viewBottomControl.setOnClickListener {
            if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Both title views start from the service's current title.
        text_song_top!!.text = Music_Service.title
        text_song_bottom!!.text = Music_Service.title

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps the navigation bar, the soft keyboard and the toolbar title in step with the
            // page the user swiped to.
            override fun onPageSelected(position: Int) {
                if (prevMenuItem != null) {
                    prevMenuItem!!.isChecked = false
                } else {
                    bottomNavigationView.menu.getItem(0).isChecked = false
                }
                Log.d("page", "onPageSelected: $position")
                // position indexes the menu directly, so the menu items must be in the same order
                // as the adapter's pages.
                bottomNavigationView.menu.getItem(position).isChecked = true
                prevMenuItem = bottomNavigationView.menu.getItem(position)
                // Hides any open soft keyboard on every page change.
                val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    viewPager2.windowToken,0
                )

                // Page order is 0 Songs, 1 Favorites, 2 playlist and 3 setting, the same mapping
                // the navigation listener below uses in reverse.
                when (position) {
                    0 -> toolbar?.setTitle(R.string.Songs)
                    1 -> toolbar?.setTitle(R.string.Favorites)
                    2 -> toolbar?.setTitle(R.string.playlist)
                    3 ->  toolbar?.setTitle(R.string.setting)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        seekBar!!.setOnSeekBarChangeListener(this)
        context_view = this

        // pause_to_play is shown while playing and play_to_pause while paused, the same mapping
        // changeIcon uses.
        try {
            if (Music_Service.isPlaying) {
                play_top?.setImageDrawable(getDrawable(R.drawable.pause_to_play))
                play_bottom?.setImageDrawable(getDrawable(R.drawable.pause_to_play))
            } else {
                play_top?.setImageDrawable(getDrawable(R.drawable.play_to_pause))
                play_bottom?.setImageDrawable(getDrawable(R.drawable.play_to_pause))
            }
        } catch (ignored: RuntimeException) {

        }

        // With the service running, the seek bar and labels are loaded from the live player and
        // the sheet is shown; otherwise the sheet is removed from layout until a file is started.
        if (isServiceRunning(this)) {
            seekBar!!.max = Music_Service.mediaPlayer!!.duration
            seekBar!!.progress = Music_Service.mediaPlayer!!.currentPosition
            text_durion!!.text = CONVERT.getTimeString(Music_Service.mediaPlayer!!.duration)
            // durion_bottom gets the current position, while text_durion above gets the full
            // duration.
            durion_bottom!!.text = CONVERT.getTimeString(Music_Service.mediaPlayer!!.currentPosition)
            view!!.visibility = View.VISIBLE
        } else {
            try {
                view!!.visibility = View.GONE
            } catch (ignored: NullPointerException) {

            }
        }
        // Each menu id selects its page and title and returns true so the item is shown as
        // checked; an id not listed returns false.
        bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {

                when (item.itemId) {
                    R.id.Later -> {
                        viewPager2.currentItem = 2
                        toolbar?.setTitle(R.string.playlist)
                        return true
                    }
                    R.id.Songs -> {
                        viewPager2.currentItem = 0
                        toolbar?.setTitle(R.string.Songs)
                        return true
                    }
                    R.id.favouirt -> {
                        viewPager2.currentItem = 1
                        toolbar?.setTitle(R.string.Favorites)
                        return true
                    }
                    R.id.setting -> {
                        viewPager2.currentItem = 3
                        toolbar?.setTitle(R.string.setting)
                        return true
                        }

                }
                return false
            }
        })
        // With four pages, a limit of 3 keeps every page alive from any position, so switching
        // tabs does not rebuild fragments.
        viewPager2.offscreenPageLimit = 3
        // Moving to page 1 and then to 0 makes onPageSelected fire for page 0, which checks the
        // first menu item and sets its title; ViewPager2 ignores setting the page it is already
        // on.
        viewPager2.currentItem = 1
        viewPager2.currentItem = 0
        // A null action makes this String? equals call return false, so a normal launch skips the
        // block.
        if (intent.action.equals("open_media_file", ignoreCase = false)) {
            if (seekBar != null) {
                // fileOpened is set before playback starts, so a later onCreate with the
                // same intent does not start the file again.
                if (!MainActivity.fileOpened) {
                    MainActivity.fileOpened = true
                    Toast.makeText(applicationContext, intent.dataString, Toast.LENGTH_LONG).show()
                    // An unreadable file, or one with no duration, shows the Unable message as
                    // onStart does.
                    try {
                        val mmr = MediaMetadataRetriever()
                        mmr.setDataSource(applicationContext, intent.data)
                        val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()
                        mmr.release()
                        val musics: MutableList<Music> = ArrayList()
                        musics.add(
                            Music(
                                File(intent.data.toString()).name,
                                duration,
                                0,
                                intent.data.toString(),
                                MainActivity.SONGS_PLAYER,
                                0,
                                "UnKnow"
                            )
                        )
                        // The service gets position 0, the one-item list as array and the item
                        // itself as music; the ArrayList cast holds because musics was built as an
                        // ArrayList.
                        startService(
                            Intent(applicationContext, Music_Service::class.java)
                                .putExtra("position", 0)
                                .putExtra("array", musics as ArrayList<Music>).putExtra(
                                    "music", musics.get(0) as Parcelable))
                        // The sheet may have been set to GONE above when no service was running,
                        // so it is shown once playback is requested.
                        view2.findViewById<View>(R.id.borrom_sheet_media_player).visibility = View.VISIBLE
                    } catch (e: RuntimeException) {
                        Toast.makeText(applicationContext, getString(R.string.Unable), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
    /**
     * Matches running services by fully qualified class name, so moving or renaming Music_Service
     * stops it from matching. From Android O, getRunningServices returns only the caller's own
     * services, which still covers this check.
     */
    private fun isServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if ("com.raldafen.mediaplayer.service.Music_Service" == service.service.className) {
                return true
            }
        }
        return false
    }

    fun fadeOutAnimation(viewToFadeOut: View, slideOffset: Float) {
    }

    /**
     * With a zero duration the alpha goes from 0 to 1 at once; the listener makes the view visible
     * at alpha 0 as the animator starts.
     */
    fun fadeInAnimation(viewToFadeIn: View) {
        val animator = ObjectAnimator.ofFloat(
                viewToFadeIn, "alpha", 0f, 1f
        )
        animator.duration = 0L
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                viewToFadeIn.visibility = View.VISIBLE
                viewToFadeIn.alpha = 0f
            }
        })
        animator.start()
    }

    /**
     * A back press first collapses an expanded sheet; only a press made while it is not expanded
     * reaches the default handling.
     */
    override fun onBackPressed() {
        if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Views that are wired here but not listed below, such as View_top and main_bottom_view, fall
     * through the when and do nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.play_back_top -> {
                Music_Service.isPlaying=true
                // Sets Music_Service.isPlaying to true before skipping, the same flag onCreate reads
                // to pick the pause_to_play icon.
                Music_Service.play_back_top(applicationContext)
            }
            R.id.down_bottomsheet -> bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            R.id.list_songs_bottomsheet -> Music_Service.list_songs(supportFragmentManager)
            // Both play buttons share one toggle in the service; the icons change through
            // changeIcon or ChangePlay rather than here.
            R.id.play_bottom, R.id.play_top -> Music_Service.play_bottom_top(applicationContext)
            R.id.play_next_top, R.id.play_next_bottom, R.id.play_next_bottom2 -> {
                // isPlaying is set before the skip, as for play_back_top above.
                Music_Service.isPlaying=true
                Music_Service.play_next_top_bottom(applicationContext)
            }
            // The seek bar is passed to the service for the five-second jumps.
            R.id.next_5_secound_tom -> Music_Service.seek_5_secound_next(seekBar!!)
            R.id.back_5_secound_tom -> Music_Service.seek_5_secound_back(seekBar!!)
            // let runs the service call only when the image view exists.
            R.id.add_reply ->  play_replay_img?.let { Music_Service.method_replay(it, applicationContext) }
            R.id.add_love -> play_love_img?.let { Music_Service.love(it,this, applicationContext) }
            R.id.add_share -> Music_Service.share(this)
            R.id.add_playlist -> Music_Service.add_to_playlist(supportFragmentManager)
        }
    }

    /**
     * Runs on every start, including a return from the background, so a file stored while the
     * activity was stopped is picked up here.
     */
    override fun onStart() {
        super.onStart()
        Log.e("TAG", "onStart: " )
        // The preferences and editor are reopened on each start, so the DATE flag is read and
        // cleared through the same file onCreate uses.
        sharedPreferences = getSharedPreferences("JOJO",Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        sharedPreferences = getSharedPreferences("JOJO", Context.MODE_PRIVATE)
        // Runs only when MainActivity.fileOpened is set and the stored DATE flag is true. Both are
        // cleared before playback starts, so the stored URI plays once per setting of the flag.
        if (MainActivity.fileOpened) {
            if (sharedPreferences.getBoolean("DATE", false)) {
                MainActivity.fileOpened = false
                editor.putBoolean("DATE",false)
                editor.apply()
                try {
                    // When DATA is missing, the fallback string DATA is parsed as the URI, and a
                    // failure while reading it is caught below.
                    val data = sharedPreferences.getString("DATA", "DATA")
                    val mmr = MediaMetadataRetriever()
                    mmr.setDataSource(applicationContext, Uri.parse(data))
                    val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()
                    mmr.release()
                    val musics: MutableList<Music> = ArrayList()
                    // The name is the last path segment of the stored URI string, built the same
                    // way as in onCreate.
                    musics.add(Music(File(data.toString()).name, duration, 0, data.toString(), MainActivity.SONGS_PLAYER, 0, "unknown"))
                    startService(
                        Intent(applicationContext, Music_Service::class.java).
                        putExtra("position", 0).
                        putExtra("array", musics as ArrayList<Music>).putExtra("music", musics.get(0) as Parcelable)
                    )
                    view2.findViewById<View>(R.id.borrom_sheet_media_player).visibility = View.VISIBLE
                } catch (e: RuntimeException) {
                    Toast.makeText(applicationContext, getString(R.string.Unable), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * With zero duration the interpolator has no visible effect, and the bar follows each slide
     * callback at once; a negative offset toward hidden moves it up, so -0.5 on a 168 px bar gives
     * -84 px.
     */
    private fun slideDown(child: BottomNavigationView, slideOffset: Float) {
        val y = child.height.toFloat() * slideOffset
        child.animate()
            .translationY(y)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(0)
            .start()
    }

    private fun slideDown_view(child: View, slideOffset: Float) {
        val y = child.height.toFloat() * slideOffset
        child.animate()
            .translationY(y)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(0)
            .start()
    }


    /**
     * Only drags made by the user seek; progress values set from code are ignored, which avoids a
     * loop when the seek bar is updated from playback.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            try {
                Music_Service.mediaPlayer!!.seekTo(progress)
                text_crrent?.text = CONVERT.getTimeString(Music_Service.mediaPlayer!!.currentPosition)
                // The notification gets STATE_PLAYING at speed 1 or STATE_PAUSED at speed 0,
                // together with the new position, so its progress display stays correct after the
                // seek.
                var state = if (Music_Service.mediaPlayer!!.isPlaying) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED
                var playbackSpeed = if (Music_Service.mediaPlayer!!.isPlaying) 1F else 0F
                Notifaction.playpause(state, Music_Service.mediaPlayer!!.currentPosition, playbackSpeed, null)
            } catch (ignored: RuntimeException) {

            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * b true shows pause_to_play on both buttons and false shows play_to_pause, the same mapping
     * onCreate uses for Music_Service.isPlaying.
     */
    fun changeIcon(b: Boolean, context: Context) {
        if (b) {

            play_top?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause_to_play))
            play_bottom?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause_to_play))
        } else {
            play_top?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_to_pause))
            play_bottom?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_to_pause))
        }
    }

    /**
     * The finish broadcast is sent after super.onDestroy; on API levels up to O it goes out as one
     * implicit broadcast.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O) {
            sendBroadcast(Intent("finish"))
        } else {
            // Above O, one explicit broadcast is sent to each receiver that
            // queryBroadcastReceivers finds for the finish action, in whatever package it is
            // declared.
            val intent = Intent("finish")
            val pkgAppsList = packageManager.queryBroadcastReceivers(intent, 0)
            for (currentPkgName in pkgAppsList) {
                intent.component = ComponentName(
                    currentPkgName.activityInfo.packageName,
                    currentPkgName.activityInfo.name
                )
                sendBroadcast(intent)
            }
        }

        // The cache directory is cleared only after the broadcasts have been sent.
        deleteCache(applicationContext)
    }

    /**
     * Sends finish only to the nested MediaPlayerControl class in this package; the escaped dollar
     * sign gives the nested class its binary name.
     */
    fun broadcastIntent() {
        val intent = Intent()
        intent.action = "finish"
        intent.component = ComponentName(
            packageName,
            "com.raldafen.mediaplayer.notifiaction.Notifaction\$MediaPlayerControl"
        )
        applicationContext.sendBroadcast(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        Log.e("TAG", "onStop: " )

    }

    override fun onPause() {
        super.onPause()
        Log.e("TAG", "onPause: " )
        reloadPlaylists=true

    }

    override fun onRestart() {
        Log.e("TAG", "onRestart: " )
        super.onRestart()
    }

    /**
     * Any exception while deleting is ignored, so destroy carries on when the cache cannot be
     * removed.
     */
    fun deleteCache(context: Context) {
        try {
            deleteDir(context.cacheDir)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Deletes depth-first: children are removed before their directory, and the walk stops at the
     * first failure, leaving the rest in place. It returns false for null or for a path that is
     * neither a directory nor a file, and it also removes dir itself, so cacheDir is deleted too.
     */
    fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else return dir != null && dir.isFile && dir.delete()
    }

    /**
     * Requests finalization and garbage collection; the runtime is free to treat these calls only
     * as hints.
     */
    fun freeMemory() {
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    /**
     * Always shows pause_to_play on both buttons and posts the change to the main thread so
     * callers on other threads can use it; if AppExecutors.getInstance returns null, nothing is
     * posted.
     */
    fun ChangePlay(context: Context) {
        val mainThread = AppExecutors.getInstance()?.mainThread()
        mainThread?.execute {
            play_top?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause_to_play))
            play_bottom?.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.pause_to_play
                )
            )
        }
    }
}
