package com.briviza.srm4m.android.services

import android.content.Context
import com.briviza.srm4m.android.utils.deleteFile
import com.briviza.srm4m.android.utils.readFile
import com.briviza.srm4m.android.utils.writeFile
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.FileLoader.LoadResult

/* Gives access to the files through the FileLoader interface */
class LogFileAccess(private val context: Context) : FileLoader {

    /* Reads the file at the given path */
    override fun loadDocument(uri : String) : LoadResult = readFile(context,uri,true)

    /* Writes the given text to the file at the given path */
    override fun loadDocumentFor(uri : String, text: String) : LoadResult = writeFile(context, uri, text, inAppFiles = true)

    /* Deletes the file at the given path */
    override fun loadDocumentSilently(uri: String): LoadResult = deleteFile(context,uri,true)
}
