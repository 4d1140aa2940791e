// Stand-in for the barteksc Android PDF viewer's util.FileUtils (not served by the registries).
package com.github.barteksc.pdfviewer.util

import java.io.File
import java.io.InputStream

object FileUtils {
    @JvmStatic
    fun copy(inputStream: InputStream, output: File) {
        inputStream.use { input -> output.outputStream().use { input.copyTo(it) } }
    }
}
