/*
 * Clickable text span that opens its link through AppRouter.openWebPage, using the clicked view's
 * context.
 */
package linkspan

import android.text.style.ClickableSpan
import android.view.View
import com.garvarel.common.util.AppRouter

/**
 * 点击后在应用内网页打开 [link]
 */
open class LinkClickSpan(private val link: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        AppRouter.openWebPage(widget.context, link)
    }
}
