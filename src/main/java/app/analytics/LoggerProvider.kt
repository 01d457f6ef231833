/*
 * Builds a fresh CompositeTracker via createLogger, or returns the shared tracker held by the
 * application object via getLogger.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import com.telravan.soriabus.application.SoriaBusApplication

object LoggerProvider {
    @JvmStatic
    fun createLogger(context: Context): Logger {
        return CompositeTracker(context)
    }

    @JvmStatic
    fun getLogger(context: Context?): Logger {
        // Needs a SoriaBusApplication; a null context or any other application class makes the
        // cast throw.
        return (context?.applicationContext as SoriaBusApplication).tracker
    }

    interface Logger {
        fun logScreen(activity: Activity?, screenName: String?)
        fun logEvent(category: String?, action: String?)
        fun logError(message: String?, throwable: Throwable?)
        fun logMessage(message: String?)
    }
}
