package com.garvarel.common.util

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import androidx.annotation.RawRes

/**
 * Plays short raw sounds through one SoundPool; each sound is loaded once and kept.
 */
object SoundPlayerUtil {
    /**
     * Raw resource id to SoundPool sample id.
     */
    private val sampleIds = mutableMapOf<Int, Int>()

    /**
     * Samples whose loading has finished.
     */
    private val loadedSamples = mutableSetOf<Int>()

    /**
     * Samples asked to play before their loading finished; played once it does.
     */
    private val pendingSamples = mutableSetOf<Int>()

    private val soundPool: SoundPool by lazy {
        SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
            .apply {
                setOnLoadCompleteListener { pool, sampleId, status ->
                    if (status != 0) return@setOnLoadCompleteListener
                    loadedSamples.add(sampleId)
                    if (pendingSamples.remove(sampleId)) {
                        pool.play(sampleId, 1f, 1f, 1, 0, 1f)
                    }
                }
            }
    }

    /**
     * 预加载音效
     */
    fun loadSounds(context: Context, @RawRes vararg resIds: Int) {
        resIds.forEach { load(context, it) }
    }

    /**
     * 播放音效，未加载的音效先加载，加载完成后播放
     */
    fun play(context: Context, @RawRes resId: Int) {
        val sampleId = load(context, resId)
        if (sampleId in loadedSamples) {
            soundPool.play(sampleId, 1f, 1f, 1, 0, 1f)
        } else {
            pendingSamples.add(sampleId)
        }
    }

    private fun load(context: Context, @RawRes resId: Int): Int {
        return sampleIds.getOrPut(resId) {
            soundPool.load(context.applicationContext, resId, 1)
        }
    }
}
