package selector

import android.view.View
import selection.ViewSelectManager

/**
 * 选中 [view]
 */
fun ViewSelectManager.select(view: View) = setSelected(view, true)
