package app.update

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The result may be null, which is passed to the listener unchanged.
 */
private suspend fun fetchLatestVersion(context: Context): String? = withContext(Dispatchers.IO) {
    UpdateChecker.checkForUpdate(context)
}

// Looks up the latest version in the background and reports it on the main thread.
fun requestLatestVersion(context: Context, onGetVersions: UpdateListener) {
    // A new scope per call is never cancelled, so the listener may be invoked after its owner is
    // gone.
    CoroutineScope(Dispatchers.Main).launch {
        onGetVersions.onResult(fetchLatestVersion(context))
    }
}
