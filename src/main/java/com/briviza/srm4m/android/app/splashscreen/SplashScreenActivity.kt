package com.briviza.srm4m.android.app.splashscreen

import crash.reporting.ErrorReporter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.briviza.srm4m.android.app.disclaimerscreen.DisclaimerActivity
import com.briviza.srm4m.android.services.AlertDialogs
import com.briviza.srm4m.android.services.PermissionHelper
import com.briviza.srm4m.official.frontend_android.R

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * The splashscreen ; shows its layout, asks for the permissions, then lets the disclaimer activity take over
 */
class SplashScreenActivity : AppCompatActivity(), DialogInterface.OnClickListener
{
    /** The dialog we requested permission through. Used in [onClick] to determine which flow to follow */
    private var pendingDialog: DialogInterface? = null


    // #################################################################################################################
    // #################################################################################################################
    // #### LIFE CYCLE

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splashscreen)

        // The callback runs setupFirstLaunch once permission is available; the returned dialog is
        // kept so onClick can recognise it.
        pendingDialog = PermissionHelper.requestPermissionsWithRationale(this, { setupFirstLaunch() }, false)
    }


    /**
     * User responded to a dialog; if it's a dialog with permission request, jump to permission request again with the new
     * properties known.
     * Otherwise, something is wrong! 
     */
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        // Only the dialog from the first request triggers a retry; clearing it means a repeated
        // click on it is reported instead.
        if(dialog == pendingDialog)
        {
            pendingDialog = null
            // The retry passes true instead of false and a no-op callback.
            PermissionHelper.requestPermissionsWithRationale(this, NoOpCallback.instance, true)
        }
        else
        {
            ErrorReporter.report("Unhandled Dialog response")
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        // Results for any request code other than 2 are ignored.
        if(requestCode != 2) return

        // Only the first result is checked; an empty array, as for an interrupted request, counts
        // as refused.
        if(grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            setupFirstLaunch()
        else // Permissions *must* be accepted by the user in order to use the application !
            AlertDialogs.showWarningDialogById(this, R.string.message_permission_impossible, this)
    }


    // #################################################################################################################
    // #################################################################################################################
    // #### INTERNAL LOGIC

    private fun setupFirstLaunch()
    {
        // If we never ran the app, then copy the data files in our storage
        if(! this.getSharedPreferences("SRM_SHARED_PREFERENCES", Context.MODE_PRIVATE).contains("KEY_FIRST_LAUNCH"))
        {
            // Copy the master "index.json" file from the assets
            this.copyAssetToFiles("index.json")

            // Use the module definitions ZIP from our files if there is one
            val file: File = File(this.filesDir, "a330demoa330neo.zip")
            // A zip already in filesDir takes precedence over the copy in assets. The first-launch
            // flag is written only after both copies return, so an exception leaves it unset and
            // the copy runs again next launch.
            if (file.exists())
                this.unzipToFiles(FileInputStream(file), "a330demoa330neo")
            else // Or use the embedded one
                this.unzipToFiles(this.assets.open("a330demoa330neo.zip"), "a330demoa330neo")

            // We copied our files ; remember that for next time
            this.getSharedPreferences("SRM_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_FIRST_LAUNCH", false)
                .apply()
        }

        // Started on every path, first launch or not.
        this.startActivity(Intent(this, DisclaimerActivity::class.java))
    }



    /**
     * Reads the given file packaged with the application assets and copies it to the application files ;
     * this is commonly used to store index.json
     * @param resource The filename of the asset we wish to copy to internal application storage
     */
    private fun copyAssetToFiles(resource:String)
    {
        // Use Kotlin's "use", closing resources after their use
        BufferedReader( InputStreamReader(this.assets.open(resource)) ).use { input ->
            BufferedWriter(OutputStreamWriter( this.applicationContext.openFileOutput(resource, Context.MODE_PRIVATE))).use { output ->
                input.copyTo(output)
            }
        }
    }


    /**
     * Unzips the given stream into a folder of the application files
     * @param inputZipStream The ZIP content to extract
     * @param outputDirName The name of the output folder
     * Do not prepend filesdir
     */
    private fun unzipToFiles(inputZipStream: InputStream, outputDirName: String)
    {
        // Let's make simple : start by creating the output folder
        val absolutePath:String = applicationContext.filesDir.absolutePath+"/"+outputDirName+"/"
        File(absolutePath).mkdirs()
        // The folder must exist before canonicalPath is taken. The trailing separator stops a
        // sibling such as "a330demoa330neoX" from passing the prefix test. For example, an entry
        // "../x" resolves to files/x, which fails the test.
        val outputDirPath: String = File(absolutePath).canonicalPath + File.separator

        // Open the input Zip file
        ZipInputStream(inputZipStream).use { zipInputStream ->
            var currentFile: ZipEntry? = zipInputStream.nextEntry
            while (currentFile != null)
            {
                // Skip entries which would escape the output folder (e.g. "../")
                if(!File(absolutePath+currentFile.name).canonicalPath.startsWith(outputDirPath))
                {
                    // Skipping must still advance to the next entry, or the loop never ends.
                    currentFile = zipInputStream.nextEntry
                    continue
                }

                if(currentFile.isDirectory)
                    // Whole folder should be created at once !
                    File(absolutePath+currentFile.name).mkdirs()
                else
                {
                    // read returns -1 at the end of the current entry, not of the whole zip. An
                    // existing file at this path is overwritten.
                    val buffer = ByteArray(1024)
                    var len: Int
                    FileOutputStream(absolutePath+currentFile.name).use { outputStream ->
                        len = zipInputStream.read(buffer)
                        while (len != -1)
                        {
                            outputStream.write(buffer, 0, len)
                            len = zipInputStream.read(buffer)
                        }
                    }
                    zipInputStream.closeEntry()
                }
                currentFile = zipInputStream.nextEntry
            }

        }

    }
}
