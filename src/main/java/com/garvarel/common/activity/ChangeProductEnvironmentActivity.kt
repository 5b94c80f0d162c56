/*
 * Lets the user pick between two environments, or reset to one, and then wipes local state and
 * exits the process so the next launch uses the new choice. A single-select ViewSelectManager
 * holds which of the two views is chosen, and initData preselects one of them from
 * AppConstant.isProductEnvironment(). Both confirm and reset show a CommonTipDialog first. Only
 * when the user confirms it does a lifecycleScope coroutine run clearData, which ends by killing
 * the app.
 */
package com.garvarel.common.activity

import android.graphics.Color
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.basic.util.SharedPreferencesUtil
import com.garvarel.common.constant.AppConstant
import com.garvarel.common.database.getAppDatabase
import com.garvarel.common.databinding.ActivityChangeProductEnvironmentBinding
import com.garvarel.common.dialog.CommonTipDialog
import com.misano.library.adapter.callback.SelectManager
import com.misano.library.utils.AppManager
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import condition.EnvironmentUtil
import selection.ViewSelectManager
import selector.select
import text.highlight
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangeProductEnvironmentActivity : BaseAppActivity<ActivityChangeProductEnvironmentBinding>() {
    /**
     * Single-selection manager over the two environment views; its listener copies each selection
     * change into View.isSelected, so the views' own selected state follows the manager.
     */
    private val selectManager by lazy {
        ViewSelectManager().apply {
            setMode(SelectManager.SelectMode.SINGLE)
            setOnSelectChangeListener { view: View, isSelected ->
                view.isSelected = isSelected
            }
        }
    }

    /**
     * Clears stored data, database and cache, saves the chosen environment and closes the app.
     */
    private suspend fun clearData(isRelease: Boolean) {
        SharedPreferencesUtil.clear()
        DataStoreUtil.removeData("KEY_ENVIRONMENT_FLAG")
        // Only the table clearing is moved onto the IO dispatcher; the remaining steps of
        // clearData run on the dispatcher of the calling coroutine.
        withContext(Dispatchers.IO) {
            getAppDatabase(this@ChangeProductEnvironmentActivity).clearAllTables()
        }
        cacheDir.deleteFolder()
        // The new flag is written only after preferences, database and cache are cleared, so the
        // wipe cannot remove it, and killApp follows so the next launch reads it.
        DataStoreUtil.putBoolean("KEY_ENVIRONMENT_FLAG", isRelease)
        killApp()
    }

    /**
     * Deletes depth-first, children before the folder itself; returns false at once for a missing
     * path or a non-directory.
     */
    private fun File.deleteFolder(): Boolean {
        if (!exists()) return false
        if (!this.isDirectory) return false
        // listFiles can return null, in which case only the final delete of this folder is
        // attempted.
        val files = listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    file.deleteFolder()
                } else {
                    file.delete()
                }
            }
        }
        // Failures on children are ignored, so the result only reflects whether this folder itself
        // was removed, which fails while anything remains inside it.
        return delete()
    }

    private fun onClickConfirm() {
        // Release is chosen only when the selected view is tvHttpRelease; any other selection,
        // including none, is treated as the debug choice.
        val isRelease = selectManager.getSelected() == binding.tvHttpRelease
        val name = EnvironmentUtil.pick(
            isRelease,
            "正式",
            "测试"
        )
        val tip1 = "是否确认切换${name}环境？"
        val tip2 = "确认切换后将会关闭App，需要您重新打开App"
        CommonTipDialog(
            context = activity,
            content = "$tip1\n$tip2"
                .highlight(name, Color.RED)
                .highlight("关闭App", Color.RED)
                .highlight("重新打开", Color.RED),
            confirmCallback = {
                lifecycleScope.launch {
                    clearData(isRelease)
                }
            }
        ).show()
    }

    /**
     * Reset always targets the release side, passing true to both the label pick and clearData
     * regardless of the current selection.
     */
    private fun onClickReset() {
        val name = EnvironmentUtil.pick(
            true,
            "正式",
            "测试"
        )
        val tip = "是否确认重置为${name}环境？确认重置将会清空数据并关闭App！需要您重新打开App"
        CommonTipDialog(
            context = activity,
            content = tip
                .highlight(name, Color.RED)
                .highlight("关闭App", Color.RED)
                .highlight("重新打开", Color.RED),
            confirmCallback = {
                lifecycleScope.launch {
                    clearData(true)
                }
            }
        ).show()
    }

    /**
     * Activities tracked by AppManager are finished first, then the process exits with status 0.
     */
    private fun killApp() {
        AppManager.getInstance().finishAll()
        System.exit(0)
    }

    override fun initView() {
        selectManager.setViews(mutableListOf(binding.tvHttpRelease, binding.tvHttpDebug))
    }

    override fun initListener() {
        binding.tvHttpRelease.setOnThrottleClickListener { selectManager.select(it) }
        binding.tvHttpDebug.setOnThrottleClickListener { selectManager.select(it) }
        binding.ivOperationConfirm.setOnThrottleClickListener { onClickConfirm() }
        binding.ivOperationReset.setOnThrottleClickListener { onClickReset() }
    }

    /**
     * Preselects the release view or the debug view according to the current environment reported
     * by AppConstant.
     */
    override fun initData() {
        selectManager.select(
            EnvironmentUtil.selectedView(AppConstant.isProductEnvironment(), binding.tvHttpRelease, binding.tvHttpDebug)
        )
    }

    override fun isStatusBarTextDark(): Boolean = true
}
