/*
 * Binds one bottom-navigation tab's icon and title, and mirrors its selection state onto both
 * views.
 */
package com.garvarel.common.view

import utils.ViewUtils
import android.view.ViewGroup
import com.garvarel.basic.base.BaseAppViewHolder
import com.garvarel.common.R
import com.garvarel.common.databinding.ItemBottomNavigationBinding

class NavigationViewHolder(parent: ViewGroup) : BaseAppViewHolder<NavigationItem, ItemBottomNavigationBinding>(
	parent,
	R.layout.item_bottom_navigation
) {
	//============================================================================================
	//
	//    Method
	//
	//
	//============================================================================================
	override fun onBindData(item: NavigationItem, position: Int) {
		binding.ivTabIcon.setImageResource(item.iconRes)
		ViewUtils.setText(binding.tvTabTitle, item.title)
	}
	
	override fun onItemSelectChanged(item: NavigationItem, position: Int) {
		// Reads selection from the adapter's selectManager rather than from the item. It sets
		// isSelected on both the icon and the title so their selector resources can switch state.
		val selected = adapter.selectManager.isSelected(item)
		binding.ivTabIcon.isSelected = selected
		binding.tvTabTitle.isSelected = selected
	}
}
