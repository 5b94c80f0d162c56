/*
 * Attaches a span to the first match of the keyword only.
 */
package textspan

import android.text.SpannableString
import android.text.Spanned

/**
 * 将 [span] 设置到文本中第一处 [keyword] 上，保留已有的样式；找不到时原样返回
 */
fun CharSequence.applySpan(span: Any, keyword: String): CharSequence {
    val start = indexOf(keyword)
    // An empty keyword is found at index 0, which is why it needs its own isEmpty check.
    if (keyword.isEmpty() || start < 0) return this
    return SpannableString(this).apply {
        setSpan(span, start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
