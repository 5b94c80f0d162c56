/*
 * Reflective ViewBinding helpers shared by the base dialog, fragment, view and view holder.
 * findBindingClass finds the concrete binding class among the generic arguments of a class's
 * superclasses. inflateBinding then calls that class's static inflate, and bindBinding calls its
 * static bind on an existing view.
 */
package com.garvarel.basic.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * 查找类的泛型参数中声明的 ViewBinding 类型，沿父类逐级向上查找。
 */
@Suppress("UNCHECKED_CAST")
fun findBindingClass(clazz: Class<*>): Class<out ViewBinding> {
    var current: Class<*>? = clazz
    while (current != null) {
        // Only concrete Class arguments count. For MyDialog : BaseAppDialog<DialogMyBinding>, the
        // first step finds DialogMyBinding. A type variable such as VB in a generic intermediate
        // class is skipped, and the search goes on up the hierarchy.
        val type = current.genericSuperclass
        if (type is ParameterizedType) {
            type.actualTypeArguments.forEach { arg ->
                if (arg is Class<*> && ViewBinding::class.java.isAssignableFrom(arg)) {
                    return arg as Class<out ViewBinding>
                }
            }
        }
        current = current.superclass
    }
    // Reached when no class in the chain declares a concrete binding type.
    throw IllegalArgumentException("${clazz.name} 没有声明 ViewBinding 泛型参数")
}

/**
 * 通过反射调用 owner 泛型参数中 ViewBinding 的 inflate 方法创建 ViewBinding。
 *
 * @param owner 声明了 ViewBinding 泛型参数的对象（Activity、Dialog、Fragment、View）
 * @param inflater 布局加载器，默认取自 owner 这个 Context
 * @param parent 父布局
 * @param attachToParent 是否添加到父布局
 */
@Suppress("UNCHECKED_CAST")
fun <VB : ViewBinding> inflateBinding(
    owner: Any,
    inflater: LayoutInflater = LayoutInflater.from(owner as Context),
    parent: ViewGroup? = null,
    attachToParent: Boolean = false
): VB {
    // The default inflater casts owner to Context, so an owner that is not a Context, such as a
    // fragment, must pass an inflater.
    val bindingClass = findBindingClass(owner.javaClass)
    val inflate = bindingClass.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.size == 3 }
    if (inflate != null) {
        // Always inflated unattached, then added to the parent only when attachToParent is true.
        val binding = inflate.invoke(null, inflater, parent, false) as VB
        if (attachToParent) parent?.addView(binding.root)
        return binding
    }
    // <merge> 布局只生成 inflate(LayoutInflater, ViewGroup)，直接加载到父布局中
    return bindingClass.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
        .invoke(null, inflater, parent) as VB
}

/**
 * 通过反射调用 owner 泛型参数中 ViewBinding 的 bind 方法绑定已加载的视图。
 */
@Suppress("UNCHECKED_CAST")
fun <VB : ViewBinding> bindBinding(owner: Any, view: View): VB {
    // bind expects a view already inflated from the matching layout, such as a view holder's
    // itemView.
    return findBindingClass(owner.javaClass).getMethod("bind", View::class.java).invoke(null, view) as VB
}
