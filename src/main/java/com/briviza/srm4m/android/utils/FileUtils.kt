/*
 * Reads, writes, appends and deletes files named by a path string and reports each outcome as a
 * FileLoader.LoadResult. readFile, writeFile, deleteFile and appendFile all go through
 * resolveFile, which decides between the app's private files directory and the path as given.
 * deleteFile uses deleteRecursive so that directories can be removed too. exportLogs copies the
 * FileLogger log files into a folder under the public Downloads directory. It then deletes the log
 * folder through deleteFile and shows a dialog with the result. ensureDirectory creates a
 * directory path when it is missing.
 */
package com.briviza.srm4m.android.utils

import android.content.Context
import android.os.Environment
import android.util.Log

import com.briviza.srm4m.android.services.AlertDialogs
import com.briviza.srm4m.android.services.FileLogger
import com.briviza.srm4m.android.errors.FileOperationError
import com.briviza.srm4m.android.errors.ReadError
import com.briviza.srm4m.android.errors.WriteError
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.FileLoader.LoadResult.LoadFailure
import com.briviza.srm4m.core.sync.logging.FileLoader.LoadResult.Success
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.official.frontend_android.R

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

    /**
     * With inAppFiles set, uri is taken as relative to context.filesDir; otherwise it is passed to
     * File unchanged.
     */
    fun resolveFile(context: Context, uri: String, inAppFiles: Boolean): File {
        return if (inAppFiles) File(context.filesDir, uri) else File(uri)
    }

    /**
     * Read the file at the given uri and returns the data
     *
     * @param uri the URL of the file to read
     *
     * @return The result as a fileLoader Result object
     */
    fun readFile(context: Context, uri: String, inAppFiles: Boolean): FileLoader.LoadResult {
        // A blank or whitespace-only uri fails here before any file access happens.
        if (uri.isBlank()) return LoadFailure(ReadError("The given URL for the Aircraft registration file is wrong in the core library"))
        try {
            // readText loads the whole file into one String, decoded as UTF-8 by default.
            return Success(resolveFile(context, uri, inAppFiles).readText())
        } catch (e: FileNotFoundException) {
            // Only a missing file becomes a failure result; the message differs for paths ending
            // in index.json, and any other IOException reaches the caller.
            return if (uri.endsWith("index.json"))
                LoadFailure(ReadError("Index file not found : $uri", uri))
            else
                LoadFailure(ReadError("A required file could not be found  : $uri", uri))
        }

    }

    /**
     * Write the file at the given uri and returns the operation's result
     *
     * @param uri the URL of the file to write
     *
     * @return The result as a fileLoader Result object
     */
    fun writeFile(context: Context, uri: String, text: String, inAppFiles: Boolean): FileLoader.LoadResult {
        if (uri.isBlank()) return LoadFailure(WriteError("The given URL for the Aircraft registration file is wrong in the core library"))
        try {
            // printWriter replaces any existing content, and use closes the writer even when write
            // throws.
            resolveFile(context, uri, inAppFiles).printWriter().use {
                it.write(text)
            }
            return Success("Write File Success")
        } catch (e: FileNotFoundException) {
            return if (uri.endsWith("msn_mapping.json"))
                LoadFailure(WriteError("A required file could not be found : $uri", uri))
            else
                LoadFailure(WriteError("Decision tree not found :  :  : $uri", uri))
        }
    }

    /**
     * A target that does not exist counts as success, so deleting the same path twice returns
     * Success both times.
     */
    fun deleteFile(context: Context, uri: String, inAppFiles: Boolean): FileLoader.LoadResult {
        if (uri.isBlank()) return LoadFailure(FileOperationError("The given URL for the Aircraft registration file is wrong in the core library"))
        try {
            val file = resolveFile(context, uri, inAppFiles)
            if (!file.exists()) {
                return Success("File not found")
            }
            val result = deleteRecursive(file)
            if (!result) return LoadFailure(FileOperationError("Delete failed"))
            return Success("Delete File Success")
        } catch (e: FileNotFoundException) {
            return if (uri.endsWith("msn_mapping.json"))
                LoadFailure(FileOperationError("A required file could not be found : $uri", uri))
            else
                LoadFailure(FileOperationError("Decision tree not found :  :  : $uri", uri))
        }
    }

    /**
     * Append text to the file at the given uri and returns the operation's result
     *
     * @param uri the URL of the file to append to
     *
     * @return The result as a fileLoader Result object
     */
    fun appendFile(context: Context, uri: String, text: String, inAppFiles: Boolean): FileLoader.LoadResult {
        if (uri.isBlank()) return LoadFailure(FileOperationError("The given URL for the Aircraft registration file is wrong in the core library"))
        val file = resolveFile(context, uri, inAppFiles)
        // A creation exception is only logged, so the exists check that follows decides whether
        // the append fails.
        if(!file.exists()) {
            try{ file.createNewFile() }
            catch (e: Exception){
                Log.e("[ERROR] ", e.message ?: e.toString())
            }

            if(!file.exists()) {
                val error = String.format(context.getString(R.string.LOG_FILE_CREATION_ERROR), uri)
                Log.e("[ERROR] ",  error)
                return LoadFailure(WriteError(error))
            }
        }
        if(!file.canWrite()) {
            val warning = String.format(context.getString(R.string.log_file_writing_permission_missing), uri)
            Log.w("[WARNING] ",  warning)
            // Only a warning is logged here; the result of setWritable is ignored and the write
            // below still runs, and its failure is caught there.
            file.setWritable(true)
        }
        var result: FileLoader.LoadResult = Success("Write File Success")
        try {
            // Opening with append set to true keeps the existing content, and any exception
            // becomes a WriteError result instead of escaping.
            FileOutputStream(file, true).bufferedWriter().use {
                it.append(text)
            }
        } catch (e: Exception) {
            val error = String.format(context.getString(R.string.LOG_FILE_WRITING_ERROR), uri)
            Log.e("[ERROR] ",  error)
            result = LoadFailure(WriteError(error))
        }
        return result
    }

