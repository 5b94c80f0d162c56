package dimens

import android.content.res.Resources

/**
 * dp 转像素
 */
fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density
