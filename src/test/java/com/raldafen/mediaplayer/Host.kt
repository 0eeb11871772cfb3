package com.raldafen.mediaplayer

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import androidx.appcompat.widget.SearchView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Activitys.MainActivity2
import com.raldafen.mediaplayer.DataFavoiurt.AppExecutors
import com.raldafen.mediaplayer.DataFavoiurt.Data_name
import com.raldafen.mediaplayer.fragment.Fragment_three
import com.raldafen.mediaplayer.notifiaction.Notifaction
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.raldafen.mediaplayer.service.Music_Service
import devicehost.MediaStoreProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The host's part under Robolectric: the device's MediaStore, the user's answer to a permission
 * request, the system starting Music_Service, the media player's prepared event, and waiting for
 * the app's threads.
 */
object Host {
    val app: Context get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<Music_Service>? = null
    private var startId = 0

    /**
     * A fresh device and process: the MediaStore stand-in holding the given songs (title to
     * duration in ms, the first added first), and the app's process-wide state as a new process has it.
     */
    fun mediaStore(vararg songs: Pair<String, Int>) {
        // Room's background work (the favourites' live query) on the app's disk thread, which idle() waits for
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = AppExecutors.getInstance().diskIO().execute(runnable)
            override fun postToMainThread(runnable: Runnable) = AppExecutors.getInstance().mainThread().execute(runnable)
            override fun isMainThread() = Looper.getMainLooper().isCurrentThread
        })
        Data_name::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Notifaction.PlayInt = 0
        Music_Service.mediaPlayer = null
        Music_Service.isPlaying = true
        Music_Service.boolean_replay = false
        Music_Service.isFavorite = false
        Music_Service.position = 0
        Music_Service.musics = ArrayList()
        Music_Service.currentMusic = null
        Music_Service.title = "MediaPlayer"
        Music_Service.mRunnable = null
        Music_Service.ResumeAfterFocusLoss = false
        Music_Service.instance = null
        Music_Service.appContext = null
        Music_Service.dataName = null
        MainActivity2.reloadPlaylists = true
        MainActivity2.STATE = 0
        MainActivity2.mInterstitialAd = null
        MainActivity2.mMainActivity2 = null
        MainActivity2.view = null
        MainActivity2.bottomSheetBehavior = null
        Fragment_three.button = null
        Fragment_three.imageView = null
        Fragment_three.textView = null
        MainActivity.fileOpened = false
        MainActivity.showInterstitial = true
        MainActivity.loadInterstitial = true
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        service = null
        for ((title, duration) in songs) song(title, duration)
    }

    /** One more song on the device: its MediaStore row, and its file as the media player sees it. */
    fun song(title: String, duration: Int) {
        val path = "/storage/emulated/0/Music/$title.mp3"
        app.contentResolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), ContentValues().apply {
            put("title", title); put("duration", duration); put("artist", "Artist"); put("_data", path)
        })
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(duration, 0))
    }

    /** Runs the block on the app's disk thread, where Room allows queries, and returns its result. */
    fun <T> onDisk(block: () -> T): T {
        var result: T? = null
        val latch = CountDownLatch(1)
        AppExecutors.getInstance().diskIO().execute { result = block(); latch.countDown() }
        latch.await(10, TimeUnit.SECONDS)
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The main screen, opened as MainActivity opens it, on a device holding the given songs. */
    fun mainScreen(vararg songs: Pair<String, Int>): MainActivity2 {
        mediaStore(*songs)
        return open()
    }

    lateinit var screen: ActivityController<MainActivity2>

    /** Opens the main screen on the device as it is. */
    fun open(): MainActivity2 {
        screen = Robolectric.buildActivity(MainActivity2::class.java).setup()
        idle()
        return screen.get()
    }

    inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** The texts a list shows in each row's view with the given id. */
    fun rows(list: RecyclerView, textId: Int): List<String> {
        // lay the list out as the screen would on its next frame
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2400)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId).text.toString() }
    }

    /** Types the query into the toolbar's search field of the tab on screen. */
    fun search(query: String) {
        (MainActivity2.toolbar!!.menu.findItem(R.id.search_).actionView as SearchView).setQuery(query, false)
        idle()
    }

    /** A playlist on the device holding the given audio ids; its id. */
    fun playlist(name: String, vararg audioIds: Long): Long {
        val uri = app.contentResolver.insert(MediaStore.Audio.Playlists.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
            ContentValues().apply { put("name", name) })!!
        val id = uri.lastPathSegment!!.toLong()
        for (audio in audioIds) app.contentResolver.insert(MediaStore.Audio.Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY, id),
            ContentValues().apply { put("audio_id", audio); put("play_order", 0) })
        return id
    }

    /** Runs the app's disk thread and main thread until both have nothing left to do. */
    fun idle() {
        repeat(4) {
            val latch = CountDownLatch(1)
            AppExecutors.getInstance().diskIO().execute { latch.countDown() }
            latch.await(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
    }

    /** Answers the activity's last permission request as a user who allows or refuses it. */
    fun answerPermissions(activity: Activity, allow: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    /** The next activity the app starts, waiting for the app's own threads that start it. */
    fun nextStartedActivity(): Intent? {
        repeat(100) {
            val next = shadowOf(app as android.app.Application).nextStartedActivity
            // the system's permission dialog is the host's part, answered by answerPermissions
            if (next != null && next.action != PackageManager.ACTION_REQUEST_PERMISSIONS) return next
            if (next != null) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Hands the services the app started to Music_Service, as the system would, and delivers the
     * player's prepared event that Android sends after prepare() returns.
     */
    fun runStartedServices(): Music_Service? {
        while (true) {
            val intent = shadowOf(app as android.app.Application).nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(Music_Service::class.java, intent).create().also {
                service = it
                val info = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, Music_Service::class.java) }
                shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(info))
            }
            controller.withIntent(intent).startCommand(0, ++startId)
            Music_Service.mediaPlayer?.let { shadowOf(it).invokePreparedListener() }
            shadowOf(Looper.getMainLooper()).idle()
        }
        idle()
        return service?.get()
    }
}
