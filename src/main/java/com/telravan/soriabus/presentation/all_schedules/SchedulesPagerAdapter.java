/*
 * Splits one list of schedules into three swipeable pages, for weekdays, Saturdays and Sundays or
 * holidays, each shown by a SchedulesListFragment. The page position drives both getPageTitle and
 * getItem, so the two switches and PAGE_COUNT have to stay aligned.
 */
package com.telravan.soriabus.presentation.all_schedules;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.Day;
import com.telravan.soriabus.model.Schedule;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class SchedulesPagerAdapter extends FragmentPagerAdapter
{
    private final Context context;
    private final ArrayList<Schedule> schedules;

    /**
     * Must equal the number of positions getItem handles; a larger count would make the pager ask
     * for a position that throws.
     */
    private static final int PAGE_COUNT = 3;

    public SchedulesPagerAdapter(FragmentManager fm, Context context, ArrayList<Schedule> schedulesList) {
        super(fm);

        this.context = context;
        this.schedules = schedulesList;
    }

    @Override
    public int getCount() {
        return SchedulesPagerAdapter.PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position){
        String ret;
        switch(position){
            case 0: ret = this.context.getString(R.string.laborables);break;
            case 1: ret = this.context.getString(R.string.sabados);break;
            case 2: ret = this.context.getString(R.string.domingos_festivos);break;
            // Out-of-range positions get an empty title rather than an error.
            default: ret = "";break;
        }
        return ret;
    }

    @Override
    public SchedulesListFragment getItem(int position) {
        switch (position) {
            case 0:
                return SchedulesListFragment.Companion.newInstance(

                        CollectionsKt.toList(CollectionsKt.filter(

                                schedules,
                                schedule -> schedule.getDay() == Day.WEEKDAY
                        ))
                );
            case 1:
                return SchedulesListFragment.Companion.newInstance(

                        CollectionsKt.toList(CollectionsKt.filter(

                                schedules,
                                schedule -> schedule.getDay() == Day.SATURDAY
                        ))
                );
            case 2:
                return SchedulesListFragment.Companion.newInstance(

                        CollectionsKt.toList(CollectionsKt.filter(

                                schedules,
                                schedule -> schedule.getDay() == Day.SUNDAY
                        ))
                );
            default: throw new RuntimeException("Fragment not available");
        }
    }
}
