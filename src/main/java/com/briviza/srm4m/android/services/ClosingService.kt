package com.briviza.srm4m.android.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.briviza.srm4m.android.utils.deleteFile

/**
 * This [Service] is used to detect when the application is closed and to clean the elements that are no longer needed at this moment.
 *
 * It's necessary to call the method [ClosingService.startClosingService] to start the service.
 */
class ClosingService : Service() {
    /**
     * The context and the flag live in the companion, so the whole process shares them until it
     * restarts.
     */
    companion object {
        private var appContext: Context? = null
        private fun setAppContext(context : Context) {
            appContext = context
        }

        private var serviceStarted: Boolean = false
        fun setServiceStarted(s : Boolean) {
            serviceStarted = s
        }
        fun isServiceStarted():Boolean {
            return serviceStarted
        }

        /**
         * Returns the Intent only on the first call. Later calls just replace the stored context
         * and return null.
         */
        fun startClosingService(context: Context) : Intent? {
            var res : Intent? = null
            setAppContext(context)
            if (!isServiceStarted()) {
                val service = Intent(context, ClosingService::class.java)
                context.startService(service)
                // The flag is set right after startService, so later calls skip starting the
                // service again.
                setServiceStarted(true)
                res = service
            }
            return res
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * This runs when the user removes the app's task. Deleting the log folder here keeps log files
     * from outliving that session.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // The log folder is removed just before stopping the service
        deleteFile(context = this, uri = FileLogger.getLogFolder(), inAppFiles = false)
        stopSelf()
    }
}
