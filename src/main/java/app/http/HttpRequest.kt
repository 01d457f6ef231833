package app.http

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Performs the request in the background and delivers the response on the main thread.
fun execute(url: String, auth: String, httpResponse: StringCallback) {
    // Each call gets its own uncancelled scope, so the callback runs even if the requester has
    // finished.
    CoroutineScope(Dispatchers.Main).launch {
        httpResponse.onResult(getResponse(url, auth))
    }
}

/**
 * The fetch blocks, so it runs on the IO dispatcher.
 */
private suspend fun getResponse(url: String, auth: String): String = withContext(Dispatchers.IO) {
    HttpFetcher().fetch(url, auth)
}
