/*
 * A view that plays a URL through a newly built ExoPlayer and records a viewing session for live
 * streams. play sets up the player, prepares the media and starts counting. Counting first fetches
 * the stream data. Only when the stream is live does it create a session, keep its id, and start a
 * one-second timer. The timer counts only while the player listener reports playing, and it sends
 * each count as a session update. stop halts the player, ends the timer, and sends the final
 * duration.
 */
package com.elvivik.socialcloud.sdk.video.presentation

import android.content.Context
import android.net.Uri
import android.text.format.DateFormat
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.Toast
import com.elvivik.socialcloud.sdk.streamapi.PartialStreamData
import com.elvivik.socialcloud.sdk.video.StreamPlayerClient
import com.syvavia.sdk.streamplayer.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.Schedulers as Rx3Schedulers
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime

class AmityVideoPlayer : LinearLayout {

    private var exoplayer: SimpleExoPlayer? = null
    /**
     * This is set when playback pauses in STATE_READY. seekToLastWhenResume consumes it on the
     * next resume.
     */
    private var isStopped: Boolean = false
    /**
     * The player listener writes this flag, and the interval filter reads it, so paused seconds
     * are not counted.
     */
    private var isVideoPlaying: Boolean = false
    private var isStopWhenPause: Boolean = false
    /**
     * createStreamSession receives this value before startInterval resets it, so a session's start
     * is the construction time or the previous interval's start.
     */
    private var startedAt = DateTime.now()
    /**
     * This counts played seconds. No shown code resets it, so the count carries over across play
     * calls.
     */
    private var duration: Long = 0
    /**
     * A non-null, undisposed value means counting is active. prepareCounting then skips creating
     * another session.
     */
    private var durationDisposable: Disposable? = null
    private var title: String = ""
    private var sessionId: String? = null

