/*
 * Fetches a document over HTTPS for the FileReader interface. readFile takes the current cookie,
 * starts a DownloadTask and returns at once; the task posts a fixed JSON request on a background
 * thread, then hands the body or an error to the callback on the main thread. requestPage signals
 * its outcome through the returned string: "HTTP_ERROR" for a non-200 status, an empty string for
 * any exception, otherwise the first response line, and handleResult turns that string into a
 * ReadResult.
 */
package com.briviza.srm4m.android.services

import android.content.Context
import android.os.AsyncTask
import com.briviza.srm4m.errors.ConfigurationError
import com.briviza.srm4m.errors.SrmError
import com.briviza.srm4m.core.sync.logging.FileReader
import com.briviza.srm4m.core.sync.logging.Logger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.nio.charset.Charset
import javax.net.ssl.HttpsURLConnection

class Downloader(private val context: Context, private val cookieStore: CookieStore, private val logger: Logger) : FileReader {
    override fun readFile(uri: String, callback: ((String, FileReader.ReadResult) -> Unit)) {
        // A blank uri returns without starting a task, so the callback is never called.
        if (uri.isNotBlank()) {
            try {
                // With no stored cookie the Cookie header is sent empty.
                val cookie = cookieStore.getCookie() ?: ""
                DownloadTask(logger, cookie, uri, callback).execute(uri)
            } catch (e: Exception) {
                e.printStackTrace()
                logger.info(e)
            }
        }
    }

    class DownloadTask(private val logger: Logger, private val cookie: String, private val uri: String, private val callback: ((String, FileReader.ReadResult) -> Unit)) : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg url: String): String = requestPage(*url)

        override fun onPostExecute(result: String) = handleResult(result)

        protected fun requestPage(vararg url: String): String {
            var httpsConnection: HttpsURLConnection? = null
            var bufferedReader: BufferedReader?
            var result = ""
            // The address comes from the constructor's uri; the vararg passed to execute is not
            // read.
            val url = URL(uri)

            try {
                httpsConnection = url.openConnection() as HttpsURLConnection
                // Waits at most 15000 ms, that is 15 s, to open the connection.
                httpsConnection!!.setConnectTimeout(15000)
                httpsConnection!!.setRequestMethod("POST")
                httpsConnection!!.setDoInput(true)
                httpsConnection!!.setDoOutput(true)
                httpsConnection!!.setUseCaches(false)
                httpsConnection!!.setRequestProperty("Cookie", cookie)
                httpsConnection!!.setRequestProperty("Accept", "application/json")
                httpsConnection!!.setRequestProperty("Content-Type", "application/json")
                // Sending a request
                val outputLine = "{\"docType\":[\"SR4M\"],\"format\": \"S4M\",\"page\": \"1\"}"
                val outputBytes = outputLine.toByteArray(Charset.forName("UTF-8"))
                val os = httpsConnection!!.getOutputStream()
                os.write(outputBytes)
                os.close()
                // A failure here is only printed, so the response code below is still read.
                try {
                    httpsConnection!!.connect()
                    httpsConnection!!.getContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val statusCode = httpsConnection!!.getResponseCode()
                logger.warn("HTTP Client", "HTTP status code : $statusCode")

                if (statusCode != 200) {
                    return "HTTP_ERROR"
                }

                logger.warn("Http Request", "Success")

                // Reading data...
                bufferedReader = BufferedReader(InputStreamReader(httpsConnection!!.getInputStream()))
                // Only the first line of the body is kept, so a multi-line reply is cut at its
                // first line break.
                result = bufferedReader!!.readLine()
                bufferedReader!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
                logger.debug(Downloader::class.simpleName + " - An error occurred in while downloading in background: " + e.localizedMessage)
            } finally {
                // Closing HTTP connection regardless of whether an error occurred
                httpsConnection?.disconnect()
            }
            return result
        }

        protected fun handleResult(result: String) {
            super.onPostExecute(result)
            when(result) {
                "HTTP_ERROR" -> {
                    logger.debug("A HTTP ERROR occured while downloading")
                    callback(result, FileReader.ReadResult.Failure(ConfigurationError("NETWORK ERROR")))
                }
                "" -> {
                    logger.debug("An unexpected exception occurred: DOWNLOADER ERROR")
                    callback(result, FileReader.ReadResult.Failure(SrmError("DOWNLOADER ERROR")))
                }
                else -> {
                    // A body containing "<HTML>" in any letter case is treated as failed
                    // authentication, and the callback then gets an empty string instead of the
                    // body.
                    if (result.contains("<HTML>", true)) {
                        logger.debug("AUTHENTICATION FAILED")
                        callback("", FileReader.ReadResult.Failure(ConfigurationError("AUTHENTICATION FAILED")))
                    }
                    else {
                        callback(result, FileReader.ReadResult.Success(result))
                    }
                }
            }
        }
    }
}
