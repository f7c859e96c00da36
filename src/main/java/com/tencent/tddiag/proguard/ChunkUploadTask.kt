/*
 * Reads one byte range of a file and sends it as one part of a multipart upload, then stores the
 * returned tag in the task and reports back to the upload manager. Any exception, including a null
 * ticket, path or upload id, reaches onChunkDone as the failure.
 */
package com.tencent.tddiag.proguard

import com.tencent.tddiag.upload.UploadTask
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicBoolean

internal class ChunkUploadTask constructor(
  private val startOffset: Long,
  private val endOffset: Long,
  private val uploadPartName: String,
  private val partIndex: Int,
  private val uploadManager: UploadManager,
  private val task: UploadTask,
  chunkSize: Long,
  private val resultList: ArrayList<String?>,
  private val file: File,
  private val doneFlag: AtomicBoolean,
) : Runnable {
  override fun run() {
    runCatching {
      val bs = RandomAccessFile(file, "r").use { randomAccessFile ->
        randomAccessFile.seek(startOffset)
        ByteArray((endOffset - startOffset).toInt()).also {
          randomAccessFile.read(it)
        }
      }
      val etag = CosMultipartUploader.uploadPart(
        task.ticket!!,
        task.tmpPath!!,
        task.uploadId!!,
        uploadPartName,
        bs,
      )
      // Part numbers start at 1, so part 1 fills slot 0.
      task.etagList!![partIndex - 1] = etag
      uploadManager.onChunkDone(resultList, task, doneFlag, null)
    }.onFailure {
      uploadManager.onChunkDone(resultList, task, doneFlag, it)
    }
  }
}