    constructor(context: Context) : super(context) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context)
    }

    private fun inflate(context: Context) {
        inflate(context, R.layout.view_amity_video_player, this)
    }

    /**
     * initPlayer must run first, because prepareVideo calls prepare on the exoplayer it builds.
     */
    fun play(streamId: String, url: String) {
        initPlayer()
        prepareVideo(url)
        prepareCounting(streamId)
    }

    fun stop() {
        // Clearing the media item too resets the player, so playback needs another play() call afterwards.
        exoplayer?.stop()
        exoplayer?.clearMediaItems()
        stopCounting()
    }

    fun pause() {
        exoplayer?.playWhenReady = false
        exoplayer?.playbackState
    }

    fun resume() {
        exoplayer?.playWhenReady = true
        exoplayer?.playbackState
    }

    fun enableStopWhenPause() {
        isStopWhenPause = true
    }

    private fun initPlayer() {
        // Each play() releases any previous player, builds a new one and attaches it to the view.
        exoplayer?.release()
        exoplayer = SimpleExoPlayer.Builder(context).build()
        exoplayer?.playWhenReady = true
        // The listener mirrors the playing state for counting, and it applies the seek-on-resume
        // logic only after enableStopWhenPause.
        exoplayer?.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                isVideoPlaying = isPlaying
                if (isStopWhenPause)
                    seekToLastWhenResume(isPlaying)
            }
        })
        // The !! throws if the inflated layout lacks this PlayerView.
        val view = findViewById<PlayerView>(R.id.amity_video_viewer)!!
        view.player = exoplayer
    }

    // After a pause, playback jumps to the latest position instead of continuing from where it stopped.
    private fun seekToLastWhenResume(isPlaying: Boolean) {
        // For example, a pause while ready sets isStopped. The later resume, again while ready,
        // seeks to Long.MAX_VALUE and clears the flag, so one pause triggers one jump.
        if (
            isPlaying &&
            exoplayer != null &&
            exoplayer!!.playbackState == Player.STATE_READY &&
            isStopped
        ) {
            exoplayer?.seekTo(Long.MAX_VALUE)
            isStopped = false
        } else if (
            !isPlaying &&
            exoplayer != null &&
            exoplayer!!.playbackState == Player.STATE_READY
        ) {
            isStopped = true
        }
    }

    private fun prepareVideo(url: String) {
        val simpleExoPlayerView = findViewById<PlayerView>(R.id.amity_video_viewer)!!
        simpleExoPlayerView.requestFocus()
        val mediaSource = ProgressiveMediaSource.Factory(
            getDataSourceFactory(),
            DefaultExtractorsFactory()
        )
            .createMediaSource(MediaItem.fromUri(Uri.parse(url)))

        // playWhenReady was already set in initPlayer, so playback starts as soon as preparation
        // finishes.
        exoplayer?.prepare(mediaSource)
    }

    private fun getDataSourceFactory(): DataSource.Factory {
        // The user agent is built from this view's simple class name.
        return DefaultDataSourceFactory(
            context,
            Util.getUserAgent(
                context,
                this.javaClass.simpleName
            )
        )
    }

    private fun prepareCounting(streamId: String) {
        if (durationDisposable != null && !durationDisposable!!.isDisposed) return

        // Errors from fetching or creating the session go to empty handlers. A non-live stream
        // starts no counting.
        StreamPlayerClient.getFunction().getStreamData(streamId)
            .subscribeOn(Rx3Schedulers.io())
            .doOnSuccess {
                if (it.isLive) {
                    starCounting(it)
                }
            }
            .subscribe({ }, { })
    }

    private fun starCounting(partialStreamData: PartialStreamData) {
        StreamPlayerClient.getFunction()
            .createStreamSession(
                partialStreamData.streamId,
                title,
                startedAt,
                partialStreamData.resolution
            )
            .subscribeOn(Rx3Schedulers.io())
            .subscribe({
                // The id must be stored before the timer starts, because updateStreamSession sends
                // nothing without it.
                sessionId = it
                startInterval()
            }, { })
    }

    private fun startInterval() {
        startedAt = DateTime.now()
        // The interval ticks at once and then every second. map uses post-increment, so three
        // playing ticks emit 0, 1 and 2 and leave duration at 3. Each emitted value goes to
        // updateStreamSession on the main thread.
        durationDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
            .filter { isVideoPlaying }
            .map { duration++ }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                val endedAt = DateTime.now()
                updateStreamSession(it, endedAt)
            }
            .subscribe()
    }

    private fun stopCounting() {
        // This only runs while counting is active. A session with zero counted seconds ends
        // silently, with no toast or final update.
        if (durationDisposable != null && !durationDisposable!!.isDisposed) {
            durationDisposable?.dispose()

            if (duration > 0) {
                val endedAt = DateTime.now()
                val sDate: CharSequence = DateFormat.format(
                    "MMMM dd yyyy, h:mm aa",
                    startedAt.getMillis()
                )
                val eDate: CharSequence =
                    DateFormat.format("MMMM dd yyyy, h:mm aa", endedAt.getMillis())

                Toast.makeText(
                    context,
                    " Start time : " + sDate + "\n End time : " + eDate + "\n Duration in second : " + (duration),
                    Toast.LENGTH_LONG
                ).show()

                // The final update sends the full duration, which is one more than the last
                // periodic emission.
                updateStreamSession(duration, endedAt)
                syncPendingSession()
            }
        }
    }

    private fun updateStreamSession(duration: Long?, endedAt: DateTime) {
        // With no session id, for example for a non-live stream, nothing is sent.
        sessionId?.let { sid ->
            StreamPlayerClient
                .getFunction()
                .updateStreamSession(sid, duration, endedAt)
                .subscribeOn(Rx3Schedulers.io())
                .subscribe({ }, { })
        }
    }

    private fun syncPendingSession() {
        StreamPlayerClient
            .getFunction()
            .syncPendingSession()
    }

    private fun format(value: Long): String {
        // Pads to at least two digits, so 5 becomes "05".
        return String.format("%02d", value)
    }

    /**
     * Ignores the throwable and always shows the same short toast.
     */
    class URLErrorConsumer(val context: Context) : Consumer<Throwable> {

        override fun accept(t: Throwable?) {
            Toast.makeText(context, "Sorry, unable to play this stream", Toast.LENGTH_SHORT).show()
        }
    }
}
