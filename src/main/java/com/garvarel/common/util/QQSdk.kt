package com.garvarel.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.garvarel.common.R
import toast.ToastUtil
import java.io.File

/**
 * QQ sharing through an Android share intent aimed at the QQ app; no QQ SDK.
 */
object QQSdk {
	private const val QQ_PACKAGE_NAME = "com.tencent.mobileqq"

	/**
	 * 分享图片到QQ
	 *
	 * The picture is added to the gallery first, so QQ gets a content uri it may read. May be
	 * called off the main thread; the intent starts on the main thread.
	 * */
	fun shareImage(activity: Activity, localPath: String) {
		val file = File(localPath)
		val uri = MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, file.name, null) ?: return
		val intent = Intent(Intent.ACTION_SEND).apply {
			type = "image/*"
			putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
			addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			setPackage(QQ_PACKAGE_NAME)
		}
		activity.runOnUiThread {
			try {
				activity.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				ToastUtil.showToast(activity.getString(R.string.qq_not_installed))
			}
		}
	}
}
