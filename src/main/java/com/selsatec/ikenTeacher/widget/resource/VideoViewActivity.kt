/*
 * Plays a video from a URL in intent extras with ExoPlayer and lets the user switch between
 * portrait and landscape. onCreate sets the title, builds the player through initializePlayer and
 * wires the fullscreen and close buttons. The fullscreen button only requests an orientation, and
 * onConfigurationChanged then resizes the player view and swaps the system UI flags and the button
 * icon. The player field is shared by the lifecycle methods: onResume and onPause toggle
 * playWhenReady, and onDestroy releases it. Back in landscape returns to portrait instead of
 * closing.
 */
package com.selsatec.ikenTeacher.widget.resource

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity

class VideoViewActivity : BaseActivity(R.layout.activity_video_view) {

    /**
     * Null until initializePlayer runs, and stays null when no Video extra was given, which is why
     * every use goes through ?.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreenActivity()
        val videoUrl= intent?.getStringExtra("Video")
        val videoName= intent?.getStringExtra("resourceName")
        if(videoName != null) {
            findViewById<AppCompatTextView>(R.id.tvTitle).text=videoName
        }
        if(videoUrl!= null) {
            initializePlayer(videoUrl)
        }
        // The fullscreen icon sits inside the player view's layout, so it is looked up from that
        // view. Each tap flips the orientation, e.g. landscape now gives portrait.
        findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).findViewById<AppCompatImageView>(R.id.ivFullScreen).setOnClickListener {
            requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT } else { ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
        }
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { finish() }
    }

    private fun initializePlayer(videoUrl:String) {
        // Visible until the listener below first sees STATE_READY.
        findViewById<ProgressBar>(R.id.pbProgress).visibility=View.VISIBLE

            val trackSelector = DefaultTrackSelector()

            val loadControl = DefaultLoadControl()

            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                this, DefaultRenderersFactory(this), trackSelector, loadControl
            )


            val dataSourceFactory = DefaultDataSourceFactory(
                this, Util.getUserAgent(this, "mediaPlayerSample")
            )

        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl))
            // In ExoPlayer 2 the two booleans are resetPosition and resetState; both are false
            // here.
            simpleExoPlayer?.prepare(mediaSource, false, false)
            simpleExoPlayer?.playWhenReady = true
            simpleExoPlayer?.addListener(object : Player.EventListener {
                // Nothing sets the bar visible after initializePlayer, so later buffering does not
                // show it again.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) { if (playbackState == Player.STATE_READY) { findViewById<ProgressBar>(R.id.pbProgress).visibility=View.GONE } }
            })


            // Fast-forward and rewind each jump 10000 ms, that is 10 seconds.
            findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).fastForwardIncrementMs = 10000
            findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).rewindIncrementMs = 10000
            findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).setShutterBackgroundColor(Color.TRANSPARENT)
            findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).player = simpleExoPlayer
            findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).requestFocus()

    }

    override fun onResume() { super.onResume()
            // Pairs with onPause, so playback stops in the background and resumes when the
            // activity returns.
            simpleExoPlayer?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        simpleExoPlayer?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        simpleExoPlayer?.release()
    }

    /**
     * Landscape makes the player fill its parent, hides close, enters sticky immersive mode and
     * shows the exit icon. Portrait restores close, lets the layout draw under a transparent
     * status bar and shows the enter icon.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The cast requires the player view's parent to be a FrameLayout; any other parent
            // type throws ClassCastException.
            val params = findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).layoutParams as FrameLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).layoutParams = params

            findViewById<AppCompatImageView>(R.id.ivClose).visibility=View.GONE

            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN)
            findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).findViewById<AppCompatImageView>(R.id.ivFullScreen).setImageResource(R.drawable.exo_controls_fullscreen_exit)

            setFullScreenActivity()

        } else {
            findViewById<AppCompatImageView>(R.id.ivClose).visibility=View.VISIBLE
            window?.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // statusBarColor and the bar-background flag exist only from Lollipop on, so both
                // uses are guarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    statusBarColor = Color.TRANSPARENT
                }
            }
            findViewById<SimpleExoPlayerView>(R.id.exoPlayerVideoView).findViewById<AppCompatImageView>(R.id.ivFullScreen).setImageResource(R.drawable.exo_controls_fullscreen_enter)

            setFullScreenActivity()
        }
    }

    override fun onBackPressed() {
        // In landscape the first press only requests portrait; a second press in portrait finishes
        // the activity.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }
}
