package navigation

import com.garvarel.common.view.NavigationAdapter
import com.garvarel.common.view.NavigationItem
import com.misano.library.adapter.callback.SelectManager

/**
 * 底部导航的选中处理
 */
object NavigationSelectHandler {

    /**
     * 选中状态变化时刷新该导航项，图标与标题跟随选中状态
     */
    fun onItemSelected(adapter: NavigationAdapter, item: NavigationItem) {
        // indexOf depends on the item's equality.
        val index = adapter.dataHolder.indexOf(item)
        // Items that are no longer in the adapter's data are ignored.
        if (index >= 0) {
            // The payload asks the RecyclerView for a partial rebind of that one row.
            adapter.notifyItemChanged(index, SelectManager.PAYLOAD_SELECT_CHANGED)
        }
    }
}
