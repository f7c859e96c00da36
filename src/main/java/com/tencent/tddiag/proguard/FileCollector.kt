/*
 * Walks a file or directory tree and gathers every readable regular file into a caller-supplied
 * list, tagging each entry with the same base path. Each entry records size and modification time
 * when it is built, sorts newest first, and equals another entry only when the absolute paths
 * match.
 */
package com.tencent.tddiag.proguard

import com.tencent.tddiag.util.LogUtil
import java.io.File

internal object FileCollector {
    fun collect(src: File, basePath: String, dst: MutableList<FileEntry>) {
        if (!src.canRead()) {
            LogUtil.i("tddiag.pack", "can not read ${src.absolutePath}")
            return
        }
        when {
            src.isFile -> dst.add(FileEntry(src, basePath))
            // A null result from listFiles, as on an I/O error, is skipped silently; unreadable
            // children are logged and skipped by the recursive call.
            src.isDirectory -> src.listFiles()?.forEach { collect(it, basePath, dst) }
            else -> LogUtil.i("tddiag.pack", "Invalid file type ${src.absolutePath}")
        }
    }

    internal class FileEntry(
        val file: File,
        val basePath: String
    ) : Comparable<FileEntry> {
        val absolutePath = file.absolutePath
        val size = file.length()
        val lastModified = file.lastModified()

        /**
         * Newer files sort first: lastModified 200 against 100 gives -1, and equal times fall back
         * to ascending path order.
         */
        override fun compareTo(other: FileEntry): Int {
            val fileAge = lastModified.compareTo(other.lastModified)
            return if (fileAge == 0) {
                absolutePath.compareTo(other.absolutePath)
            } else {
                -fileAge
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FileEntry

            if (absolutePath != other.absolutePath) return false

            return true
        }

        override fun hashCode(): Int = absolutePath.hashCode()

        override fun toString(): String = "FileEntry(file=$file, basePath=$basePath)"
    }
}
