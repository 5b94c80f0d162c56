package extensions

import com.misano.library.adapter.callback.SelectManager

/**
 * 选中 [item]
 */
fun <T> SelectManager<T>.select(item: T) = select(item, true)
