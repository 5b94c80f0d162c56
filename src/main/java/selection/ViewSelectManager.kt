/*
 * Tracks which views in a set are selected and reports each state change to one listener. In
 * SINGLE mode, selecting a view first deselects every other selected view, with one callback each,
 * and then selects the new view.
 */
package selection

import android.view.View
import com.misano.library.adapter.callback.SelectManager

/**
 * 一组 View 的选中管理，选择模式同 [SelectManager.SelectMode]
 */
class ViewSelectManager {

    private var mode = SelectManager.SelectMode.SINGLE

    private val views = mutableListOf<View>()

    /**
     * Kept in selection order.
     */
    private val selectedViews = mutableListOf<View>()

    private var onSelectChangeListener: ((view: View, isSelected: Boolean) -> Unit)? = null

    fun setMode(mode: SelectManager.SelectMode) {
        this.mode = mode
    }

    /**
     * 设置选中状态变化监听
     */
    fun setOnSelectChangeListener(listener: (view: View, isSelected: Boolean) -> Unit) {
        onSelectChangeListener = listener
    }

    /**
     * 设置参与选择的 View，已选中的不在其中的 View 不再算作选中
     */
    fun setViews(views: List<View>) {
        this.views.clear()
        this.views.addAll(views)
        // retainAll drops selected views that are missing from the new list, without calling the
        // listener.
        selectedViews.retainAll(views)
    }

    /**
     * 单选时的选中项，多选时为最早选中的一项
     */
    fun getSelected(): View? = selectedViews.firstOrNull()

    private fun isSelected(view: View): Boolean = selectedViews.contains(view)

    /**
     * 设置 [view] 的选中状态；状态未变时不回调
     */
    fun setSelected(view: View, isSelected: Boolean) {
        // Repeated calls with the same state do nothing.
        if (isSelected == isSelected(view)) return
        if (isSelected && mode == SelectManager.SelectMode.SINGLE) {
            // Iterates over a copy because changeState removes items from selectedViews.
            selectedViews.toList().forEach { changeState(it, false) }
        }
        changeState(view, isSelected)
    }

    private fun changeState(view: View, isSelected: Boolean) {
        // add appends, so getSelected returns the earliest view that is still selected.
        if (isSelected) selectedViews.add(view) else selectedViews.remove(view)
        onSelectChangeListener?.invoke(view, isSelected)
    }
}
