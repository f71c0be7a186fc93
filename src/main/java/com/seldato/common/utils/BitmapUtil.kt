/*
 * Turns Base64 text, content URIs, resources and file paths into bitmaps, and writes bitmaps to
 * the cache directory as PNG or as downscaled JPEG. compressImage reports through CompressListener
 * on the calling thread: onStart first, then onError if reading or writing fails and onSuccess
 * otherwise.
 */
package com.seldato.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.annotation.DrawableRes
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {

    /** 压缩后图片的最长边 */
    private const val MAX_SIDE = 1280

    interface CompressListener {
        fun onStart()
        fun onSuccess(file: File)
        fun onError(e: Throwable)
    }

    /**
     * Base64 图片（可带 data:image/...;base64, 前缀）转 Bitmap，无法解析时返回 null
     */
    fun getBitmapByBase64(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return try {
            // substringAfter returns the whole text when the prefix is missing, so bare Base64
            // also decodes.
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            // decodeByteArray returns null for bytes that are not an image, and that null is
            // passed back.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun getBitmap(context: Context, uri: Uri): Bitmap? =
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }

    fun getBitmap(context: Context, @DrawableRes resId: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, resId)

    fun getBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /**
     * 把 bitmap 保存为缓存目录下的 name.png
     */
    fun getPngImageFile(context: Context, bitmap: Bitmap, name: String): File {
        // Saving under a name that already exists overwrites the earlier file.
        val file = File(context.cacheDir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * 压缩图片：最长边不超过 MAX_SIDE，JPEG 质量 80，保存到缓存目录
     */
    fun compressImage(context: Context, file: File, listener: CompressListener) {
        listener.onStart()
        // Named by the current time in milliseconds, so later calls write new files.
        val out = File(context.cacheDir, "compress_${System.currentTimeMillis()}.jpg")
        try {
            // This first pass reads only the image size, not the pixels.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, options)
            var sampleSize = 1
            // Doubles the sample size until the longest side fits. For a 4000 by 3000 image,
            // 4000/1 and 4000/2 both exceed 1280, but 4000/4 = 1000 does not, so sampleSize
            // becomes 4 and the result is about 1000 by 750.
            while (maxOf(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2
            }
            // A file that cannot be decoded yields null here, and the throw turns that into
            // onError.
            val bitmap = BitmapFactory.decodeFile(
                file.absolutePath,
                BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: throw IllegalArgumentException("无法读取图片：${file.absolutePath}")
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        } catch (e: Exception) {
            listener.onError(e)
            // Returning here keeps onSuccess from running after a failure.
            return
        }
        listener.onSuccess(out)
    }
}
