/*
 * Downloads software packages over HTTPS, validates them, unzips them into the app's files
 * directory and reports each step to bound clients. A start request marks the package
 * PendingDownload on the main thread; onHandleIntent then runs on the service's worker thread. It
 * fetches a download link from PACK_PATH, streams the zip into the SRM4M_Package folder, validates
 * it with PackageValidator and extracts it, moving the package through Downloading, ToValidate,
 * Zipped and IsDownloaded via PackageUpdater, with Corrupted reported on most failure paths. Three
 * BehaviorSubjects carry the current package name, a progress value and the latest package list,
 * so a client that subscribes late still gets the last value. The shared activeDownloads counter
 * decides when the single completion notification is shown.
 */
package com.briviza.srm4m.android.services

import android.app.IntentService
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.briviza.srm4m.android.app.SRM4MApplication
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.core.sync.PackageUpdater
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.official.frontend_android.R
import io.reactivex.subjects.BehaviorSubject
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import javax.net.ssl.HttpsURLConnection
import org.koin.android.ext.android.inject

class DownloadUnzipService : IntentService("DownloadUnzipService") {

    private val logger by inject<Logger>()
    private val packageUpdater by inject<PackageUpdater>()
    /**
     * Holds only the downloaded zip files; extracted content goes to filesDir/packFolder instead,
     * so the two locations are cleaned separately.
     */
    private val packagesDir = File(SRM4MApplication.context.filesDir, "SRM4M_Package")

    /**
     * Gets the package name each time a Downloading state change succeeds, just before progress
     * resets to 0.
     */
    private var packageNameSubject: BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * Progress scale: 0 when downloading starts, 1 once the link is fetched, 1 to 80 while bytes
     * arrive, 80 to 99 while entries are extracted, and -1 when the fetched link is unusable.
     */
    private val progressSubject: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * Starts with an empty list so a subscriber gets a value at once, before any state change has
     * returned packages.
     */
    private val packagesSubject: BehaviorSubject<List<SoftwarePackage>> =
        BehaviorSubject.createDefault(emptyList())

    private val activeDownloads = AtomicInteger()

    /**
     * A client reaches these getters through LocalBinder.getService() and subscribes to the
     * subjects directly.
     */
    fun getPackageNameSubject(): BehaviorSubject<String> = this.packageNameSubject

    fun getProgressSubject(): BehaviorSubject<Int> = this.progressSubject

