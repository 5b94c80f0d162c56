/*
 * Shows navigation tabs in a RecyclerView grid with one column per registered item, and reports
 * which tab is selected. Selection lives in the adapter's selectManager, whose listener passes
 * only newly selected items, with their index, to the registered callback. setDefaultSelectedIndex
 * must be called before registerNavigationItem, because the default is applied when items are
 * registered.
 */
package com.garvarel.common.view

import android.content.Context
import android.util.AttributeSet
import com.garvarel.basic.base.BaseAppView
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.databinding.ViewBottomNavigationBinding
import com.misano.lib.ktx.widget.findGridLayoutManager
import extensions.select

class BottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseAppView<ViewBottomNavigationBinding>(context, attrs, defStyleAttr) {
    //============================================================================================
    //
    //    Field
    //
    //
    //============================================================================================
    private val itemList = arrayListOf<NavigationItem>()
    private var _defaultSelectedIndex = 0
    private var onNavigationSelectedCallback: ((NavigationItem, Int) -> Unit)? = null
    
    /**
     * The listener reads onNavigationSelectedCallback at the moment of change, so a callback set
     * later still receives selections. Deselection of the previous tab is ignored.
     */
    private val adapter = NavigationAdapter().apply {
        selectManager.setOnItemSelectChangeListener { item, selected ->
            if (selected) {
                onNavigationSelectedCallback?.invoke(item, dataHolder.indexOf(item))
            }
        }
    }
    

    //============================================================================================
    //
    //    Method
    //
    //
    //============================================================================================
    /**
     * 清除tab
     * */
    fun clearNavigationItem(): BottomNavigationView {
        itemList.clear()
        adapter.dataHolder.clearData()
        return this
    }

    var currentTab: NavigationTabEnum
        get() = adapter.selectManager.selectedItem.tab
        set(value) {
            // If no registered item has that tab, the selection stays unchanged.
            adapter.dataHolder.dataList.find { it.tab == value }?.let {
                adapter.selectManager.select(it)
            }
        }

    /**
     * 注册导航Item
     * */
    fun registerNavigationItem(vararg items: NavigationItem): BottomNavigationView {
        // New items are added to those already registered. For example, calling this with 2 items
        // and then with 3 gives a 5-column row; call clearNavigationItem first to replace them
        // instead.
        itemList.addAll(items)
        binding.rvNavigation
            .findGridLayoutManager()?.apply {
                // Span count equals item count so every tab fits in one row.
                spanCount = itemList.size
            }
        adapter.dataHolder.setDataList(itemList)
        adapter.selectManager.setSelected(_defaultSelectedIndex, true)
        return this
    }

    //============================================================================================
    //
    //    Interface
    //
    //
    //============================================================================================
    /**
     * 设置默认选中的下标
     * */
    fun setDefaultSelectedIndex(index: Int): BottomNavigationView {
        _defaultSelectedIndex = index
        return this
    }
    /**
     * 设置当前导航被选中的监听
     * */
    fun setOnNavigationSelectedCallback(onNavigationSelectedCallback: (NavigationItem, position: Int) -> Unit): BottomNavigationView {
        this.onNavigationSelectedCallback = onNavigationSelectedCallback
        
        // Fires once straight away for a tab that is already selected, so a callback set after
        // registration still learns the current tab.
        val selectedItem = adapter.selectManager.selectedItem
        
        selectedItem?.let {
            onNavigationSelectedCallback.invoke(selectedItem, adapter.dataHolder.indexOf(selectedItem))
        }
        
        return this
    }

    init {
        binding.rvNavigation.adapter = adapter
    }
}