/**
 * Returns without any dialog when FileLogger lists no log files.
 */
fun exportLogs(context: Context, logger: Logger){
    val logFiles = FileLogger.listLogFiles()
    if (logFiles.isEmpty()) return
    // The target is Downloads, then the SRM4MFolderName string, then the logsFolderName string,
    // joined by the platform separator.
    val logFolderLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
            .plus(File.separator)
            .plus(context.resources.getString(R.string.SRM4MFolderName))
            .plus(File.separator)
            .plus(context.resources.getString(R.string.logsFolderName))
    val folder = File(logFolderLocation)
    if(!folder.exists())
        // The mkdirs result is ignored; if the folder is still missing, creating a copy inside it
        // throws and ends in the catch below.
        folder.mkdirs()
    try {
        logFiles.forEach {
            val copy = File(folder , it.name)
            copy.createNewFile()
            com.github.barteksc.pdfviewer.util.FileUtils.copy(FileInputStream(it), copy)
        }
        // The originals are deleted only after every copy has succeeded, because an exception in
        // the loop skips this call; its result is not checked.
        deleteFile(context = context, uri = FileLogger.getLogFolder(), inAppFiles = false)
        AlertDialogs.showWarningDialog(context , String.format(context.getString(R.string.alert_log_file_exists) , context.resources.getString(R.string.location) + context.resources.getString(R.string.SRM4MFolderName) + File.separator +
                context.resources.getString(R.string.logsFolderName)))
    } catch (e: Exception) {
        logger.debug(e.message ?: e.toString())
        AlertDialogs.showWarningDialogById(context , R.string.alert_log_file_not_copied)
    }

}

/**
 * Deletes the file, or the directory with all its content, stopping at the first failure.
 */
private fun deleteRecursive(file: File): Boolean {
    // Children are deleted before their directory, and the first false stops the walk, leaving the
    // remaining entries in place.
    if (file.isDirectory) {
        for (child in file.listFiles()) {
            if (!deleteRecursive(child)) return false
        }
    }
    return file.delete()
}

/**
 * Returns true when the path already exists, even as a plain file; otherwise returns whether
 * mkdirs created it.
 */
fun ensureDirectory(dirPath: String):Boolean{
    val f = File(dirPath)
    return if (f.exists()) true else f.mkdirs()
}
