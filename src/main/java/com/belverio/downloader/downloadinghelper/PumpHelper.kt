/*
 * Starts Pump downloads for a chosen video resolution and reports on them through notifications,
 * database rows and badge views. One process-wide instance holds the current video data, link and
 * counters. newDownload stores them, getDownloadLocation waits for saved settings to pick a folder
 * and a free file name, and startDownload submits the request with a listener. The listener's
 * callbacks do the rest: progress refreshes the list row and the ongoing notification, success
 * records a Downloads row and updates the completed badge, and failure shows a message, deletes
 * the task and cancels its notification.
 */
package com.belverio.downloader.downloadinghelper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.huxq17.download.Pump
import com.huxq17.download.core.DownloadInfo
import com.huxq17.download.core.DownloadListener
import com.belverio.downloader.DownloadingActivity
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import com.belverio.downloader.adapters.DownloadingTaskAdapter
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Downloads
import com.belverio.downloader.data.DownloadsRepo
import com.belverio.downloader.data.Setting
import com.belverio.downloader.data.SettingRepo
import com.belverio.downloader.fragments.HomeFragment
import com.belverio.downloader.model.DownloadVideoData

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The constructor is private, so callers must go through getInstance.
 */
class PumpHelper private constructor(private val context: Context){
    /**
     * Both lateinit fields are set only by newDownload, so startDownload and getTag throw if they
     * run before the first newDownload.
     */
    private lateinit var videoData: DownloadVideoData
    private lateinit var videoLink:String
    private var settingRepo: SettingRepo
    internal lateinit var downloadRepo: DownloadsRepo
    /**
     * A null value still goes into the tag, as the text "null", through the string template in
     * getTag.
     */
    private var actualLink:String?=null
    /**
     * Count of running downloads shown on the home badge. increaseDownloadNumber and
     * decreaseDownloadNumber change it, and showDownloadBadge resets it from Pump's list.
     */
    private var downloadingTaskNumber=0
    /**
     * The completed-count view currently added to the download tab, kept so it can be removed
     * before a new one is added.
     */
    internal lateinit var badge:View
    /**
     * Completed downloads since removeBadgeDownloadCompleteBadge last reset it.
     */
    private var downloadedTaskNumber=0
    /**
     * Path of the last file counted as complete, so repeated success callbacks for one file bump
     * the badge only once.
     */
    internal lateinit var lastDownloadFile:String
    companion object {
        /**
         * Used as the notification channel id, as the string "1010", not as a notification id.
         * Those come from createTime or a random number.
         */
        const val NOTIFICATION_ID=1010
        @Volatile
        private var INSTANCE: PumpHelper? = null

        /**
         * Double-checked locking with the volatile field creates only one instance; the
         * application context of the first call is kept for the whole process, so no screen is.
         */
        fun getInstance(context:Context): PumpHelper {
            if (INSTANCE === null) {
                synchronized(this) {
                    if (INSTANCE === null) {
                        INSTANCE = PumpHelper(context.applicationContext)
                    }
                }
            }
            return INSTANCE!!
        }
    }
    init {
        val settingDao = AppDatabase.getInstance(context).settingDao()
        settingRepo = SettingRepo.getInstance(settingDao)

        var downloadsDao = AppDatabase.getInstance(context).downloadsDao()
        downloadRepo = DownloadsRepo.getInstance(downloadsDao)
        lastDownloadFile=""
    }

    fun newDownload(videoData: DownloadVideoData,actualLink:String?){
        this.videoData=videoData
        // Picks the link at selectedResolution; a null list or link throws from the !!, and an
        // index outside the list throws as well.
        videoLink=videoData.videoResolution!![videoData.selectedResolution].videoLink!!
        this.actualLink=actualLink
        getDownloadLocation()
    }


