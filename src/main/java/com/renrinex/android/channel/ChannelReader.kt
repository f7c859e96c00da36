/*
 * Finds the ZIP end-of-central-directory record near the end of an APK and reads a channel string
 * from one of two places: the archive comment, or the ID-value pair with id 0x71777777 in the
 * signing block just before the central directory. Each read opens the file itself. A result with
 * success false and a null channel stands for any channel that is missing or unreadable.
 */
package com.renrinex.android.channel

import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the channel id packed into an APK: V2 from an ID-value pair of the APK Signing Block,
 * V1 from the ZIP archive comment.
 */
object ChannelReader {
    @JvmField
    val logger: Logger2 = LoggerFactory.getLogger("ChannelReaderLog")

    private const val CHANNEL_BLOCK_ID = 0x71777777
    private const val EOCD_SIG = 0x06054b50
    private var prepared = false

    fun prepare() {
        prepared = true
    }

    /**
     * Reads at most the last 22 + 65535 bytes, which is the fixed record plus the largest possible
     * comment. A file shorter than 22 bytes gives an empty scan and null.
     */
    private fun readEocd(raf: RandomAccessFile): ByteBuffer? {
        val len = raf.length()
        val max = minOf(len, 22L + 0xffff)
        val buf = ByteArray(max.toInt())
        raf.seek(len - max)
        raf.readFully(buf)
        // Scans backwards for the signature whose stored comment length equals the bytes after the
        // record; a 10-byte comment matches at buf.size - 32.
        for (i in buf.size - 22 downTo 0) {
            val bb = ByteBuffer.wrap(buf, i, buf.size - i).order(ByteOrder.LITTLE_ENDIAN)
            if (bb.getInt(i) == EOCD_SIG && (bb.getShort(i + 20).toInt() and 0xffff) == buf.size - i - 22) {
                // The slice starts at the record, so offset 16 is the central directory offset and
                // offset 20 the comment length.
                return ByteBuffer.wrap(buf, i, buf.size - i).slice().order(ByteOrder.LITTLE_ENDIAN)
            }
        }
        return null
    }

    fun readChannelV1(file: File): ChannelResult {
        RandomAccessFile(file, "r").use { raf ->
            val eocd = readEocd(raf) ?: return ChannelResult()
            // The comment length is unsigned, so it runs 0..65535; an empty comment counts as no
            // channel.
            val commentLen = eocd.getShort(20).toInt() and 0xffff
            if (commentLen == 0) return ChannelResult()
            val comment = ByteArray(commentLen)
            eocd.position(22)
            eocd.get(comment)
            return ChannelResult(true, String(comment, Charsets.UTF_8).trim())
        }
    }

    fun readChannelV2(file: File): ChannelResult {
        RandomAccessFile(file, "r").use { raf ->
            val eocd = readEocd(raf) ?: return ChannelResult()
            // Read as unsigned 32-bit, since the signing block ends right where the central
            // directory starts.
            val cdOffset = eocd.getInt(16).toLong() and 0xffffffffL
            if (cdOffset < 32) return ChannelResult()
            val footer = ByteArray(24)
            // The last 24 bytes of the signing block are its 8-byte size and the 16-byte magic.
            raf.seek(cdOffset - 24)
            raf.readFully(footer)
            val fb = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN)
            if (String(footer, 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") return ChannelResult()
            val blockSize = fb.getLong(0)
            // blockSize excludes its own leading 8-byte size field, so the block begins blockSize
            // + 8 bytes before the central directory.
            val start = cdOffset - blockSize - 8
            if (blockSize < 24 || start < 0) return ChannelResult()
            // Skips the leading size field and reads everything up to the magic.
            val block = ByteArray((blockSize - 16).toInt())
            raf.seek(start + 8)
            raf.readFully(block)
            val pairs = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN)
            while (pairs.remaining() >= 12) {
                val pairLen = pairs.long
                val id = pairs.int
                // Each pair is an 8-byte length that covers the 4-byte id and the value, so a
                // length of 12 means an 8-byte value. A negative or overrunning length ends the
                // scan.
                val valueLen = (pairLen - 4).toInt()
                if (valueLen < 0 || valueLen > pairs.remaining()) break
                if (id == CHANNEL_BLOCK_ID) {
                    val value = ByteArray(valueLen)
                    pairs.get(value)
                    return ChannelResult(true, String(value, Charsets.UTF_8).trim())
                }
                pairs.position(pairs.position() + valueLen)
            }
            return ChannelResult()
        }
    }
}
