/*
 * Plays a bottom-aligned, non-cancelable sequence of dialogue lines with a typewriter effect. The
 * first showing and every tap on the content container or background call popConversation. It
 * takes the next entry from a private copy of the list and reveals it one character every 100 ms,
 * and it dismisses once the copy is empty. setJob cancels the previous reveal, so only the latest
 * line keeps typing.
 */
package com.garvarel.newbie.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.R
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.newbie.bean.NewDialogueVo
import com.garvarel.newbie.databinding.DialogNewbieConversationBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NewbieConversationDialog(
    context: Context,
    val list: List<NewDialogueVo>,
) : BaseAppDialog<DialogNewbieConversationBinding>(
    context,
    themeResId = R.style.NoAnimDialogStyle,
    cancelable = false
) {

    /**
     * The mutable copy lets entries be consumed without touching the caller's list.
     */
    private val dataList = list.toMutableList()
    override val dialogGravity = Gravity.BOTTOM
    override val onClickContentContainer: (View) -> Unit = {
        popConversation()
    }

    override fun initData() {
    }

    override fun initView() {
    }

    private fun popConversation() {
        val newJob = lifecycleScope.launch {
            binding.tvClickToContinue.visibility = View.GONE
            if (dataList.isEmpty()) {
                dismiss()
                return@launch
            }
            // A tap during a reveal does not finish the current line. It cancels that reveal and
            // starts the next entry.
            val pop = dataList.removeAt(0)
            val length = pop.dialogueContent.length
            // The loop runs over prefix lengths 0 through length, e.g. "Hi" shows "", "H", then
            // "Hi", which takes about 300 ms.
            repeat(length + 1) {
                binding.tvContent.text = pop.dialogueContent.substring(0, it)
                delay(100)
            }
            binding.tvContent.text = pop.dialogueContent
            binding.tvClickToContinue.visibility = View.VISIBLE
        }
        setJob(newJob)
    }

    private var job: Job? = null
    private fun setJob(job: Job) {
        // The lock keeps cancelling the old job and storing the new one as a single step.
        synchronized(this) {
            this.job?.cancel()
            this.job = job
        }
    }

    override fun initListener() {
        binding.ivDialogBg.setOnThrottleClickListener(300) {
            popConversation()
        }
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)
        popConversation()
    }
}
