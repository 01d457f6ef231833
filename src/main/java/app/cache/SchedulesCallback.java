/*
 * Declares a single callback that receives a list of Schedule objects.
 */
package app.cache;

import com.telravan.soriabus.model.Schedule;

import java.util.List;

public interface SchedulesCallback {
     void onSchedules(List<Schedule> schedules);
}
