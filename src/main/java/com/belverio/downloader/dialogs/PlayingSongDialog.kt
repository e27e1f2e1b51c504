/*
 * Shows a dialog that plays one local audio file with its thumbnail, title, a play/pause button
 * and a seek bar. The song arrives as a serialized OtherModel under the "song_data" argument in
 * onCreate. onCreateDialog then inflates the layout, binds views, wires listeners, fills data and
 * starts playback, in that order, since each step uses fields the step before it set. A Handler
 * runnable moves the bar once a second from the player's position, and dragging the bar seeks the
 * player. Dismissing the dialog cancels the runnable and stops and releases the player.
 */
package com.belverio.downloader.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.belverio.downloader.R
import com.belverio.downloader.model.OtherModel

import java.io.File

class PlayingSongDialog : DialogFragment() {
    private lateinit var playingSongView: View
    private lateinit var imgSongThumb: ImageView
    private lateinit var lblSongTitle: TextView
    private lateinit var imgPlayPause: ImageView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var seekbarSongProgress: SeekBar
    /**
     * Null when the argument is missing or is not an OtherModel; playSong then returns without
     * creating a player.
     */
    private var songData: OtherModel? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * posted runnables run on that thread.
     */
    private var handler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        songData = arguments?.getSerializable("song_data") as? OtherModel
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent because the builder attaches it as the dialog's content view.
        playingSongView = LayoutInflater.from(activity!!).inflate(R.layout.dialog_playing_song, null)
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(playingSongView)

        initControls()
        setListener()
        fillData()
        // Must follow initControls, since starting playback sets imgPlayPause and the updater
        // writes seekbarSongProgress.
        playSong()

        val dialog = builder.create()
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    /**
     * Adds the fragment through commitAllowingStateLoss, so showing after the activity saved its
     * state does not throw; any other exception is printed and the dialog is not added.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            println(e.message)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The status bar color takes effect because the flag above lets the window draw system
            // bar backgrounds.
            dialog!!.window!!.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Playback is released however the dialog is dismissed.
        clearMediaPlayer()
    }

    private fun initControls() {
        imgSongThumb = playingSongView.findViewById(R.id.img_song_thumb)
        lblSongTitle = playingSongView.findViewById(R.id.lbl_song_title)
        imgPlayPause = playingSongView.findViewById(R.id.img_play_pause)
        seekbarSongProgress = playingSongView.findViewById(R.id.seekbar_song_progress)

        // Progress is kept in thousandths of the song's duration
        seekbarSongProgress.max = 1000
    }

    private fun setListener() {
        imgPlayPause.setOnClickListener {
            togglePlayingSong()
        }

        seekbarSongProgress.setOnSeekBarChangeListener(onSeekBarChangeListener)
    }


    private fun fillData() {
        Glide.with(requireContext()).load(songData?.othersPath).error(R.drawable.video_no_image)
            .into(imgSongThumb)
        lblSongTitle.text = songData?.otherTitle
    }

    private fun playSong() {
        // With no song, a deleted file or a format that cannot play, there is no player and the
        // dialog shows without playback.
        mediaPlayer = MediaPlayer.create(requireContext(), Uri.fromFile(File(songData?.othersPath ?: return))) ?: return
        // With looping off, the end of the song reaches the completion listener.
        mediaPlayer.isLooping = false
        // MediaPlayer.create returns a player that is already prepared, so no prepared event
        // follows; the listener's work is run here directly.
        onPreparedListener.onPrepared(mediaPlayer)
        mediaPlayer.setOnCompletionListener(onCompletionListener)
    }

    private val onPreparedListener = object : MediaPlayer.OnPreparedListener {
        override fun onPrepared(player: MediaPlayer) {
            // Starts playback and the one-second progress updater on the prepared player.
            mediaPlayer.start()
            imgPlayPause.setImageResource(R.drawable.video_pause)
            handler.postDelayed(songSeekbarHandler, 1000)
        }
    }

    private val onCompletionListener = object : MediaPlayer.OnCompletionListener {
        override fun onCompletion(player: MediaPlayer) {
            // The play icon returns, and a later tap on it calls start, which plays the finished
            // song again from the beginning.
            imgPlayPause.setImageResource(R.drawable.video_play)
            seekbarSongProgress.progress = 0
        }
    }

    private fun togglePlayingSong() {
        // With no player, as playSong leaves it for a missing or unplayable file, the button does
        // nothing.
        if (!::mediaPlayer.isInitialized) return
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            imgPlayPause.setImageResource(R.drawable.video_play)
        } else {
            mediaPlayer.start()
            imgPlayPause.setImageResource(R.drawable.video_pause)
        }
    }

    private val onSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser && ::mediaPlayer.isInitialized) {
                // Maps the 0 to 1000 bar onto the track; for a 240000 ms song at progress 250,
                // playPos is 240000 * 250 / 1000 = 60000 ms. Multiplying as Long keeps the product
                // from overflowing Int on long tracks.
                val playPos = mediaPlayer.getDuration().toLong() * seekbarSongProgress.getProgress() / 1000
                mediaPlayer.seekTo(playPos.toInt())
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Restarts the once-a-second updater after the user releases the bar.
            if (::mediaPlayer.isInitialized) handler.postDelayed(songSeekbarHandler, 1000)
        }

    }

    private val songSeekbarHandler = object : Runnable {
        override fun run() {
            // At 30000 ms of a 120000 ms song this gives 1000 * 0.25 = 250; dividing as Double
            // avoids integer division truncating the ratio to zero.
            val progress = 1000 * (mediaPlayer.getCurrentPosition().toDouble() / mediaPlayer.getDuration())
            seekbarSongProgress.progress = progress.toInt()
            // Reposts itself, so updates continue until clearMediaPlayer removes the callback.
            handler.postDelayed(this, 1000)
        }
    }

    private fun clearMediaPlayer() {
        // Removed before the player check, so no pending update is left to read a stopped or
        // released player.
        handler.removeCallbacks(songSeekbarHandler)
        if (!::mediaPlayer.isInitialized) return
        mediaPlayer.stop()
        mediaPlayer.release()
    }
}
