/*
 * Collects the departure times of every line serving a stop and turns them into Schedule objects
 * for a given date. loadSchedules submits one ScheduleFetcher per line to a thread pool and waits
 * a bounded time. Each fetcher calls back into onSchedulesLoaded from its own worker thread. That
 * callback appends to the shared schedules list under a lock, and buildSchedule marks each time as
 * passed or upcoming relative to date.
 */
package app.cache;

import android.content.Context;

import app.analytics.LoggerProvider;
import app.download.ScheduleFetcher;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.Day;
import com.telravan.soriabus.model.Schedule;
import com.telravan.soriabus.model.ScheduleType;
import com.telravan.soriabus.model.api.HorasDePaso;
import com.telravan.soriabus.model.base.Parada;

import kotlin.collections.CollectionsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ScheduleLoader implements ScheduleFetcher.ScheduleListener{

    private final List<Schedule> schedules;
    private final LoggerProvider.Logger logger;
    private final Parada stop;
    private final Calendar date;
    private final String schedulesUrl;

    @Override
    public void onSchedulesLoaded(HorasDePaso horasDePaso) {

        // Fetchers finish on different pool threads, so appends to the ArrayList are serialized on
        // the list itself.
        synchronized (schedules) {

            for (HorasDePaso.TrayectoHorasPaso trayecto: horasDePaso.getHorasDePaso().getTrayectos()) {

                String line = horasDePaso.getHorasDePaso().getLinea();

                // A missing day list is skipped, so a line may contribute only some of the three
                // day types.
                if (trayecto.getHoraspaso().getWeekdays() != null)
                    for (String horario: trayecto.getHoraspaso().getWeekdays()) {
                        schedules.add(buildSchedule(horario, line, Day.WEEKDAY));
                    }

                if (trayecto.getHoraspaso().getSaturdays() != null)
                    for (String horario: trayecto.getHoraspaso().getSaturdays()) {
                        schedules.add(buildSchedule(horario, line, Day.SATURDAY));
                    }

                if (trayecto.getHoraspaso().getSundays() != null)
                    for (String horario: trayecto.getHoraspaso().getSundays()) {
                        schedules.add(buildSchedule(horario, line, Day.SUNDAY));
                    }
            }
        }
    }

    public ScheduleLoader(Context context, Parada stop, Calendar date) {
        this.schedules = new ArrayList<>();
        this.stop = stop;
        this.date = date;
        this.schedulesUrl = context.getString(R.string.api_url_schedules);
        this.logger = LoggerProvider.getLogger(context);
    }

    /**
     * Parses horaPaso as "HH:mm" in CET and copies its hour and minute onto the requested date
     * with seconds zeroed. With date at 10:15, "10:30" gives passed false, and both "10:00" and
     * "10:15" give passed true because an equal time is not after date. On a parse error the entry
     * keeps date's own time and counts as passed.
     */
    private Schedule buildSchedule(String horaPaso, String line, Day day) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("CET"));

        boolean passed = true;
        Calendar scheduleTime = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        scheduleTime.setTimeInMillis(date.getTimeInMillis());
        try {
            Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("CET"));
            tempDate.setTimeInMillis(formatter.parse(horaPaso).getTime());
            scheduleTime.set(Calendar.HOUR_OF_DAY, tempDate.get(Calendar.HOUR_OF_DAY));
            scheduleTime.set(Calendar.MINUTE, tempDate.get(Calendar.MINUTE));
            scheduleTime.set(Calendar.SECOND, 0);
            scheduleTime.set(Calendar.MILLISECOND, 0);
            passed = !(scheduleTime.after(date));
        } catch (ParseException e) {
            logger.logMessage("StopDetailFragment_Calendar_" + "parseexception");
            passed = true;
        }

        return new Schedule(ScheduleType.SCHEDULE, line, horaPaso, scheduleTime, passed, day);
    }

    public final List<Schedule> loadSchedules() {

        // Up to 10 lines are fetched at once; any further lines wait in the pool's queue.
        ExecutorService executor =
                Executors.newFixedThreadPool(10);

        //asincroniza la carga de schedules para las líneas.
        for (String line : stop.getCorres()) {
            executor.submit(new ScheduleFetcher(this, stop.getId(), line, schedulesUrl));
        }

        // shutdown accepts no new tasks but lets the submitted and queued ones run to completion.
        executor.shutdown();
        boolean terminated;
        try {
            terminated = executor.awaitTermination(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            terminated = false;
        }

        // A timeout after 15 seconds, an interrupt or an empty result all yield an empty list, so
        // partial results from a timed-out load are not returned.
        if(terminated && schedules.size() > 0)
            return CollectionsKt.toList(schedules);
        else {
            return CollectionsKt.emptyList();
        }
    }
}
