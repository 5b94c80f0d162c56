/*
 * Bottom dialog that shares an invite picture to WeChat or QQ, or saves it to the gallery. Each
 * option calls loadShareBitmap, which builds the picture on an IO coroutine from a remote
 * background image and a QR code of the user's invite link. The background and the finished
 * picture are each cached as files named by hashes of their URLs. The option's action then
 * receives the bitmap and its cached path and dismisses the dialog. A loading dialog stays up
 * while the picture is built and closes before the action runs, or when the background cannot be
 * loaded.
 */
package com.garvarel.common.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.basic.util.ImageUtil
import com.garvarel.basic.util.PathUtil
import com.garvarel.basic.util.UrlUtil
import com.garvarel.common.R
import com.garvarel.common.databinding.DialogCommonShareBinding
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.util.QQSdk
import com.garvarel.common.util.WeChatSdk
import com.misano.lib.httpktx.RetrofitSdk
import com.misano.lib.ktx.text.toHashName
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import config.ShareConfig
import toast.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream

class CommonShareDialog(context: Context) :
    BaseAppDialog<DialogCommonShareBinding>(context, com.garvarel.basic.R.style.BottomDialogStyle) {

    /**
     * Width ratio 417/450, about 0.93, given to the base dialog as its width percentage.
     */
    override val dialogWidthPercent: Float
        get() = 417 / 450f
    override val dialogGravity: Int
        get() = Gravity.BOTTOM

    override val delayVisibleViewList: List<View>
        get() = listOf(binding.tvCancel)

    override fun initData() {
    }

    override fun initView() {
    }

    override fun initListener() {

        binding.tvMethodWeChat.setOnThrottleClickListener {
            // WeChat is handed the bitmap itself, while QQ below is handed the cached file path
            // instead.
            loadShareBitmap { bitmap, _ ->
                WeChatSdk.shareBitmap(bitmap)
                dismiss()
            }
        }
        binding.tvMethodQQ.setOnThrottleClickListener {
            loadShareBitmap { _, localPath ->
                activity.apply {
                    QQSdk.shareImage(this, localPath)
                    dismiss()
                }
            }
        }
        binding.tvMethodSavePicture.setOnThrottleClickListener {
            loadShareBitmap { bitmap, _ ->
                val filePath: String = PathUtil.getPicturePath(System.currentTimeMillis())
                ImageUtil.saveBitmap(bitmap, filePath)
                try {
                    // insertImage copies the saved file into the system image store and returns
                    // the new entry's URI string. The broadcast then hands that URI to the media
                    // scanner. A failure in either call is only printed, and the toast and dismiss
                    // below run either way.
                    MediaStore.Images.Media.insertImage(
                        context.contentResolver,
                        File(filePath).absolutePath,
                        File(filePath).name, null
                    ).apply {
                        context.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse(this)
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                context.getString(R.string.share_save_successfully).showToast()
                dismiss()
            }
        }
        binding.tvCancel.setOnThrottleClickListener {
            dismiss()
        }
    }


    /**
     * Looks for a picture in three places, in order: the finished picture in the cache, then the
     * cached background, then a fresh download of the background. The block gets the bitmap
     * together with the finished picture's cache path.
     */
    private fun loadShareBitmap(block: (bitmap: Bitmap, localPath: String) -> Unit) {
        showLoadingDialog(context)
        lifecycleScope.launch(Dispatchers.IO) {
            val mInviteBackgroundUrl: String = ShareConfig.getInviteBackgroundUrl()
            val mInviteBackgroundPath: String =
                PathUtil.getCachePath(
                    mInviteBackgroundUrl.toHashName(),
                    UrlUtil.getFileSuffix(mInviteBackgroundUrl)
                )
            // Appends the user's exclusive invite code as the inviteUserId query parameter to the
            // invite page URL from resources, giving for example base?inviteUserId=CODE.
            val mInviteUrl: String =
                Uri.parse(getString(R.string.invite_h5_url)).buildUpon()
                    .appendQueryParameter(
                        "inviteUserId",
                        UserInfoManager.getInstance().getUserInfo().exclusiveInviteCode
                    )
                    .build()
                    .toString()
            // The key hashes the background URL and the invite link together. A change in either
            // one names a new file and forces the picture to be rebuilt.
            val mInviteUrlPath: String =
                PathUtil.getCachePath((mInviteBackgroundUrl + mInviteUrl).toHashName(), ".jpg")
            // Fast path: a picture already built for this background and link is reused without
            // any drawing.
            var mSharePicture = ImageUtil.decodeFile(mInviteUrlPath)
            if (mSharePicture != null) {
                dismissLoadingDialog()
                block(mSharePicture, mInviteUrlPath)
                return@launch
            }
            var mBackgroundPicture = ImageUtil.decodeFile(mInviteBackgroundPath) ?: run {
                // A failed download leaves no partial file behind to be taken for the background.
                runCatching { downloadPicture(mInviteBackgroundUrl, mInviteBackgroundPath) }
                    .onFailure { File(mInviteBackgroundPath).delete() }
                ImageUtil.decodeFile(mInviteBackgroundPath)
            }
            // If the background still cannot be decoded, the block is never called: the loading
            // dialog closes with a toast. Sizes are scaled from a 375-wide layout: on a 750 px
            // background, the QR code is 200 px and the offsets are 32 and 90×2 = 180 px.
            mBackgroundPicture = mBackgroundPicture ?: run {
                dismissLoadingDialog()
                context.getString(R.string.share_load_failed).showToast()
                return@launch
            }
            // Draw the invite link picture into the bottom end corner of the background
            mSharePicture = ImageUtil.mergeBitmap(
                mBackgroundPicture,
                ImageUtil.createQrCodeBitmap(mInviteUrl, mBackgroundPicture.width * 100 / 375),
                Gravity.END or Gravity.BOTTOM,
                mBackgroundPicture.width * 16 / 375,
                mBackgroundPicture.width * 90 / 375
            )
            // Saving the result lets the next call return at the fast path above.
            ImageUtil.saveBitmap(mSharePicture, mInviteUrlPath)
            dismissLoadingDialog()
            block(mSharePicture, mInviteUrlPath)
        }
    }


    /**
     * Streams the response body to localPath in 2048-byte chunks. It returns without writing when
     * the client, the call result or the body is null. Exceptions from execute or the file writes
     * reach the runCatching in loadShareBitmap.
     */
    private fun downloadPicture(picUrl: String, localPath: String) {
        RetrofitSdk.apply {
            addTrustUrls(picUrl)
            val request = Request.Builder().url(picUrl).build()
            getOkHttpClient()?.newCall(request)?.apply {
                val response: Response = execute() ?: return
                // Closed on every path, a failed read or write included.
                response.use {
                    val stream = response.body?.byteStream() ?: return
                    val fos = FileOutputStream(File(localPath))
                    fos.use {
                        val buf = ByteArray(2048)
                        var len: Int
                        // read returns -1 at the end of the stream, and each pass writes only the
                        // len bytes that were just read.
                        while (stream.read(buf).also { len = it } != -1) {
                            fos.write(buf, 0, len)
                        }
                        fos.flush()
                    }
                }
            }
        }
    }

}
