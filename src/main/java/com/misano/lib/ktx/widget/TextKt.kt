package com.misano.lib.ktx.widget

import android.graphics.drawable.Drawable
import android.widget.EditText
import android.widget.TextView

import drawable.toDrawable

/**
 * 快速获取文本
 */
fun EditText.getTextString(): String? = text?.toString()

/**
 * 设置文字内容及游标位置
 */
fun EditText.setTextAndCursorEnd(text: String?) {
    setText(text)
    // The cursor is placed after setText at the end of what the field holds, which an input filter
    // may have cut shorter than the given text. Null text puts it at 0.
    setSelection(this.text?.length ?: 0)
}


/**
 * 优先使用新Drawable，若为空则使用旧值
 */
fun TextView.setCompoundDrawablesWithFallback(
        start: Drawable?,
        top: Drawable?,
        end: Drawable?,
        bottom: Drawable?
) {
    // Index order is start, top, end, bottom. A null argument keeps the current drawable, so this
    // cannot clear a side.
    val oldDrawables = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(
            start ?: oldDrawables[0],
            top ?: oldDrawables[1],
            end ?: oldDrawables[2],
            bottom ?: oldDrawables[3]
    )
}

/**
 * 异形扩展，快速对TextView的四个绘制Drawable赋值
 */
fun TextView.setCompoundDrawableResIds(
        start: Int? = 0,
        top: Int? = 0,
        end: Int? = 0,
        bottom: Int? = 0
) {
    // A side whose id converts to a null drawable keeps its current drawable.
    setCompoundDrawablesWithFallback(
            start.toDrawable(context),
            top.toDrawable(context),
            end.toDrawable(context),
            bottom.toDrawable(context)
    )
}
