package com.garvarel.newbie.bean

/**
 * 新手引导的一句对话
 */
data class NewDialogueVo(
    val dialogueContent: String = "",
)
