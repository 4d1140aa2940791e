package crash.reporting

import android.util.Log

/**
 * Reports an unexpected situation or a crash of the application to the device log.
 */
object ErrorReporter {
    private const val TAG = "SRM4M_ERROR_REPORT"

    fun report(message: String) {
        Log.e(TAG, message)
    }

    fun report(throwable: Throwable) {
        Log.e(TAG, "Uncaught exception: $throwable", throwable)
    }
}
