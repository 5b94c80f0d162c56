/*
 * Runs a four-digit teenager-mode password screen in three modes: setting a new password,
 * confirming it, and entering it to exit. The mode comes from an intent extra. Each text change
 * lights one indicator per typed character, and at four characters the code goes to
 * onPasswordInputComplete. That method either moves SETTING to CONFIRMATION and stores the first
 * entry, compares the confirmation and turns the mode on, or turns it off. updatePasswordMode
 * refreshes the title, the mode label and the forgot-password link, and it runs at start and after
 * every mode change.
 */
package com.garvarel.teenager.activity

import android.content.Intent
import android.graphics.Paint
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.basic.base.initBackClickListener
import com.garvarel.common.util.AppRouter
import com.garvarel.teenager.R
import com.garvarel.teenager.constant.PasswordMode
import com.garvarel.teenager.core.TeenagerModeCore
import com.garvarel.teenager.databinding.ActivityTeenagerPasswordBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import com.misano.lib.ktx.widget.setTextAndCursorEnd
import extras.parseExtra
import toast.showToast

class TeenagerPasswordActivity : BaseAppActivity<ActivityTeenagerPasswordBinding>() {

    override fun isStatusBarTextDark(): Boolean = true

    private var mode: PasswordMode = PasswordMode.SETTING
    /**
     * Holds the first entry only while moving from SETTING to CONFIRMATION.
     */
    private var passwordFirstInputed: String = ""

    private fun onPasswordInputComplete(password: String) {
        when (mode) {
            PasswordMode.SETTING -> {
                mode = PasswordMode.CONFIRMATION
                passwordFirstInputed = password
                // Clearing the field fires the text listener again with empty text, which
                // unselects all four indicators without resubmitting.
                binding.etPasswordInput.setTextAndCursorEnd("")
                updatePasswordMode()
            }

            PasswordMode.CONFIRMATION -> {
                // On a mismatch the mode stays CONFIRMATION and the stored first entry is kept, so
                // only the confirmation is retyped.
                if (passwordFirstInputed == password) {
                    TeenagerModeCore.turnOn(activity, password)
                } else {
                    getString(R.string.teenager_password_inconsistent).showToast()
                    binding.etPasswordInput.setTextAndCursorEnd("")
                }
            }

            PasswordMode.EXIT -> {
                // The entered code is passed on unchanged; no comparison happens in this class.
                TeenagerModeCore.turnOff(activity, password)
            }
        }
    }

    private fun updatePasswordMode() {
        // A title is shown only when exiting; the other modes clear it to empty text.
        binding.tvTitle.text = if (mode == PasswordMode.EXIT) getString(R.string.teenager_password_title_exit) else ""
        binding.tvPasswordMode.text = when (mode) {
            PasswordMode.SETTING -> getString(R.string.teenager_password_mode_setting)
            PasswordMode.CONFIRMATION, PasswordMode.EXIT -> getString(R.string.teenager_password_mode_confirmation)
        }
        // The forgot-password link, which opens feedback, appears only in EXIT mode.
        binding.tvForgetPassword.isVisible = mode == PasswordMode.EXIT
    }

    override fun parseIntent(intent: Intent) {
        // A missing extra falls back to SETTING, which starts a new password.
        mode = intent.parseExtra("KEY_PASSWORD_MODE", PasswordMode::class.java, PasswordMode.SETTING)
    }

    override fun initView() {
        // The OR keeps the existing paint flags and adds only the underline.
        binding.tvForgetPassword.paintFlags = binding.tvForgetPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    override fun initData() {
        updatePasswordMode()
    }

    override fun initListener() {
        initBackClickListener()
        binding.tvForgetPassword.setOnThrottleClickListener { AppRouter.openFeedback() }
        binding.etPasswordInput.doAfterTextChanged {
            // A null Editable ends the handler without touching the indicators.
            val code = it?.toString() ?: return@doAfterTextChanged
            binding.ivPassword1.isSelected = code.length >= 1
            binding.ivPassword2.isSelected = code.length >= 2
            binding.ivPassword3.isSelected = code.length >= 3
            binding.ivPassword4.isSelected = code.length >= 4
            // Typing "1234" selects all four indicators and then submits the code.
            if (code.length >= 4) {
                onPasswordInputComplete(code)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume, so returning to the screen puts input back in the
        // password field.
        binding.etPasswordInput.requestFocus()
    }
}
