/*
 * Lists navigation items with single selection: clicking a row asks the selection manager to
 * select that item, and every selection callback, whether the item turned on or off, is handed
 * with this adapter to NavigationSelectHandler.onItemSelected.
 */
package com.garvarel.common.view

import android.view.View
import android.view.ViewGroup
import com.misano.library.adapter.BaseRecyclerAdapter
import com.misano.library.adapter.callback.SelectManager
import navigation.NavigationSelectHandler

class NavigationAdapter : BaseRecyclerAdapter<NavigationItem>() {

    init {
        selectManager.apply {
            setSelectMode(SelectManager.SelectMode.SINGLE)
            doSelect { item, isSelect ->
                onSelectChanged(item, isSelect)
            }
        }
        callbackHolder.setCallback { v, item, position -> onItemClicked(v, item, position) }
    }

    private fun onSelectChanged(item: NavigationItem, isSelect: Boolean) {
        // The handler gets only the adapter and the item; isSelect is not passed on.
        NavigationSelectHandler.onItemSelected(this, item)
    }

    private fun onItemClicked(v: View, item: NavigationItem, position: Int) {
        selectManager.select(item, true)
    }

    override fun onCreateVHolder(parent: ViewGroup, viewType: Int): NavigationViewHolder {
        return NavigationViewHolder(parent)
    }
}
