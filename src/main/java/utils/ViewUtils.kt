/*
 * Sets a TextView's text; null leaves the view empty.
 */
package utils

import android.widget.TextView

/**
 * View 工具
 */
object ViewUtils {
    fun setText(textView: TextView, text: CharSequence?) {
        textView.text = text
    }
}
