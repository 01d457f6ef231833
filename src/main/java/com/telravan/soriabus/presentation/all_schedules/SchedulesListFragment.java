/*
 * Shows one list of bus schedules in a RecyclerView: the Companion factory packs the schedules
 * into the fragment arguments, and onViewCreated reads them back through getSchedules and hands
 * them to a ScheduleAdapter.
 */
package com.telravan.soriabus.presentation.all_schedules;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.Schedule;
import com.telravan.soriabus.model.ScheduleType;
import com.telravan.soriabus.presentation.base.BaseFragment;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class SchedulesListFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_schedules_list;
    }

    /**
     * Bundle key that newInstance writes the list under and getSchedules reads it back from.
     */
    private static final String schedulesArgKey = "arg_schedules_list";

    public static final Companion Companion = new Companion();

    /**
     * Falls back to an empty list when there are no arguments or the stored value is not an
     * ArrayList, then replaces an empty result with one NO_SERVICE schedule, so a day with no
     * buses still shows a single row instead of a blank list.
     */
    private List<Schedule> getSchedules() {
        Bundle arguments = getArguments();
        List list = null;
        if (arguments != null) {
            Object obj = arguments.get(schedulesArgKey);
            if ((obj instanceof ArrayList)) {
                list = (ArrayList)obj;
            }
        }
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        List<Schedule> schedules = list;
        if (schedules.isEmpty()) {
            schedules = CollectionsKt.listOf(new Schedule(ScheduleType.NO_SERVICE));
        }
        return schedules;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recycler = view.findViewById(R.id.rv_weekdays);
        List<Schedule> schedules = this.getSchedules();
        recycler.setAdapter(new ScheduleAdapter(schedules));
    }

    public static final class Companion {
        private Companion() {
        }

        public final SchedulesListFragment newInstance(final List<Schedule> schedulesList) {
            SchedulesListFragment fragment = new SchedulesListFragment();
            Bundle arguments = new Bundle();
            // Copied into an ArrayList because putSerializable needs a Serializable value and
            // getSchedules only accepts an ArrayList back.
            arguments.putSerializable(schedulesArgKey, new ArrayList<>(schedulesList));
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