    fun getPackagesSubject(): BehaviorSubject<List<SoftwarePackage>> = this.packagesSubject

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logger.warn("DownloadUnzipService: started")
        // Every start adds one, and each run of onHandleIntent removes one on its way out. The
        // completion notification fires only when the count is back at zero. Starts come on the
        // main thread and runs end on the worker, hence the atomic count.
        activeDownloads.incrementAndGet()
        if (intent != null) {
            logger.warn("SynchroVM update package : PendingDownload")
            // Start intents must carry a PACK_NAME extra; a missing extras bundle or name throws
            // here on the main thread.
            val packName = intent.extras!!.getString("PACK_NAME")!!
            packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.PendingDownload) {
                when (it) {
                    is PackageUpdater.UpdateResult.Success ->
                        packagesSubject.onNext(it.packages)
                }
            }
        }
        // IntentService queues the intent for onHandleIntent on its one worker thread, so queued
        // packages are downloaded one after another.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        logger.warn("DownloadUnzipService: bound")
        return LocalBinder()
    }

    inner class LocalBinder : Binder() {
        // Returns this service so clients can call its public methods
        fun getService(): DownloadUnzipService = this@DownloadUnzipService
    }


    /**
     * PACK_PATH, PACK_NAME, PACK_FOLDER and PACK_REVISION_ITEM_ID are required; a missing one
     * throws into the catch below, which releases the count without changing the package state.
     * AUTH_COOKIE is optional.
     */
    override fun onHandleIntent(intent: Intent?) {
        logger.warn("DownloadUnzipService: handle intent")
        if (intent != null && intent.extras != null) {
            try {
                val packPath = intent.extras!!.getString("PACK_PATH")!!
                val packName = intent.extras!!.getString("PACK_NAME")!!
                val packFolder = intent.extras!!.getString("PACK_FOLDER")!!
                val packRevisionItemId = intent.extras!!.getString("PACK_REVISION_ITEM_ID")!!
                val authCookie = intent.extras!!.getString("AUTH_COOKIE") ?: ""

                logger.warn("SynchroVM update package : Downloading")
                // The whole download runs inside the Success branch of this state change, so any
                // other result skips the download and leaves the count untouched here.
                packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.Downloading) {
                    when (it) {
                        is PackageUpdater.UpdateResult.Success -> {
                            packagesSubject.onNext(it.packages)
                            this@DownloadUnzipService.packageNameSubject.onNext(packName)
                            this@DownloadUnzipService.progressSubject.onNext(0)

                            val downloadLink = fetchDownloadLink(authCookie, packPath)
                            this@DownloadUnzipService.progressSubject.onNext(1)
                            // A null link means the request failed or did not return 200. A body
                            // containing an HTML tag or SiteMinder text is treated as a page
                            // rather than a link, so the package is marked Corrupted and progress
                            // goes to -1.
                            if (downloadLink == null ||
                                (downloadLink.contains("<HTML>", true) ||
                                        downloadLink.contains("SiteMinder", true))
                            ) {
                                logger.warn("SynchroVM update package : Corrupted")
                                // This path ends the run without reaching downloadPackage, so it
                                // releases its own count.
                                activeDownloads.decrementAndGet()
                                packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.Corrupted) {
                                    if (it is PackageUpdater.UpdateResult.Success) {
                                        this@DownloadUnzipService.packagesSubject.onNext(it.packages)
                                        this@DownloadUnzipService.progressSubject.onNext(-1)
                                    }
                                }
                            } else {
                                // downloadPackage releases the count itself on every path it
                                // takes.
                                downloadPackage(downloadLink, packName, packFolder, packRevisionItemId, authCookie)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                logger.info(e)
                activeDownloads.decrementAndGet()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        logger.warn("DownloadUnzipService: register receiver")
    }

    override fun onDestroy() {
        logger.warn("DownloadUnzipService: Service destroying")
        super.onDestroy()
    }

    /**
     * Sends one GET with the given Cookie header and returns only the first line of the response
     * body as the link. A status other than 200 or any exception gives null, and finally
     * disconnects the connection on every path.
     */
    fun fetchDownloadLink(cookie: String, uri: String): String? {
        var conn: HttpsURLConnection? = null
        var downloadLink: String
        val httpUrl = URL(uri)
        try {
            conn = httpUrl.openConnection() as HttpsURLConnection

            conn.connectTimeout = 15000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Cookie", cookie)
            // Errors from connect or content are only printed. If the responseCode read below then
            // throws, the outer catch returns null.
            try {
                conn.connect()
                conn.content
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val responseCode = conn.responseCode
            logger.warn("HTTP Client: HTTP status code : $responseCode")
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                return null
            }
            logger.warn("Http Request: Success")

            val inputStream = BufferedReader(InputStreamReader(conn.inputStream))
            downloadLink = inputStream.readLine()
            inputStream.close()
            return downloadLink

        } catch (e: Exception) {
            e.printStackTrace()
            logger.debug("An error occurred while getting the download url: ${e.localizedMessage}")
            return null
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Streams the zip from uri into packagesDir/packFolder.zip with progress, then validates it,
     * extracts it and marks the package IsDownloaded. Any exception caught below sets
     * hasCorrupted, so the package ends as Corrupted after the connection is closed.
     */
    fun downloadPackage(uri: String, packName: String, packFolder: String, packRevisionItemId: String, cookie: String) {
        var hasCorrupted = false
        var connection: HttpsURLConnection? = null
        logger.warn("DownloadUnzipService: start download")
        try {
            val url = URL(uri)
            connection = url.openConnection() as HttpsURLConnection
            val timeoutConnection = 30000
            connection.connectTimeout = timeoutConnection

            val timeoutSocket = 30000
            connection.readTimeout = timeoutSocket

            connection.connect()
            // contentLength is -1 when the server sends no length; the loop below then writes the
            // file without emitting progress.
            val lengthOfFile = connection.contentLength

            // The bytes come from url.openStream(), a stream separate from connection. connection
            // supplies only the length and is disconnected in the outer finally.
            val input = BufferedInputStream(url.openStream())
            val packageNameZip = packFolder + ".zip"
            if (!packagesDir.exists()) {
                packagesDir.mkdirs()
            }
            val packageFile = File(packagesDir, packageNameZip)

            // Each read fills at most this 1,000,000-byte buffer, and exactly the count returned
            // is written.
            val data = ByteArray(1000000)
            var total: Int
            var output: FileOutputStream? = null
            try {
                packageFile.createNewFile()
                output = FileOutputStream(packageFile)

                total = input.read(data)
                var totalBytesRead = 0
                while (total != -1) {
                    totalBytesRead += total
                    if (lengthOfFile > 0) {
                        // Maps bytes read onto 1 to 80. For example, 1,000,000 of 2,000,000 bytes
                        // gives 1 + 79,000,000 / 2,000,000 = 1 + 39 = 40. Long arithmetic keeps 79
                        // times the byte count from overflowing Int on files above about 27 MB.
                        progressSubject.onNext(1 + (79L * totalBytesRead / lengthOfFile).toInt())
                    }

                    output.write(data, 0, total)
                    total = input.read(data)
                }
                output.flush()
                output.close()

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                // nothing to validate: the package is reported as corrupted below
                throw e
            } finally {
                // finally also closes both streams when a read or write throws; closing output a
                // second time after the normal close has no further effect.
                output?.close()
                input.close()
            }

            logger.warn("SynchroVM update package : ToValidate")
            packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.ToValidate) {
                if (it is PackageUpdater.UpdateResult.Success) {
                    packagesSubject.onNext(it.packages)
                }
            }

            // A Failed result returns at once without a Corrupted state, only releasing the count.
            // A Success with isValidated false, or any other result, sets hasCorrupted instead.
            val validationResult = PackageValidator.validatePackage(logger, cookie, packageFile, packRevisionItemId)
            when (validationResult) {
                is PackageValidator.ValidationResult.Failed -> {
                    activeDownloads.decrementAndGet()
                    return
                }
                is PackageValidator.ValidationResult.Success ->
                    if (!validationResult.isValidated) {
                        hasCorrupted = true
                    }
                else -> hasCorrupted = true
            }

            // A package that failed validation is reported as corrupted below
            if (!hasCorrupted) {
                if (packageNameZip.endsWith(".zip")) {
                    logger.warn("SynchroVM update package : Zipped")
                    packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.Zipped) {
                        if (it is PackageUpdater.UpdateResult.Success) {
                            packagesSubject.onNext(it.packages)
                        }
                    }
                    try {
                        unzipFile(packageFile, packFolder)
                    } catch (e: Exception) {
                        // A failed unzip removes the partial extraction folder, and the package is
                        // reported as corrupted below.
                        deleteRecursively(File(filesDir, packFolder))
                        logger.debug("Decompress: unzip", e)
                        throw e
                    }
                }

                // By this point unzipFile has already deleted the zip, so this call only matters
                // if the file still exists.
                deleteRecursively(packageFile)
                logger.warn("SynchroVM update package : Downloaded")
                packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.IsDownloaded) {
                    if (it is PackageUpdater.UpdateResult.Success) {
                        // Looks up the package in the updated list by its key. The list is
                        // published as is when isDeletionDue() returns true; otherwise the package
                        // is moved on to Invalid and that list is published.
                        val pack = it.packages.first { it.buildKey() == packName }
                        if (pack.isDeletionDue()) {
                            packagesSubject.onNext(it.packages)
                        } else {
                            packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.Invalid) {
                                if (it is PackageUpdater.UpdateResult.Success) {
                                    packagesSubject.onNext(it.packages)
                                }
                            }
                        }
                    }
                }
                // Only this successful path tests for zero, so the decrements on the failure paths
                // never show the notification themselves.
                if (activeDownloads.decrementAndGet() == 0) {
                    showNotification()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logger.info(e)
            hasCorrupted = true
        } finally {
            connection?.disconnect()
        }
        // Runs after the connection has been disconnected, covering both the exception path and a
        // validation that did not pass.
        if (hasCorrupted) {
            logger.warn("SynchroVM update package : Corrupted")
            activeDownloads.decrementAndGet()
            packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.Corrupted) {
                if (it is PackageUpdater.UpdateResult.Success) {
                    packagesSubject.onNext(it.packages)
                }
            }
        }
    }


    /**
     * Validates and extracts a zip already in packagesDir for the given package, without
     * downloading it. The revision id comes from the package's first revision item. It leaves
     * activeDownloads alone and returns the validation result, so the caller decides what a
     * failure means.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun installPackage(pack: SoftwarePackage, cookie: String): PackageValidator.ValidationResult {
        val packName = pack.buildKey()
        val packFolder = pack.formattedKey
        val packageNameZip = packFolder + ".zip"

        val packageFile = File(packagesDir, packageNameZip)

        val validationResult = PackageValidator.validatePackage(logger, cookie, packageFile, pack.revisionItems?.firstOrNull()?.revisionItemId ?: "")

        if (validationResult is PackageValidator.ValidationResult.Success && validationResult.isValidated) {
            if (packageNameZip.endsWith(".zip")) {
                logger.warn("SynchroVM update package : Zipped")
                packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.Zipped) {
                    if (it is PackageUpdater.UpdateResult.Success) {
                        packagesSubject.onNext(it.packages)
                    }
                }
                try {
                    unzipFile(packageFile, packFolder)
                } catch (e: Exception) {
                    // the caller gets the failure, and the package is not marked downloaded
                    deleteRecursively(File(filesDir, packFolder))
                    logger.debug("Decompress: unzip", e)
                    throw e
                }
            }

            deleteRecursively(packageFile)
            logger.warn("SynchroVM update package : Downloaded")
            packageUpdater.updatePackageState(packName, SoftwarePackage.PackageState.IsDownloaded) {
                if (it is PackageUpdater.UpdateResult.Success) {
                    packagesSubject.onNext(it.packages)
                }
            }
        }
        return validationResult
    }

    /**
     * Extracts every entry into filesDir/packFolder, creating the folder if needed, then deletes
     * the zip. A ZipFile is opened only to count entries for progress; the entries are then read
     * in order through a ZipInputStream.
     */
    @Throws(IOException::class)
    private fun unzipFile(zipFile: File, packFolder: String) {

        val dirChecker = File(filesDir, packFolder)
        if (!dirChecker.isDirectory) {
            dirChecker.mkdirs()
        }
        val numberOfEntries = ZipFile(zipFile).use { it.size() }
        var numberOfEntriesCounter = 0

        val fileInputStream = FileInputStream(zipFile)
        val zipInputStream = ZipInputStream(fileInputStream)

        try {
            var zipEntry = zipInputStream.nextEntry

            while (zipEntry != null) {
                logger.warn("Decompress: Unzipping ${zipEntry.name}")
                // For example, with 10 entries the entry at index 5 reports 80 + 20 * 5.0 / 10 =
                // 90, and the last entry reports 98. An empty archive never enters the loop, so
                // the count is never divided by zero.
                progressSubject.onNext(80 + (20 * numberOfEntriesCounter.toDouble() / numberOfEntries).toInt())
                if (zipEntry.isDirectory) {
                    // Every entry name goes through resolveEntry, so a name that resolves outside
                    // the target folder throws IOException and stops the extraction.
                    val dir = resolveEntry(dirChecker, zipEntry.name)
                    dir.mkdirs()
                } else {
                    val unzippedFile = resolveEntry(dirChecker, zipEntry.name)
                    // Parent folders are created here because a file entry can come before, or
                    // without, an entry for its directory.
                    unzippedFile.parentFile!!.mkdirs()
                    val fileOutputStream = FileOutputStream(unzippedFile)
                    // use closes only the file output. The zip stream stays open for the next
                    // entry, and copyStream reads until the current entry ends.
                    fileOutputStream.use { copyStream(zipInputStream, it) }
                    zipInputStream.closeEntry()
                }
                numberOfEntriesCounter += 1
                zipEntry = zipInputStream.nextEntry
            }
        } finally {
            zipInputStream.close()
        }

        zipFile.delete()
    }

    @Throws(IOException::class)
    private fun resolveEntry(baseDir: File, entryName: String): File {
        val file = File(baseDir, entryName)
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        // Canonical paths resolve ".." segments before the comparison, and the added separator
        // keeps a sibling such as /files/pkg2 from passing as inside /files/pkg. For example, base
        // /files/pkg with entry "../x" resolves to /files/x, which fails both tests and throws.
        if (filePath != basePath && !filePath.startsWith(basePath + File.separator)) {
            throw IOException("Zip entry is outside of the target folder: $entryName")
        }
        return file
    }

    /**
     * Copies in 32 KB chunks until read returns -1, leaving both streams open for the caller to
     * close.
     */
    @Throws(IOException::class)
    fun copyStream(ins: InputStream, out: OutputStream) {
        val buffer = ByteArray(32768)
        var read = ins.read(buffer)
        while (read != -1) {
            out.write(buffer, 0, read)
            read = ins.read(buffer)
        }
    }


    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted, returning
     * false and leaving the remaining files and the folder in place.
     */
    private fun deleteRecursively(file: File): Boolean {
        if (file.isDirectory) {
            for (child in file.listFiles()) {
                if (!deleteRecursively(child)) {
                    return false
                }
            }
        }
        return file.delete()
    }

    private fun showNotification() {
        logger.warn("DownloadUnzipService: notif")

        val builder = NotificationCompat.Builder(this, "my_channel01")
            .setContentTitle("Synchronisation")
            .setContentText("All packages have been downloaded")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)

        // Show the notification
        with(NotificationManagerCompat.from(this)) {
            // The fixed id 0 makes a later completion notification replace the earlier one instead
            // of stacking, and setAutoCancel removes it when tapped.
            notify(0, builder.build())
        }
    }

}
