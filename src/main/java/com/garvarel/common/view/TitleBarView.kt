/*
 * A title bar with a back button, a title and an optional extra action text. Both texts can be set
 * from XML attributes or in code.
 */
package com.garvarel.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.basic.base.BaseAppView
import com.garvarel.common.R
import com.garvarel.common.databinding.ViewTitleBarBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import dimens.dpToPx

class TitleBarView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : BaseAppView<ViewTitleBarBinding>(
	context,
	attrs,
	defStyleAttr
) {
	//============================================================================================
	//
	//    Interface
	//
	//
	//============================================================================================
	/**
	 * 设置标题文字
	 * */
	fun setTitleName(value: CharSequence) {
		binding.tvTitleName.text = value
	}

	/**
	 * 获取标题文字
	 * */
	fun getTitleName(): CharSequence {
		return binding.tvTitleName.text
	}

	/**
	 * 设置额外功能文字
	 * */
	fun setExtraFunc(value: CharSequence) {
		binding.tvExtraFunc.text = value
	}

	/**
	 * 获取额外功能文字
	 * */
	fun getExtraFunc(): CharSequence {
		return binding.tvExtraFunc.text
	}

	/**
	 * 点击额外功能的点击事件
	 * */
	var onClickExtraFunction: ((View) -> Unit) = {}

	init {
		// titleName and extraFunc come from XML; a missing attribute gives null, which leaves the
		// text empty. The typed array is recycled once both values are read.
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
		val text = typedArray.getString(R.styleable.TitleBarView_titleName)
		binding.tvTitleName.text = text

		val extraFunc = typedArray.getString(R.styleable.TitleBarView_extraFunc)
		binding.tvExtraFunc.text = extraFunc
		typedArray.recycle()

		setBackgroundColor(Color.WHITE)
		elevation = dpToPx(10)

		// The back press goes to the host only when the context is a BaseAppActivity; in any other
		// context the click does nothing.
		binding.ivBack.setOnThrottleClickListener {
			(context as? BaseAppActivity<*>)?.onBackPressedDown()
		}

		// onClickExtraFunction is read at click time, so assigning it after construction still
		// takes effect.
		binding.tvExtraFunc.setOnThrottleClickListener {
			onClickExtraFunction.invoke(it)
		}
	}
}
