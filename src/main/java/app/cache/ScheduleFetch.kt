/*
 * Loads a stop's schedules for a date through ScheduleLoader, either blocking in getSchedules or,
 * via requestSchedules, on the IO dispatcher with the list handed to a callback on the main
 * thread.
 */
package app.cache

import android.content.Context
import com.telravan.soriabus.model.Schedule
import com.telravan.soriabus.model.base.Parada
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun getSchedules(context: Context, parada: Parada, calendar: Calendar): List<Schedule> {
    return fetchSchedules(context, parada, calendar)
}

private fun fetchSchedules(context: Context, parada: Parada, calendar: Calendar): List<Schedule> {
    // A new ScheduleLoader is built on each call.
    return ScheduleLoader(context, parada, calendar).loadSchedules()
}

private suspend fun fetchSchedulesSuspend(
    context: Context, parada: Parada, calendar: Calendar
): List<Schedule> = withContext(Dispatchers.IO) {
    getSchedules(context, parada, calendar)
}

// Loads the schedules in the background and delivers them on the main thread.
fun requestSchedules(
    context: Context, getSchedulesListener: SchedulesCallback, stop: Parada, date: Calendar
) {
    CoroutineScope(Dispatchers.Main).launch {
        getSchedulesListener.onSchedules(fetchSchedulesSuspend(context, stop, date))
    }
}
