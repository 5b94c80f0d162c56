package com.garvarel.common.view

import androidx.annotation.DrawableRes
import com.garvarel.common.constant.NavigationTabEnum

/**
 * One bottom tab: its tab, its icon (a state list that follows the selected state) and title.
 */
data class NavigationItem(
    val tab: NavigationTabEnum,
    @DrawableRes val iconRes: Int,
    val title: String,
)
