/*
 * Gives a local path for a Uri. File Uris return their own path; any other Uri is copied into the
 * cache directory under a millisecond-timestamp-prefixed name.
 */
package com.seldato.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object FileUtil {

    /**
     * Uri 对应的本地文件路径；content:// 的内容复制到缓存目录后返回其路径
     */
    fun getFilePath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path ?: ""
        }
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        val file = File(context.cacheDir, "${System.currentTimeMillis()}_$name")
        // When the resolver gives no stream, nothing is copied and the returned path has no file
        // behind it.
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }
}
