/*
 * Queues M3U8 video downloads in one app-wide instance and downloads them one at a time by
 * fetching every segment of the chosen resolution and appending it to a single .mp4 file.
 * newDownload puts an item at the front of m3u8VideoDetailsList, and prepareFileForSave waits for
 * the settings to fix its file path; only an item added to an empty list starts at once.
 * startDownload runs a worker thread whose per-segment progress flows through setProgress and
 * showNotification on the main thread. When an item reaches 100 or fails, the last element of the
 * list, the oldest waiting item, is started next. totalLength, completedLength, progress and
 * m3u8VideoDetails describe only the current item and are shared between the worker and the main
 * thread.
 */
package com.belverio.downloader.downloadinghelper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer

import com.belverio.downloader.DownloadingActivity
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import com.belverio.downloader.adapters.M3U8DownloadingAdapter
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Downloads
import com.belverio.downloader.data.DownloadsRepo
import com.belverio.downloader.data.Setting
import com.belverio.downloader.data.SettingRepo
import com.belverio.downloader.model.M3U8VideoDetails

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class M3U8DownloadHelper {
    /**
     * Sum of the current item's segment sizes in bytes, built by the worker's first pass and
     * corrected in the second pass for segments of unknown length; the main thread reads it for
     * the notification.
     */
    internal var totalLength : Long = 0
    /**
     * Size of the output file on disk after the latest appended segment, so any bytes already in
     * the file count too.
     */
    internal var completedLength : Long = 0

    /**
     * Whole percent from 0 to 100 for the current item; setProgress and showNotification treat
     * exactly 100 as completion.
     */
    private var progress : Int = 0
    /**
     * The item being downloaded or last downloaded; it is lateinit, so isDownloading checks it
     * before reading, while other callers assume a download has already started.
     */
    lateinit var m3u8VideoDetails: M3U8VideoDetails

    private val context: Context
    private val settingRepo : SettingRepo
    private val downloadRepo : DownloadsRepo



    /**
     * Private, so instances come only from getInstance; both repos are built from the shared
     * AppDatabase.
     */
    private constructor(con: Context) {
        context = con

        settingRepo = SettingRepo.getInstance(
            AppDatabase.getInstance(context).settingDao()
        )

        downloadRepo = DownloadsRepo.getInstance(
            AppDatabase.getInstance(context).downloadsDao()
        )
    }

    /**
     * Newest item sits at index 0 and the current one at the end. Adding A, then B, then C gives
     * [C, B, A]; A runs, and once A is removed, last() picks B, so items run in the order they
     * were added. A paused item stays in the list; completion or failure removes it.
     */
    val m3u8VideoDetailsList = mutableListOf<M3U8VideoDetails>()

    fun newDownload(m3u8VideoDetails : M3U8VideoDetails) {
        m3u8VideoDetailsList.add(0, m3u8VideoDetails)

        // A size of 1 means the list was empty and nothing is running, so this item starts as soon
        // as its path is known; otherwise it only gets a path and waits for its turn.
        if(m3u8VideoDetailsList.size == 1) {
            prepareFileForSave(true)
        } else {
            prepareFileForSave(false)
        }

        Toast.makeText(context, "Download Started", Toast.LENGTH_SHORT).show()

        // Raises the count kept by PumpHelper; completion and both cancel methods lower it, and
        // resumeDownload raises it again.
        PumpHelper.getInstance(this.context).increaseDownloadNumber()
    }


    private fun prepareFileForSave(needToStartNow : Boolean) {
        lateinit var savedFile: File
        val tempM3U8VideoDetails = m3u8VideoDetailsList[0]
        // createTime also identifies the item in removeFromList and, cut to an Int, serves as the
        // id of its progress notification.
        tempM3U8VideoDetails.createTime = System.currentTimeMillis()
        tempM3U8VideoDetails.isDownloading = false
        var fileName = "${tempM3U8VideoDetails.videoTitle}.mp4"
        // A slash in the title would name a subfolder, so it becomes a space.
        fileName = fileName.replace("/", " ")

        // Waits for the settings to know the target folder, then stores the file path once
        val settings = settingRepo.settings
        // The settings LiveData is observed without a lifecycle owner, as this singleton outlives
        // any screen. The observer removes itself after the first usable value, so the path is
        // set only once per item.
        settings.observeForever(object : Observer<Setting> {
            override fun onChanged(t: Setting?) {
                if (t == null || t.downloadLocation == null) {
                    return
                }

                // isPrivateFolder is nullable, and null counts as the public folder; a missing
                // private location falls back to a fixed path.
                var directory = if(t.isPrivateFolder == true) {
                    File(t.privateDownloadLocation?:"/storage/emulated/0/DownloaderPro/Downloads/.private")
                } else {
                    File(t.downloadLocation?:"/storage/emulated/0/DownloaderPro/Downloads/")
                }

                if (!directory.exists()) {
                    directory.mkdirs()
                }

                savedFile = File(directory.toString(), fileName)
                val targetFile = getUnusedFile(savedFile)
                tempM3U8VideoDetails.filePath = targetFile.absolutePath
                m3u8VideoDetailsList.removeAt(0)
                m3u8VideoDetailsList.add(0, tempM3U8VideoDetails)
                // A running download gets targetFile directly, while a waiting item is started
                // later from the filePath stored above.
                if(needToStartNow) {
                    m3u8VideoDetails = m3u8VideoDetailsList[0]
                    startDownload(targetFile)
                }
                settings.removeObserver(this)
            }
        })
    }

    /**
     * Returns the file unchanged when its name is free; otherwise it adds an underscore and the
     * current time as ddMMyyyy_HHmmss before the extension, so clip.mp4 becomes clip_, then that
     * stamp, then .mp4.
     */
    private fun getUnusedFile(originalFile : File) : File {
        val simpleDateFormat = SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault())
        val calendar = Calendar.getInstance()
        val createTimeString = simpleDateFormat.format(calendar.time)
        lateinit var resultFile : File
        if(originalFile.exists()) {
            val nameWithoutExtension = originalFile.nameWithoutExtension + "_"
            val dotExtension = "." + originalFile.extension
            val newFileFullName = nameWithoutExtension + createTimeString + dotExtension
            resultFile = File(originalFile.parent, newFileFullName)
        } else {
            resultFile = originalFile
        }
        return resultFile
    }


    /**
     * Worker of the current item; it is lateinit, so both cancel methods need a download to have
     * started first. Each startDownload replaces it, and the error path compares against it.
     */
    private lateinit var downloadThread : Thread

    /**
     * Resets both the item's counters and the shared ones before the worker starts, so a restarted
     * or next item begins at 0.
     */
    private fun startDownload(file : File) {
        m3u8VideoDetails.isDownloading = true
        m3u8VideoDetails.totalLength = 0
        m3u8VideoDetails.completedLength = 0
        m3u8VideoDetails.progress = 0
        totalLength = 0
        completedLength = 0
        progress = 0

        var videoResolutionAndTsFile = m3u8VideoDetails.videoResolutionAndTsFile
        var downloadType = m3u8VideoDetails.selectedResolution
        // The segment list is looked up by selectedResolution; both !! throw on the calling thread
        // if the item has no resolution data or no selection.
        var tsFiles : M3U8VideoDetails.VideoResolutionAndTsFile = videoResolutionAndTsFile!!.get(downloadType!!)
        // Kept so the error path acts on this item even after m3u8VideoDetails points to the next
        // one.
        val details = m3u8VideoDetails

        downloadThread = Thread(object : Runnable {
            override fun run() {
                try {
                    // First pass only sums up the sizes of all segments
                    tsFiles.tsFileList?.forEach {
                        // The first pass opens one connection per segment just to read its size.
                        // URLConnection reports -1 when the length is unknown; such a segment counts
                        // as 1 byte until the second pass has read it, so the total is not reached
                        // before the last segment is written.
                        val fileTsConnection = URL(it).openConnection()
                        totalLength += if (fileTsConnection.contentLength < 0) 1 else fileTsConnection.contentLength
                        (fileTsConnection as? HttpURLConnection)?.disconnect()
                    }
                    // Stored before any segment is written, so the first progress value has a real
                    // denominator.
                    m3u8VideoDetails.totalLength = totalLength

                    // Second pass appends every segment to the output file
                    tsFiles.tsFileList?.forEach {
                        // Every later iteration checks again, so after an interrupt all remaining
                        // segments are skipped even though the loop itself runs on.
                        if (Thread.currentThread().isInterrupted) {
                            return@forEach
                        }

                        val fileTsConnection = URL(it).openConnection()
                        val bytes = fileTsConnection.getInputStream().use { input -> input.readBytes() }
                        // A segment read after a cancel is not written, as the fields may already
                        // serve the next item.
                        if (Thread.currentThread().isInterrupted) {
                            return@forEach
                        }
                        if (fileTsConnection.contentLength < 0) {
                            // Replaces the 1-byte placeholder with the real size: a 300000-byte
                            // segment of unknown length adds 299999.
                            totalLength += bytes.size - 1
                            m3u8VideoDetails.totalLength = totalLength
                        }
                        // Opened in append mode for each segment, so the segments end up back to
                        // back in one file.
                        FileOutputStream(file, true).use { stream -> stream.write(bytes) }
                        completedLength = file.length()
                        m3u8VideoDetails.completedLength = completedLength
                        setProgress()

                        // Queued after setProgress's own main-thread post; the notification reads
                        // the shared progress as it stands when the call runs, not as it stood for
                        // this segment.
                        GlobalScope.launch(Dispatchers.Main) {
                            showNotification()
                        }
                    }
                } catch (e: Exception) {
                    // A failure in either pass removes the progress notification and ends the item
                    // like a cancel, which starts the next queued one; an item that was cancelled
                    // already is left as it is.
                    removeNotification()
                    // The worker is captured so that a failure in an old thread, after
                    // resumeDownload or the next item has replaced downloadThread, does not cancel
                    // the newer download.
                    val worker = Thread.currentThread()
                    GlobalScope.launch(Dispatchers.Main) {
                        if (worker === downloadThread && details.isDownloading) {
                            removeFromList(details)
                            cancelCurrentDownloadAndStartAnother()
                            (details.extraData as? M3U8DownloadingAdapter.M3U8DownloadingViewHolder)?.showFail()
                        }
                    }
                }
            }
        })

        downloadThread.start()
    }


    fun showNotification() {
        // One call is queued per segment; calls that run after this item ended do nothing, so
        // a finished video is completed once.
        if(!m3u8VideoDetails.isDownloading) return
        // Progress truncates, so 100 is reached only when completedLength equals totalLength: 999
        // of 1000 bytes gives 99.9, kept as 99.
        if(progress == 100) {
            removeNotification()
            showCompleteNotification()
            saveToDownloads()

            PumpHelper.getInstance(this.context).decreaseDownloadNumber()
            PumpHelper.getInstance(this.context).showBadgeDownloadCompleteBadge()
            m3u8VideoDetails.isDownloading = false
            removeFromList(m3u8VideoDetails)

            if(m3u8VideoDetailsList.isNotEmpty()) {
                // last() is the oldest waiting item, and prepareFileForSave has already stored its
                // path.
                m3u8VideoDetails = m3u8VideoDetailsList.last()
                val fileName = m3u8VideoDetails.filePath
                startDownload(File(fileName))
            }
        } else {
            showDownloadingNotification()
        }
    }

    /**
     * The values are read on the calling thread before the coroutine starts, so a queue that has
     * moved on does not change what is stored; the insert runs on GlobalScope's default
     * dispatcher, off the main thread.
     */
    private fun saveToDownloads() {
        val downloadFrom = m3u8VideoDetails.downloadFrom
        val fileName = m3u8VideoDetails.filePath
        val fileTitle = m3u8VideoDetails.videoTitle
        val createTime = m3u8VideoDetails.createTime.toString()

        GlobalScope.launch {
            downloadRepo.insertDownload(Downloads(null, downloadFrom, fileName, fileTitle, createTime))
        }
    }

    fun setProgress() {
         // Progress is recomputed only while completedLength does not exceed totalLength; for
         // example, 1000000 of 4000000 bytes gives 25.
         if(completedLength <= totalLength) {
             progress = (completedLength.toDouble() / totalLength.toDouble() * 100).toInt()
             m3u8VideoDetails.progress = progress
             println(progress)
             GlobalScope.launch(Dispatchers.Main) {
                 var m3u8DownloadingViewHolder = m3u8VideoDetails.extraData as? M3U8DownloadingAdapter.M3U8DownloadingViewHolder
                 m3u8DownloadingViewHolder?.let {
                     it.bind(m3u8VideoDetails)
                 }
             }
         }

        // On completion the item is removed from the adapter, when the downloading screen shows it.
        // The finished item is kept here, since the queue may have moved on when this runs.
        if(progress == 100) {
            val finishedDetails = m3u8VideoDetails
            GlobalScope.launch(Dispatchers.Main) {
                var m3u8DownloadingViewHolder = finishedDetails.extraData as? M3U8DownloadingAdapter.M3U8DownloadingViewHolder
                m3u8DownloadingViewHolder?.removeItem(finishedDetails)
            }
        }
    }


    /**
     * Does not create the channel itself; it posts on the channel id that
     * showDownloadingNotification creates.
     */
    private fun showCompleteNotification() {
        val remoteViews = RemoteViews(
            "com.belverio.downloader",
            R.layout.layout_notification_downloaded
        )

        remoteViews.setTextViewText(R.id.lbl_download_complete_time, getCompleteReadabletime())
        remoteViews.setTextViewText(R.id.lbl_downloaded_file_name, File(m3u8VideoDetails.filePath!!).name)

        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // These extras tell MainActivity which section and which child index to open.
        intent.putExtra("initial_main_fragment", R.id.navigation_download)
        intent.putExtra("intial_child_fragment_index", 0)

        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

        var builder = NotificationCompat.Builder(this.context, NOTIFICATION_ID.toString())
        builder
            .setSmallIcon(android.R.drawable.arrow_down_float)
            .setSound(null)
            .setWhen(0)
            .setCustomContentView(remoteViews)
            .setContentIntent(pendingIntent)

        var notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(this.context)

        // A random id below 10000 gives each finished download its own entry instead of replacing
        // the previous one.
        notificationManager.notify(Random().nextInt(10000), notification)
    }


    /**
     * Runs for every segment; each call rebuilds the whole view and posts again under the item's
     * id, so the entry updates in place.
     */
    private fun showDownloadingNotification() {

        val remoteViews = RemoteViews("com.belverio.downloader", R.layout.layout_notification_downloading)

        // Creating a channel with an id that already exists updates that channel, so repeated
        // calls still leave one channel.
        createNotificationChannel()

        val fileName = m3u8VideoDetails.filePath
        remoteViews.setTextViewText(R.id.lbl_downloading_file_name, File(fileName!!).name)
        remoteViews.setProgressBar(R.id.progress_downloading, 100, progress, false)

        val intent = Intent(context, DownloadingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, 0)

        // Converts bytes to megabytes by dividing by 1024 twice: 5242880 bytes shows as 5.00 MB,
        // with the default locale choosing the decimal separator.
        var downloadedMB = completedLength / 1024.0 / 1024.0
        val downloadedFormatted = String.format("%.2f MB", downloadedMB)
        remoteViews.setTextViewText(R.id.lbl_download_complete, downloadedFormatted)

        val allMB = totalLength / 1024.0 / 1024.0
        var allMBFormatted = String.format("%.2f MB", allMB)

        remoteViews.setTextViewText(R.id.lbl_download_size, allMBFormatted)

        val builder = NotificationCompat.Builder(this.context, NOTIFICATION_ID.toString())
        builder
            .setSmallIcon(android.R.drawable.arrow_down_float)
            .setDefaults(0)
            .setSound(null)
            .setWhen(0)
            .setCustomContentView(remoteViews)
            .setContentIntent(pendingIntent)

        val notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(this.context)

        // createTime is a millisecond Long; toInt keeps only its low 32 bits, possibly negative,
        // but the same item always maps to the same id, which removeNotification cancels.
        notificationManager.notify(m3u8VideoDetails.createTime!!.toInt(), notification)
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(NOTIFICATION_ID.toString(), "Downloading inform", importance).apply {
                description = "This notification is used to show downloading status of your item."
                setSound(null, null)
            }
            getNotificationManager().createNotificationChannel(channel)
        }
    }

    private fun getNotificationManager() : NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }


    fun removeNotification() {
        // Uses the current item's id, so it must run before m3u8VideoDetails moves on to another
        // item.
        getNotificationManager().cancel(m3u8VideoDetails.createTime!!.toInt())
    }

    private fun getCompleteReadabletime() : String {
        // KK gives hours 00 to 11, and a adds AM or PM.
        val simpleDateFormat = SimpleDateFormat("KK:mm a", Locale.getDefault())
        val calendar = Calendar.getInstance()
        return simpleDateFormat.format(calendar.time)
    }


    fun isDownloading() : Boolean {
        // Returns false before any item has been assigned, since reading the lateinit field then
        // would throw.
        if(this::m3u8VideoDetails.isInitialized) {
            return m3u8VideoDetails.isDownloading
        } else {
            return false
        }
    }

    /**
     * Pauses the item: it stays in the list so resumeDownload can start it again; only the flag,
     * the bound view and the count change.
     */
    fun cancelDownloadThread() {
        // The interrupt makes the worker skip the remaining segments. A segment already being read
        // is not written.
        downloadThread.interrupt()

        m3u8VideoDetails.isDownloading = false
        var m3u8DownloadingViewHolder = m3u8VideoDetails.extraData as? M3U8DownloadingAdapter.M3U8DownloadingViewHolder
        m3u8DownloadingViewHolder?.let {
            it.bind(m3u8VideoDetails)
        }

        PumpHelper.getInstance(context).decreaseDownloadNumber()
    }


    /**
     * Starts the current item again after cancelDownloadThread paused it; a running or finished
     * item is left alone. The worker appends from the first segment, so the partial file goes.
     */
    fun resumeDownload() {
        // Does nothing when no item was ever started, when the item is still running, or when
        // completion or failure has removed it from the list.
        if (!this::m3u8VideoDetails.isInitialized || m3u8VideoDetails.isDownloading || m3u8VideoDetails !in m3u8VideoDetailsList) {
            return
        }
        val file = File(m3u8VideoDetails.filePath!!)
        file.delete()
        startDownload(file)
        PumpHelper.getInstance(context).increaseDownloadNumber()
    }


    /**
     * Callers remove the current item from the list first, as the error path does; otherwise
     * last() is the same item, and it starts again into its existing file.
     */
    fun cancelCurrentDownloadAndStartAnother() {
        downloadThread.interrupt()

        m3u8VideoDetails.isDownloading = false
        var m3u8DownloadingViewHolder = m3u8VideoDetails.extraData as? M3U8DownloadingAdapter.M3U8DownloadingViewHolder
        m3u8DownloadingViewHolder?.let {
            it.bind(m3u8VideoDetails)
        }

        PumpHelper.getInstance(context).decreaseDownloadNumber()

        if(m3u8VideoDetailsList.isNotEmpty()) {
            m3u8VideoDetails = m3u8VideoDetailsList.last()
            val fileName = m3u8VideoDetails.filePath
            startDownload(File(fileName))
        }
    }


    /**
     * Matches by createTime rather than by identity and removes only the first match.
     */
    fun removeFromList(m3u8VideoDetails : M3U8VideoDetails) {
        val element = m3u8VideoDetailsList.find {
            it.createTime == m3u8VideoDetails.createTime
        }

        if(element != null) {
            m3u8VideoDetailsList.remove(element)
        }
    }


    companion object {
        /**
         * Used as the notification channel id string, not as the id of any notification.
         */
        const val NOTIFICATION_ID = 1010

        @Volatile
        private var instance: M3U8DownloadHelper? = null

        /**
         * Double-checked locking means only the first caller's application context is kept, so no
         * screen is held after it is gone.
         */
        fun getInstance(context: Context): M3U8DownloadHelper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance =
                            M3U8DownloadHelper(context.applicationContext)
                    }
                }
            }

            return instance!!
        }
    }

}
