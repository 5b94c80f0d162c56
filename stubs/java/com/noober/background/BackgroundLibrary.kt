// Stand-in for BackgroundLibrary (com.noober.background, not served by any registry): a LayoutInflater factory
// that turns the bl_ attributes the app's layouts use into a GradientDrawable background, and nothing more.
package com.noober.background

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.LayoutInflaterCompat

object BackgroundLibrary {
    /**
     * Installs the factory on the inflater of [context] (for an activity: before super.onCreate; view
     * creation still goes through its AppCompat delegate).
     */
    fun inject(context: Context): LayoutInflater {
        val inflater = if (context is Activity) context.layoutInflater else LayoutInflater.from(context)
        if (inflater.factory2 == null) {
            LayoutInflaterCompat.setFactory2(inflater, BackgroundFactory(inflater, context as? AppCompatActivity))
        }
        return inflater
    }
}

private class BackgroundFactory(
    private val inflater: LayoutInflater,
    private val activity: AppCompatActivity?,
) : LayoutInflater.Factory2 {

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val view = activity?.delegate?.createView(parent, name, context, attrs)
        val background = BlAttrs.createBackground(context, attrs) ?: return view
        // A view AppCompat does not substitute is created here, since it needs the background.
        return (view ?: createView(name, context, attrs))?.apply { this.background = background }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
        onCreateView(null, name, context, attrs)

    private fun createView(name: String, context: Context, attrs: AttributeSet): View? {
        val prefixes = if ('.' in name) listOf(null) else listOf("android.widget.", "android.view.", "android.webkit.")
        for (prefix in prefixes) {
            try {
                return inflater.createView(context, name, prefix, attrs)
            } catch (_: ClassNotFoundException) {
            }
        }
        return null
    }
}

/**
 * The bl_ attributes (declared in res/values/bl_attrs.xml): solid colour, corner radius, stroke, and the solid
 * colour when pressed, selected or disabled.
 */
private object BlAttrs {
    private val names = listOf(
        "bl_solid_color", "bl_corners_radius", "bl_stroke_width", "bl_stroke_color",
        "bl_pressed_solid_color", "bl_selected_solid_color", "bl_unEnabled_solid_color",
    )

    /** Attribute ids ascending, as obtainStyledAttributes needs them, and each name's index among them. */
    private var ids = IntArray(0)
    private val index = mutableMapOf<String, Int>()

    private fun resolve(context: Context) {
        if (index.isNotEmpty()) return
        val found = names.map { it to context.resources.getIdentifier(it, "attr", context.packageName) }
            .filter { it.second != 0 }.sortedBy { it.second }
        ids = found.map { it.second }.toIntArray()
        found.forEachIndexed { i, (name, _) -> index[name] = i }
    }

    fun createBackground(context: Context, attrs: AttributeSet): GradientDrawable? {
        resolve(context)
        if (ids.isEmpty()) return null
        val a = context.obtainStyledAttributes(attrs, ids)
        try {
            if (a.indexCount == 0) return null
            val drawable = GradientDrawable()
            colors(a)?.let { drawable.color = it }
            a.dimen("bl_corners_radius")?.let { drawable.cornerRadius = it }
            a.dimen("bl_stroke_width")?.let { drawable.setStroke(it.toInt(), a.color("bl_stroke_color") ?: 0) }
            return drawable
        } finally {
            a.recycle()
        }
    }

    /** The solid colour per state: the first entry matching the view's state wins, bl_solid_color last. */
    private fun colors(a: TypedArray): ColorStateList? {
        val entries = listOf(
            -android.R.attr.state_enabled to "bl_unEnabled_solid_color",
            android.R.attr.state_pressed to "bl_pressed_solid_color",
            android.R.attr.state_selected to "bl_selected_solid_color",
            0 to "bl_solid_color",
        ).mapNotNull { (state, name) ->
            a.color(name)?.let { (if (state == 0) IntArray(0) else intArrayOf(state)) to it }
        }
        if (entries.isEmpty()) return null
        return ColorStateList(entries.map { it.first }.toTypedArray(), entries.map { it.second }.toIntArray())
    }

    private fun TypedArray.at(name: String): Int? = index[name]?.takeIf { hasValue(it) }
    private fun TypedArray.color(name: String): Int? = at(name)?.let { getColor(it, 0) }
    private fun TypedArray.dimen(name: String): Float? = at(name)?.let { getDimension(it, 0f) }
}
