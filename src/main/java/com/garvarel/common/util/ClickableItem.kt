/*
 * Holds a tab's id, position and click handler together.
 */
package com.garvarel.common.util

import android.view.View
import base.ClickableBase

class ClickableItem(
	val tabId: Int,
	val tabIndex: Int,
	val onClick: (View) -> Unit,
) : ClickableBase()
