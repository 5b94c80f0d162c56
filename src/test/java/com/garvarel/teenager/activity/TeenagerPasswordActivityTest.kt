/*
 * Turns teenager mode on and off through the password page, opened directly with a mode extra.
 * Setting asks for the password twice and clears the field on a mismatch. On success the page
 * finishes, the server and the local user info get the flag, and the main screen is started on its
 * mine tab. The exit mode accepts only the password set before.
 */
package com.garvarel.teenager.activity

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.teenager.R
import com.garvarel.teenager.constant.PasswordMode
import com.misano.lib.ktx.widget.setTextAndCursorEnd
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class TeenagerPasswordActivityTest : AppFlowTestBase() {

    private fun open(mode: PasswordMode): TeenagerPasswordActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TeenagerPasswordActivity::class.java)
        // idle runs the work the page posts during setup before the test reads its texts.
        return Robolectric.buildActivity(TeenagerPasswordActivity::class.java, intent.putExtra("KEY_PASSWORD_MODE", mode))
            .setup().get().also { idle() }
    }

    /**
     * Entering four digits is what submits, so idle lets that submission run before the next
     * check.
     */
    private fun TeenagerPasswordActivity.type(password: String) {
        v<EditText>(R.id.etPasswordInput).setText(password)
        idle()
    }

    @Test
    fun setsPasswordTwiceToTurnOnAndExitsOnlyWithIt() {
        resetUser()
        val main = startMain()
        val set = open(PasswordMode.SETTING)
        val prompt = set.v<TextView>(R.id.tvPasswordMode)
        assertEquals("请设置4位数字密码", prompt.text)
        set.type("1234")
        assertEquals("请输入4位数字密码", prompt.text)
        set.type("5678")
        // A different second entry shows a mismatch toast and clears the field.
        assertEquals("两次输入的密码不一致", toast())
        assertEquals("", set.v<EditText>(R.id.etPasswordInput).text.toString())
        set.type("1234")
        waitFor("turned on") { set.isFinishing }
        assertEquals("青少年模式已开启", toast())
        assertEquals(1, serverInt("user/info", "addictionFlag"))
        assertEquals(1, UserInfoManager.getInstance().getUserInfo().addictionFlag)
        // Turning the mode on starts MainActivity with the mine tab as its target.
        val tab = shadowOf(main.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tab.component!!.className)
        assertEquals(NavigationTabEnum.MINE, tab.getSerializableExtra("KEY_MAIN_TARGET_INDEX"))

        val exit = open(PasswordMode.EXIT)
        assertTrue(texts(exit).containsAll(listOf("退出青少年模式", "请输入4位数字密码")))
        // one digit more than the field's four: the field keeps four and its cursor stays at their end
        exit.v<EditText>(R.id.etPasswordInput).setTextAndCursorEnd("00000")
        // The four digits kept, 0000, do not match the password, so the page stays open.
        waitFor("wrong password") { toast() == "密码错误" }
        assertFalse(exit.isFinishing)
        exit.type("1234")
        waitFor("turned off") { exit.isFinishing }
        assertEquals("青少年模式已关闭", toast())
        assertEquals(0, serverInt("user/info", "addictionFlag"))
    }
}
