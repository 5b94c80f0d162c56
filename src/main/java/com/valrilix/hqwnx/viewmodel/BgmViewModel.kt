/*
 * Plays a looping background track and keeps it in step with audio focus, app visibility, a host
 * lifecycle and an on/off switch flow. Construction registers the view model with the app state
 * tracker, and it must also be added as an observer to a lifecycle owner so that onCreate can
 * collect the switch flow. Turning the switch on asks for focus and starts the player only if
 * focus is granted. Focus callbacks then pause, duck or resume playback, and the foreground flag
 * stops playback from resuming while the app is hidden. onCleared releases the player, unregisters
 * the listener and gives focus back.
 */
package com.valrilix.hqwnx.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.basic.constant.bgmSwitchOnFlow
import com.garvarel.common.viewmodel.BaseAppViewModel
import com.valrilix.hqwnx.R
import com.misano.library.utils.AppLifecycleTracker
import com.misano.library.utils.LogUtils
import config.DebugConfig
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class BgmViewModel(app: Application) : BaseAppViewModel(app),
    AppLifecycleTracker.OnAppStateChangeListener, DefaultLifecycleObserver {

    private val audioManager by lazy {
        app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    /**
     * Built on first use, so no media resources are taken until something touches the player;
     * looping keeps the track repeating until it is paused or stopped.
     */
    internal val player by lazy {
        MediaPlayer.create(app, R.raw.bgm).apply {
            isLooping = true
            setOnInfoListener { mp, what, extra -> handleInfo(mp, what, extra) }
        }
    }
    /**
     * Starts true, so a focus gain that comes before any tracker callback may still start the
     * music.
     */
    private var isAppForeground = true
    private val audioFocusRequest by lazy {
        initAudioFocusRequest()
    }
    /**
     * One instance serves both the request and the abandon calls on every API path; the pre-O
     * abandon call matches the listener by instance, so a new listener would not release the
     * focus.
     */
    private val onAudioFocusChangeListener by lazy {
        AudioManager.OnAudioFocusChangeListener { focusChange -> handleAudioFocusChange(focusChange) }
    }

    init {
        AppLifecycleTracker.getInstance().addOnAppStateChangeListener(this)
    }

    private fun handleAudioFocusChange(focusChange: Int) {
        if (DebugConfig.getInstance().isLogEnabled()) {
            LogUtils.i(TAG, "onAudioFocusChange()>>>focusChange=${audioFocusToString(focusChange)}")
        }
        // Ducking halves the volume and leaves the music playing, while both loss kinds pause it;
        // any other value is only logged.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (player.isPlaying) {
                    player.pause()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (player.isPlaying) {
                    player.setVolume(0.5f, 0.5f)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (player.isPlaying) {
                    player.pause()
                }
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                // For example, after a duck leaves the volume at 0.5, a gain puts it back to 1.0;
                // if the music was paused by a loss instead, the next check restarts it, but only
                // while the app is in the foreground.
                if (player.isPlaying) {
                    player.setVolume(1.0f, 1.0f)
                }
                if (!player.isPlaying && isAppForeground) {
                    player.start()
                }
            }
        }
    }

    /**
     * Returning true marks the info event as handled; the event is only logged.
     */
    private fun handleInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (DebugConfig.getInstance().isLogEnabled()) {
            LogUtils.d(TAG, "onInfo()>>>what=$what , extra=$extra")
        }
        return true
    }

    private fun audioFocusToString(focus: Int): String {
        return when (focus) {
            AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
            AudioManager.AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
            else -> "UNKNOWN"
        }
    }

    /**
     * The builder needs API 26, and this runs only through the lazy request that just the SDK-O
     * branches touch.
     */
    @SuppressLint("NewApi")
    private fun initAudioFocusRequest(): AudioFocusRequest {
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()
            )

        }.setOnAudioFocusChangeListener(onAudioFocusChangeListener).build()
    }

    internal fun startPlayBgm() {
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(audioFocusRequest)
        } else {
            audioManager.requestAudioFocus(
                onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        // Any result other than granted leaves the player stopped until the switch asks again.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            player.start()
        }
    }

    /**
     * Gives back the focus that [startPlayBgm] asks for.
     */
    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest)
        } else {
            audioManager.abandonAudioFocus(onAudioFocusChangeListener)
        }
    }

    override fun onApplicationHidden() {
        // Focus is kept while hidden; the flag is what stops a focus gain from restarting the
        // music in the background.
        isAppForeground = false
        if (player.isPlaying) {
            player.pause()
        }
    }

    override fun onApplicationShown(hiddenMillis: Long) {
        // Showing the app does not start playback by itself; a later focus gain or switch value
        // has to do that.
        isAppForeground = true
    }

    override fun onCleared() {
        // The player is stopped and released first, then the listener and focus are dropped.
        player.stop()
        player.release()
        AppLifecycleTracker.getInstance().removeOnAppStateChangeListener(this)
        abandonAudioFocus()
    }

    override fun onCreate(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            // Collection runs only while the owner is at least RESUMED and starts again each time
            // the owner comes back to that state.
            bgmSwitchOnFlow().flowWithLifecycle(owner.lifecycle, Lifecycle.State.RESUMED).collect { isSwitchOn ->
                if (DebugConfig.getInstance().isLogEnabled()) {
                    LogUtils.d(TAG, "isBgmSwitchOnFlow=>collect()>>switch=$isSwitchOn")
                }
                if (isSwitchOn) {
                    if (!player.isPlaying) {
                        startPlayBgm()
                    }
                } else {
                    if (player.isPlaying) {
                        player.pause()
                    }
                    // Focus goes back with the switch, so a later focus gain cannot restart the
                    // music; turning the switch on asks for it again.
                    abandonAudioFocus()
                }
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        if (DebugConfig.getInstance().isLogEnabled()) {
            LogUtils.d(TAG, "isPlaying=${player.isPlaying}, lastActivity=${AppLifecycleTracker.getInstance().getLastActivity()}")
        }
        // Music keeps playing when the tracker's last activity is a BaseAppActivity and pauses
        // otherwise.
        if (AppLifecycleTracker.getInstance().getLastActivity() !is BaseAppActivity<*> && player.isPlaying) {
            player.pause()
        }
    }

}
