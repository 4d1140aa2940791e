/*
 * Sends every Timber log line to logcat and appends it, with a timestamp and a one-letter level,
 * to a text file in a Logs folder under the app files directory. openLogFile must run first: it
 * creates the folder and a file named after the current minute, writes a header line with the OS
 * and app version, and records the path that log() appends to. The context and folder are read
 * once from SRM4MApplication.context when the companion is first used, so that context must be set
 * by then.
 */
package com.briviza.srm4m.android.services

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import com.briviza.srm4m.android.app.SRM4MApplication
import com.briviza.srm4m.android.errors.AndroidSrmError
import com.briviza.srm4m.android.utils.appendFile
import com.briviza.srm4m.android.utils.ensureDirectory
import com.briviza.srm4m.android.utils.resolveFile
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.official.frontend_android.R
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This implementation of [Timber.Tree] allows to log messages in both :
 * - logcat
 * - a text file
 */
class FileLogger : Timber.Tree() {
    companion object {
        fun getContext(): Context {
            return staticContext
        }
        private val staticContext: Context = SRM4MApplication.context
        private val logFolder: String = staticContext.filesDir.absolutePath + "/Logs"

        /**
         * Empty until openLogFile succeeds; log() appends to whatever path is stored here.
         */
        private var currentLogFile = ""
        private fun getCurrentLogFile(): String {
            return currentLogFile
        }
        private fun setCurrentLogFile(logFile: String) {
            currentLogFile = logFile
        }

        private fun createLogFileName(): String {
            // Minute precision means two calls within the same minute give the same name, and
            // openLogFile then reuses the existing file instead of creating a new one.
            return "SRM4M_logs_" + SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault()).format(
                Date()
            ) + ".txt"
        }
        private fun getLogFilePath(): String {
            return getLogFolder() + "/" + createLogFileName()
        }

        fun getLogFolder(): String {
            return logFolder
        }

        fun listLogFiles(): Array<File> {
            // Any exception thrown while listing yields an empty array.
            return try {
                File(getLogFolder()).listFiles()
            } catch (e: Exception) {
                arrayOf<File>()
            }
        }

        /**
         * Creates the log file in the app files folder and returns the result of the operation.
         *
         * - Call [File.createNewFile]
         * - append the first line describing useful device information
         *
         */
        fun openLogFile(): FileLoader.LoadResult {
            // Stops with a LoadFailure when the Logs folder cannot be made; no file is created and
            // currentLogFile is left unchanged.
            if (!ensureDirectory(getLogFolder())) {
                val message = getContext().getString(R.string.LOG_FILE_FOLDER_CREATION_ERROR)
                Log.e("[ERROR] ", message)
                return FileLoader.LoadResult.LoadFailure(AndroidSrmError(message))
            }

            val path = getLogFilePath()
            val file = resolveFile(getContext(), path, inAppFiles = false)
            if (!file.exists()) {
                // A creation exception is only logged; the exists() check that follows decides the
                // result.
                try {
                    file.createNewFile()
                } catch (e: Exception) {
                    Log.e("[ERROR] ", e.message ?: "$e")
                }
                if (!file.exists()) {
                    val message = getContext().getString(R.string.LOG_FILE_CREATION_ERROR)
                    val formattedMessage: String = String.format(message, path)
                    Log.e("[ERROR] ", formattedMessage)
                    return FileLoader.LoadResult.LoadFailure(AndroidSrmError(formattedMessage))
                }
            }

            // One attempt is made to grant write permission; the canWrite() check below decides
            // whether it worked.
            if (!file.canWrite()) {
                val message: String = getContext().getString(R.string.log_file_writing_permission_missing)
                val formattedMessage: String = String.format(message, path)
                Log.w("[WARNING] ", formattedMessage)
                file.setWritable(true)
            }

            val result: FileLoader.LoadResult
            if (file.canWrite()) {
                // The path is stored before the header is written, so later log() calls append to
                // this file; the header's own append result is not checked.
                setCurrentLogFile(path)
                val os: String = Build.VERSION.SDK_INT.toString() + " (" + Build.VERSION.RELEASE + ")"
                val content: String = "OS_VERSION:$os ; DEVICE_TYPE:Android ; APP_VERSION:1.2.13-10213\n"
                appendFile(getContext(), getCurrentLogFile(), content, inAppFiles = false)
                result = FileLoader.LoadResult.Success("Write File Success")
            } else {
                // The file is not writable, so it is deleted
                try { file.delete() }
                catch (e: Exception) {
                    Log.e("[ERROR] ", e.message ?: "$e")
                }
                val message = getContext().getString(R.string.LOG_FILE_WRITING_ERROR)
                val formattedMessage = String.format(message, path)
                Log.e("[ERROR] ", formattedMessage)
                result = FileLoader.LoadResult.LoadFailure(AndroidSrmError(formattedMessage))
            }
            return result
        }
    }

    private fun toLevelLabel(level: Int): String {
        // Maps android.util.Log priorities to one letter, for example Log.WARN gives "W"; an
        // unknown priority gives an empty label.
        return when (level) {
            Log.ASSERT -> "A"
            Log.DEBUG -> "D"
            Log.ERROR -> "E"
            Log.INFO -> "I"
            Log.VERBOSE -> "V"
            Log.WARN -> "W"
            else -> ""
        }
    }

    // Suppress "Use timber" because this is the exact purpose of this class
    @SuppressLint("LogNotTimber")
    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        Log.println(priority, tag, message)
        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(Date())
        val level = toLevelLabel(priority)
        // Each entry is one line made of the day-name timestamp, the level letter and the message;
        // throwable is not added to the line.
        val errorStr = "$date $level: $message\n"
        val appendedResult = appendFile(getContext(), getCurrentLogFile(), errorStr, inAppFiles = false)
        // A failed append is reported to logcat and not retried.
        if (appendedResult is FileLoader.LoadResult.LoadFailure) {
            Log.e("[ERROR] ", appendedResult.srmError.message)
        }
    }
}
