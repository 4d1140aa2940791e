/*
 * Detects and patches damaged signatures in a ZIP file in place. repairZip reads the whole file
 * and overwrites a recognised leading signature. It then re-reads the bytes and scans backward for
 * a trailer to rewrite as the end record. It returns whether either write happened.
 */
package com.briviza.srm4m.android.services

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

object ZipRepairer {

    fun repairZip(file: File): Boolean {
        var repaired = false
        var bytes = file.readBytes()

        if (bytes.hasLeadingSignature()) {
            file.writeLocalHeader()
            // Re-read so the backward scan sees the patched bytes rather than the stale copy.
            bytes = file.readBytes()
            repaired = true
        }
        val offsetEndRecord = bytes.findEndOfCentralDirectory()
        // Negative results mean the file is left untouched: -1 when an intact end record is found
        // (the loop breaks), -2 when a central entry is reached first.
        if (offsetEndRecord > 0) {
            file.writeEndRecordAt(offsetEndRecord)
            repaired = true
        }
        return repaired
    }

    private fun ByteArray.hasLeadingSignature(): Boolean {
        val prefix = listOf("41", "49", "52", "42")
        return this.size >= 4 && this.take(4).map { "%02X".format(it) } == prefix
    }

    private fun ByteArray.findEndOfCentralDirectory(): Int {
        // Scans from the last byte back, and the first pattern that matches decides the outcome.
        for (k in this.indices.reversed()) {
            val hex = "%02X".format(this[k])
            if (hex == "06" && hasEndRecordAt(k)) break
            // Example: pattern bytes at offsets 100..103 match when k=103, so 100, the first of
            // the four bytes, is returned and later overwritten.
            if (hex == "42" && hasTrailerAt(k)) return k - 3
            if (hex == "02" && hasCentralEntryAt(k)) return -2
        }
        return -1
    }

    private fun ByteArray.hasCentralEntryAt(k: Int): Boolean {
        val pattern = listOf("02", "01", "4B", "50")
        return this.readHexBefore(k) == pattern
    }

    private fun ByteArray.hasEndRecordAt(k: Int): Boolean {
        val pattern = listOf("06", "05", "4B", "50")
        return this.readHexBefore(k) == pattern
    }

    private fun ByteArray.hasTrailerAt(k: Int): Boolean {
        val pattern = listOf("42", "52", "49", "41")
        return this.readHexBefore(k) == pattern
    }

    private fun File.writeEndRecordAt(k: Int) {
        val record = byteArrayOf(0x50.toByte(), 0x4B, 0x05, 0x06)
        val channel = RandomAccessFile(this, "rw").channel
        channel.position(k.toLong())
        channel.write(ByteBuffer.wrap(record))
        channel.close()
    }

    private fun File.writeLocalHeader(): File {
        val leadingSignature = byteArrayOf(0x50.toByte(), 0x4B, 0x03, 0x04)
        val channel = RandomAccessFile(this, "rw").channel
        channel.position(0)
        channel.write(ByteBuffer.wrap(leadingSignature))
        channel.close()
        return this
    }

    // === Private ===

    /** Retourne en liste les octets de offsetSignature à offsetSignature - 3 en hex (02X), ou null */
    private fun ByteArray.readHexBefore(offsetSignature: Int): List<String>? {
        // Patterns are listed in reverse because bytes are read from offsetSignature downward. It
        // returns null when fewer than four bytes end at that offset, so no pattern matches there.
        val start = offsetSignature - 3
        if (start < 0) return null
        return this.slice(offsetSignature downTo start).map { "%02X".format(it) }
    }
}
