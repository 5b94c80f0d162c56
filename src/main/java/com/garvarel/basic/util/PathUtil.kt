/*
 * Builds absolute file paths in app storage and creates the directory first, so callers can write
 * at once.
 */
package com.garvarel.basic.util

import android.os.Environment
import java.io.File

/**
 * 文件路径工具
 */
object PathUtil {

    /**
     * 图片保存路径：应用图片目录下以时间命名的 jpg 文件
     */
    fun getPicturePath(timeMillis: Long): String {
        val app = AppHolder.get()
        // getExternalFilesDir returns null when external storage is unavailable, and then internal
        // files/pictures is used.
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(app.filesDir, "pictures")
        dir.mkdirs()
        // For example, timeMillis 1000 gives ".../IMG_1000.jpg", and equal millis give the same
        // path.
        return File(dir, "IMG_$timeMillis.jpg").absolutePath
    }

    /**
     * 缓存文件路径：缓存目录下的 名称+后缀
     */
    fun getCachePath(name: String, suffix: String): String {
        val dir = AppHolder.get().cacheDir
        dir.mkdirs()
        return File(dir, name + suffix).absolutePath
    }
}
