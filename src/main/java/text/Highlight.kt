/*
 * Colors each non-overlapping, case-sensitive match of the keyword.
 */
package text

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

/**
 * 将文本中每一处 [keyword] 标为 [color] 色，保留已有的样式
 */
fun CharSequence.highlight(keyword: String, @ColorInt color: Int): CharSequence {
    // An empty keyword would match at every index without end, so the function returns early.
    if (keyword.isEmpty()) return this
    val spannable = SpannableString(this)
    var start = indexOf(keyword)
    while (start >= 0) {
        spannable.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The search resumes after the match, so with keyword "aa" the text "aaa" is colored only
        // from 0 to 2.
        start = indexOf(keyword, start + keyword.length)
    }
    return spannable
}