    private fun startDownload(file: File){
        val tag=getTag()
        // The tag carries the thumbnail url and source link through to onSuccess, where
        // getDownloadFrom reads the link back.
        val pumpRequest=Pump.newRequest(videoLink, file.absolutePath)
            .forceReDownload(true)
            .threadNum(3)
            .tag(tag)
            .setRetry(20)
            .listener(object: DownloadListener(){
                override fun onSuccess() {
                    decreaseDownloadNumber()
                    val fileName=File(getDownloadInfo().filePath)
                    val title=fileName.nameWithoutExtension
                    // The source link is read back from the tag and stored with the Downloads row.
                    val from=getDownloadFrom(getDownloadInfo().tag)
                    val downloads=Downloads(null,from,getDownloadInfo().filePath,title,getDownloadInfo().id)
                    // The row is inserted in a coroutine so the callback does not wait on the
                    // database.
                    GlobalScope.launch{downloadRepo.insertDownload(downloads)}
                    // Only the first success for a given path updates the completed badge and
                    // clears hidden entries.
                    if (lastDownloadFile!=getDownloadInfo().filePath){
                        lastDownloadFile=getDownloadInfo().filePath
                        showBadgeDownloadCompleteBadge()
                        removeAllHiddenFolder(getDownloadInfo().filePath)
                    }
                    (getDownloadInfo().extraData as? DownloadingTaskAdapter.DownloadingTaskViewHolder)?.removeFromList(getDownloadInfo())
                }

                // Rebinds the row only when extraData is a view holder. Once a task is DELETED, no
                // notification is posted, so a removed task does not reappear.
                override fun onProgress(progress: Int) {
                    (getDownloadInfo().extraData as? DownloadingTaskAdapter.DownloadingTaskViewHolder)?.bind(getDownloadInfo())
                    if (getDownloadInfo().status!=DownloadInfo.Status.DELETED){
                        showNotification(getDownloadInfo())
                    }

                }
                override fun onFailed() {
                    decreaseDownloadNumber()
                    showErrorMessage(getDownloadInfo().errorCode)
                    Pump.deleteById(getDownloadInfo().id)
                    // Cancels with the same id showDownloadingNotification used, so the failed
                    // task's progress notification disappears.
                    getNotificationManager().cancel(getDownloadInfo().createTime.toInt())
                }
            })

        pumpRequest.submit()
        // The running count and badge go up only after submit returns.
        increaseDownloadNumber()
        Toast.makeText(context,"Download Started",Toast.LENGTH_SHORT).show()
    }

