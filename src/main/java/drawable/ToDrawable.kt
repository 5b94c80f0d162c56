package drawable

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * 资源id转Drawable；null或0时为null
 */
fun Int?.toDrawable(context: Context): Drawable? =
    if (this == null || this == 0) null else ContextCompat.getDrawable(context, this)
