package com.garvarel.common.util

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows one tab fragment at a time in the container; each fragment is created on its first
 * selection and then hidden and shown, keeping its state.
 */
class ActivityTabSwitcher(
    private val activity: FragmentActivity,
    @IdRes private val containerId: Int,
    private vararg val fragmentClasses: Class<out Fragment>,
) {
    private var currentIndex = -1

    /**
     * Shows the tab saved by [onSaveInstanceState], if any.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        val savedIndex = savedInstanceState?.getInt(KEY_CURRENT_INDEX, -1) ?: -1
        if (savedIndex >= 0) {
            switchFragment(savedIndex)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_CURRENT_INDEX, currentIndex)
    }

    /**
     * 切换到指定下标的Fragment，其它Tab的Fragment隐藏
     */
    fun switchFragment(index: Int) {
        if (index !in fragmentClasses.indices) return
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Fragments restored by the fragment manager are found by tag, so none is added twice.
        fragmentClasses.indices.forEach { i ->
            if (i != index) {
                fragmentManager.findFragmentByTag(tagOf(i))?.let { transaction.hide(it) }
            }
        }
        val target = fragmentManager.findFragmentByTag(tagOf(index))
        if (target == null) {
            val fragment = fragmentManager.fragmentFactory.instantiate(activity.classLoader, fragmentClasses[index].name)
            transaction.add(containerId, fragment, tagOf(index))
        } else {
            transaction.show(target)
        }
        transaction.commit()
        currentIndex = index
    }

    private fun tagOf(index: Int) = "ActivityTabSwitcher:$index"

    companion object {
        private const val KEY_CURRENT_INDEX = "KEY_TAB_SWITCHER_CURRENT_INDEX"
    }
}