    private fun getDownloadLocation() {
        var videoTitle=videoData.videoTitle
        var fileName="${videoTitle}${videoData.extension}"
        // Slashes would add directory levels to the path, so a title "a/b" with ".mp4" becomes "a
        // b.mp4".
        fileName=fileName.replace("/"," ")

        val settingLiveData=settingRepo.settings


        val observer=object :Observer<Setting>{
            override fun onChanged(setting: Setting?) {
                setting?.let {
                    // Nothing happens until a setting with a non-null downloadLocation arrives.
                    // Until then the observer stays registered and waits for the next value.
                    it.downloadLocation?.let { directory ->

                        val downloadFolder =
                            if (it.isPrivateFolder == true) File(
                                it.privateDownloadLocation ?: "/storage/emulated/0/DownloaderPro/Downloads/.private"
                            ) else File(
                                it.downloadLocation ?: "/storage/emulated/0/DownloaderPro/Downloads/"
                            )
                        if (!downloadFolder.exists()) {
                            downloadFolder.mkdirs()
                        }
                        // If the name is already taken, a timestamp is appended so an existing
                        // file is not overwritten.
                        val file = getUnusedFile(File(downloadFolder.toString(), fileName))
                        startDownload(file)
                        settingLiveData.removeObserver(this)
                    }
                }

            }

        }
        // Observed without a lifecycle owner, as this singleton outlives any screen; the observer
        // removes itself once it has started the download.
        settingLiveData.observeForever(observer)


    }
    /**
     * At 100 percent the ongoing notification is cancelled and a completion notification is
     * posted. Below that, the ongoing notification is updated.
     */
    internal fun showNotification(downloadInfo:DownloadInfo){

        if (downloadInfo.progress==100){
            removeNotification(downloadInfo)
            showCompleteNotification(downloadInfo)
        }else{
            showDownloadingNotification(downloadInfo)
        }
    }
    // The tag holds the thumbnail url and the source link, separated by "(:-)"
    private fun getTag(): String {
        return "${videoData.thumbUrl}(:-)$actualLink"
    }
    /**
     * Returns the text after the first "(:-)". For example, "t.jpg(:-)page" gives "page". A null
     * tag gives null, and a tag without the separator throws.
     */
    internal fun getDownloadFrom(tag:String?):String?{
        return tag?.split("(:-)")?.get(1)
    }
    private fun showCompleteNotification(downloadInfo:DownloadInfo){

        val completeNotification=  RemoteViews("com.belverio.downloader", R.layout.layout_notification_downloaded)
        completeNotification.setTextViewText(R.id.lbl_download_complete_time,getCompleteReadabletime())
        completeNotification.setTextViewText(R.id.lbl_downloaded_file_name,File(downloadInfo.filePath).name)
        // The match is a substring test on the whole path: "clip.mp4" gives 0, "pic.jpg" gives 1,
        // and anything else gives 2. The result is sent as the child fragment index.
        val taskNumber=when{
            downloadInfo.filePath.contains(".mp4")->0
            downloadInfo.filePath.contains(".jpg")->1
            else->2
        }
        val intent =
            Intent(context, MainActivity::class.java).apply {flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // These extra keys, spelling included, must match what MainActivity reads.
                putExtra("initial_main_fragment",R.id.navigation_download)
                putExtra("intial_child_fragment_index",taskNumber)
            }
        val pendingIntent: PendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        var builder = NotificationCompat.Builder(context, NOTIFICATION_ID.toString())
            .setSmallIcon(android.R.drawable.arrow_down_float)
            .setSound(null)
            .setWhen(0)
            .setCustomContentView(completeNotification)
            .setContentIntent(pendingIntent)

        val notification=builder.build()
        // A random id from 0 to 9999 keeps each completion as its own notification instead of
        // replacing the previous one.
        NotificationManagerCompat.from(context).notify(Random().nextInt(10000), notification)
    }
    /**
     * Only these three error codes show a toast; any other code fails silently.
     */
    internal fun showErrorMessage(errorCode:Int){
        when(errorCode ){
            1002->Toast.makeText(context,"Downloading file not found.please try letter",Toast.LENGTH_SHORT).show()
            1005->Toast.makeText(context,"Not enough space for download",Toast.LENGTH_SHORT).show()
            2001->Toast.makeText(context,"No network to download file.",Toast.LENGTH_SHORT).show()

        }
    }
    fun showDownloadingNotification(downloadInfo:DownloadInfo){
        val notification= RemoteViews("com.belverio.downloader", R.layout.layout_notification_downloading)
        // Registering the same channel id again does no harm on Android, so this runs on every
        // progress update.
        createNotificationChannel()
        notification.setTextViewText(R.id.lbl_downloading_file_name,File(downloadInfo.filePath).name)
        notification.setProgressBar(R.id.progress_downloading,100,downloadInfo.progress,false)
        val intent =
            Intent(context, DownloadingActivity::class.java).apply { flags=Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
        val pendingIntent: PendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

        if (downloadInfo.status!=null){
            // PAUSING is shown as "Paused" and STOPPED as "Fail". Other statuses leave the
            // layout's text unchanged.
            when(downloadInfo.status){
                DownloadInfo.Status.PAUSED->notification.setTextViewText(R.id.lbl_downloading_status,"Paused")
                DownloadInfo.Status.RUNNING->notification.setTextViewText(R.id.lbl_downloading_status,"Downloading")
                DownloadInfo.Status.WAIT->notification.setTextViewText(R.id.lbl_downloading_status,"Waiting")
                DownloadInfo.Status.PAUSING->notification.setTextViewText(R.id.lbl_downloading_status,"Paused")
                DownloadInfo.Status.STOPPED->notification.setTextViewText(R.id.lbl_downloading_status,"Fail")
                else->{}
            }
        }



        // Bytes are divided by 1024 twice, so 5242880 becomes "5.00 MB". The decimal mark follows
        // the default locale.
        notification.setTextViewText(R.id.lbl_download_complete,String.format("%.2f MB",downloadInfo.completedSize.toDouble().div(1024.0).div(1024.0)))
        notification.setTextViewText(R.id.lbl_download_size,String.format("%.2f MB",downloadInfo.contentLength.toDouble().div(1024.0).div(1024.0)))


        var builder = NotificationCompat.Builder(context, NOTIFICATION_ID.toString())
            .setSmallIcon(android.R.drawable.arrow_down_float)
            .setDefaults(0)
            .setSound(null)
            .setWhen(0)
            .setCustomContentView(notification)
            .setContentIntent(pendingIntent)
        val notificationForUser= builder.build()

        val notificationManager = NotificationManagerCompat.from(context)
        // The id is the task's createTime as an Int, so every update for a task replaces that
        // task's notification. The same id is cancelled on failure and completion.
        notificationManager.notify(downloadInfo.createTime.toInt(), notificationForUser)

    }


    /**
     * Channels exist only on Android O and later. Low importance and no sound keep the frequent
     * progress updates quiet.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Downloading inform"
            val descriptionText = "This notification is used to show downloading status of your item."
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(NOTIFICATION_ID.toString(), name, importance).apply {
                description = descriptionText
                setSound(null,null)
            }
            val notificationManager: NotificationManager = getNotificationManager()
            notificationManager.createNotificationChannel(channel)
        }
    }


    /**
     * A null info is ignored.
     */
    fun removeNotification(downloadInfo: DownloadInfo?){
        if (downloadInfo!=null) {
            getNotificationManager().cancel(downloadInfo.createTime.toInt())
        }
    }

    private fun getCompleteReadabletime(): String {
        // "KK" is the hour from 0 to 11, so half past noon shows as "00:30 PM".
        val formatter=SimpleDateFormat("KK:mm a",Locale.getDefault())
        val date=Calendar.getInstance().time
        return formatter.format(date)
    }

    fun increaseDownloadNumber(){
        downloadingTaskNumber++
        runCatching { HomeFragment.homeFragment }.getOrNull()?.run {
            val badge=this.view!!.findViewById<TextView>(R.id.lblDownloadingTask)
            badge.visibility= View.VISIBLE
            // Counts above 9 are shown as "9+".
            badge.text=if (downloadingTaskNumber>9){
                "9+"
            }else{
                "$downloadingTaskNumber"
            }
        }
    }

    // Appends a timestamp to the name when the file already exists
    private fun getUnusedFile(file:File):File{
        val dateFormat= SimpleDateFormat("ddMMyyyy_HHmmss",Locale.getDefault())
        val date=Calendar.getInstance().time
        if (file.exists()){
            val newFileName="${file.nameWithoutExtension}_${dateFormat.format(date)}.${file.extension}"
            return File(file.parent,newFileName)
        }else{
            return file
        }
    }

    fun decreaseDownloadNumber(){
        downloadingTaskNumber--
        runCatching { HomeFragment.homeFragment }.getOrNull()?.run {
            val badge=this.view!!.findViewById<TextView>(R.id.lblDownloadingTask)

            if (downloadingTaskNumber>9){
                badge.text="9+"
            }else if (downloadingTaskNumber<=0){
                downloadingTaskNumber=0
                badge.visibility=View.GONE
            }else {
                badge.text=downloadingTaskNumber.toString()
            }
        }
    }


    fun showDownloadBadge(){
        runCatching { HomeFragment.homeFragment }.getOrNull()?.run {
            // Recounts from Pump's list, leaving out FINISHED entries, and replaces the in-memory
            // count.
            val download=Pump.getDownloadingList().filter {  it.status!= DownloadInfo.Status.FINISHED}
            downloadingTaskNumber=download.size
            val badge=view!!.findViewById<TextView>(R.id.lblDownloadingTask)
            badge.visibility= View.VISIBLE
            if (downloadingTaskNumber>9){
                badge.text="9+"
            }else if (downloadingTaskNumber<=0){
                badge.text="0"
                badge.visibility=View.GONE
            }else{
                badge.text=downloadingTaskNumber.toString()
            }
        }

    }
    fun showBadgeDownloadCompleteBadge(){
        // Needs MainActivity.navView to be set and to contain the download item.
        val bottomNavigation=MainActivity.navView.findViewById<BottomNavigationItemView>(R.id.navigation_download)
        if (this::badge.isInitialized){
            bottomNavigation.removeView(badge)
        }
        // A fresh view is inflated with no parent and added by hand below, after the old one has
        // been removed.
        badge= LayoutInflater.from(context).inflate(R.layout.layout_downloaded_badge,null,true)
        var badgeLabel=badge.findViewById<TextView>(R.id.lbl_downloaded_task)
        // Example: the tenth completion shows "9+".
        downloadedTaskNumber+=1

        badgeLabel.text=if (downloadedTaskNumber>9){
            "9+"
        }else{
            downloadedTaskNumber.toString()
        }
        bottomNavigation.addView(badge)
    }
    fun removeBadgeDownloadCompleteBadge(){
        // Clearing lastDownloadFile lets the next success of the same path be counted again.
        downloadedTaskNumber=0
        lastDownloadFile=""
        if (this::badge.isInitialized){
            val parent=badge.parent as? ViewGroup
            if (parent !=null) {
                parent.removeView(badge)
            }
        }

    }
    /**
     * Deletes every dot-named entry, files or folders, beside the downloaded file except those
     * whose names start with ".private". For example, ".thumbs" is removed and ".private" is kept.
     */
    fun removeAllHiddenFolder(filePath: String?){
        if (filePath==null) return
        val folder=File(filePath).parentFile
        // listFiles gives null when the folder cannot be read, which skips the loop.
        val allFolder=folder.listFiles()
        if (allFolder!=null && allFolder.isNotEmpty()){
            allFolder.forEach {
                if (!it.name.startsWith(".private") && it.name.startsWith(".")){
                    it.deleteRecursively()
                }
            }
        }
    }

    internal fun getNotificationManager(): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
