/*
 * Encodes a bitmap as PNG bytes in memory.
 */
package utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Bitmap 工具
 */
object BitmapUtils {
    /**
     * 按 PNG 编码为字节数组
     */
    fun toByteArray(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        return output.toByteArray()
    }
}
