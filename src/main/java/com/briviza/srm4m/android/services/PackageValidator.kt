/*
 * Checks a downloaded package file against the server and then hands it to ZipRepairer. The file's
 * SHA-256 hex digest and the revision item id go into a GET query sent with the caller's cookie. A
 * 200 reply whose first line is exactly "true" yields Success(true), and any other 200 reply
 * yields Success(false). Any other status, connection exception or ZipRepairer exception yields
 * Failed, and ZipRepairer runs only after a 200 reply.
 */
package com.briviza.srm4m.android.services

import android.util.Log
import com.briviza.srm4m.android.utils.NetworkUtils
import com.briviza.srm4m.errors.SrmError
import com.briviza.srm4m.core.sync.logging.Logger
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Formatter
import javax.net.ssl.HttpsURLConnection

object PackageValidator {
	/**
	 * Streams the file in 32 KiB chunks into the digest, so large packages are never loaded whole,
	 * and returns 64 lowercase hex characters.
	 */
	private fun computeSha256(file: File): String {
		val buffer = ByteArray(1024 * 32)
		val digest = MessageDigest.getInstance("SHA-256")
		val `is` = BufferedInputStream(FileInputStream(file))
		var count = `is`.read(buffer)
		// read returns -1 at end of stream, which ends the loop, and a zero-length file yields the
		// digest of no bytes.
		while (count > 0) {
			digest.update(buffer, 0, count)
			count = `is`.read(buffer)
		}
		`is`.close()
		val sha256bytes = digest.digest()
		return toHexString(sha256bytes)
	}

	private fun toHexString(bytes: ByteArray): String {
		val formatter = Formatter()
		for (b in bytes) {
			// %02x formats a negative Byte by its unsigned value, so -1 becomes "ff" and 10
			// becomes "0a".
			formatter.format("%02x", b)
		}
		return formatter.toString()
	}

	/**
	 * A server that answers 200 with anything but "true" gives Success(false), not Failed.
	 */
	sealed class ValidationResult {
		data class Success(val isValidated: Boolean) : ValidationResult()
		data class Failed(val srmError: SrmError) : ValidationResult()
	}

	@Throws(Exception::class)
	fun validatePackage(
			logger: Logger,
			cookie: String,
			packageFile: File,
			packRevisionItemId: String
	): ValidationResult {
		// The checksum is computed here, outside the try, so an unreadable file throws to the
		// caller instead of returning Failed.
		val verificationLink = URL(NetworkUtils.serverUrl(
				"https://docs.example/1T40/api/documentService/validatePackage?revisionItemId=") +
						packRevisionItemId + "&checkSum=" + computeSha256(packageFile)
		)
		var validated = false
		var response: String?
		val header = "Cookie"
		var error = ""
		var connection: HttpsURLConnection? = null
		try {
			connection = verificationLink.openConnection() as HttpsURLConnection
			connection.connectTimeout = 15000
			connection.requestMethod = "GET"
			connection.setRequestProperty(header, cookie)
			// Connect failures are only logged, and reading responseCode below then either yields
			// a status or throws into the outer catch.
			try {
				connection.connect()
				connection.getContent()
			} catch (e: Exception) {
				e.printStackTrace()
				logger.debug("${PackageValidator::class.simpleName} - An error occurred while connecting: ${e.localizedMessage}")
			}
			val statusCode = connection.responseCode
			logger.warn("HTTP Client: HTTP status code : $statusCode")
			// Only 200 continues, so a 401 or 500 returns Failed at once.
			when (statusCode) {
				HttpURLConnection.HTTP_OK -> {
					Log.i("Http Request", "Success")
					val input = BufferedReader(InputStreamReader(connection.inputStream))
					// Only the first line of the body is kept for the comparison at the end.
					response = input.readLine()
					input.close()
				}
				else -> {
					error = "An error occurred while validating the package $packageFile"
					return ValidationResult.Failed(SrmError(error))
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			logger.info(e)
			error = "An error occurred while validating the package $packageFile"
			return ValidationResult.Failed(SrmError(error))
		} finally {
			// This also runs on the early returns, so the connection is closed before ZipRepairer
			// runs.
			connection?.disconnect()
		}
		try {
			// The boolean only selects the log message, but a throw turns an accepted checksum
			// into Failed.
			if (ZipRepairer.repairZip(packageFile)) {
				Log.i("Dis-obfuscation", "The package has been dis-obfuscated")
			} else {
				Log.i("Dis-obfuscation", "The package wasn't obfuscated: nothing was done")
			}
		} catch (e: Exception) {
			Log.e("Dis-obfuscation", "An error occurred during dis-obfuscation process: ${e.localizedMessage}")
			error = "An error occurred while dis-obfuscating the package $packageFile"
			return ValidationResult.Failed(SrmError(error))
		}
		// The match is exact and case-sensitive, so "True", " true" or a null first line give
		// false.
		validated = "true" == response
		return ValidationResult.Success(validated)
	}
}
