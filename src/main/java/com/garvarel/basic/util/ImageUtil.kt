/*
 * Bitmap helpers: decode from a path, write to a file with the format picked from the suffix, draw
 * one bitmap onto a mutable copy of another at a gravity-based spot, and turn a ZXing QR matrix
 * into pixels. Each method stands alone, and no state is kept between calls.
 */
package com.garvarel.basic.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.FileOutputStream

/**
 * 图片工具：解码、保存、合成、生成二维码
 */
object ImageUtil {

    /**
     * 解码图片文件，文件不存在或无法解码时返回 null
     */
    fun decodeFile(path: String): Bitmap? {
        // A missing file returns null before decoding, and a file that exists but cannot be
        // decoded also gives null from BitmapFactory.
        if (!File(path).exists()) return null
        return BitmapFactory.decodeFile(path)
    }

    /**
     * 保存图片到文件，后缀为 .png 时保存为 PNG，否则保存为 JPEG
     *
     * @return 是否保存成功
     */
    fun saveBitmap(bitmap: Bitmap, path: String): Boolean {
        val file = File(path)
        file.parentFile?.mkdirs()
        // The suffix check ignores case, so "a.PNG" is saved as PNG, while any other suffix,
        // ".webp" included, is saved as JPEG.
        val format = if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // use closes the stream even if compress throws, but an exception from opening the file is
        // not caught here.
        return FileOutputStream(file).use { bitmap.compress(format, 100, it) }
    }

    /**
     * 将前景图绘制到背景图的指定位置，返回新的图片
     *
     * @param gravity 前景图在背景图中的位置，例如 Gravity.END or Gravity.BOTTOM
     * @param xOffset 距水平方向对齐边的距离
     * @param yOffset 距垂直方向对齐边的距离
     */
    fun mergeBitmap(background: Bitmap, foreground: Bitmap, gravity: Int, xOffset: Int, yOffset: Int): Bitmap {
        // The mutable ARGB_8888 copy leaves the caller's background untouched and gives Canvas a
        // bitmap it can draw on.
        val result = background.copy(Bitmap.Config.ARGB_8888, true)
        val outRect = Rect()
        // For example, END or BOTTOM with a 1080x1920 background, a 200x100 foreground and offsets
        // 20 and 30 gives outRect (860, 1790, 1060, 1890). LTR is fixed, so START always means the
        // left edge.
        Gravity.apply(
            gravity, foreground.width, foreground.height,
            Rect(0, 0, result.width, result.height), xOffset, yOffset, outRect, View.LAYOUT_DIRECTION_LTR
        )
        // A null source rect draws the whole foreground into outRect, which is the foreground's
        // own size, and the filter flag smooths any scaling.
        Canvas(result).drawBitmap(foreground, null, outRect, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    /**
     * 生成二维码图片（白底黑码，四周留一个模块的空白，由 ZXing 编码）
     *
     * @param content 二维码内容
     * @param size 图片边长（像素）
     */
    fun createQrCodeBitmap(content: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // The pixels are row-major: x = it % size and y = it / size, so with size 300, index 301
        // is (1, 1).
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
