/*
 * Builds one row for a departure, showing the Schedule's text and its line id. The id is tinted
 * with the colour of the Linea that ResourceCache finds for it. createStopTimeItem is the public
 * entry and forwards to createStopTimeView.
 */
package com.telravan.soriabus.presentation.stopdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cache.ResourceCache;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.Schedule;
import com.telravan.soriabus.model.base.Linea;

public class StopTimeViewFactory {
    private final Context context;

    public StopTimeViewFactory(Context context) {
        this.context = context;
    }

    private View createStopTimeView(ViewGroup parent, Schedule schedule) {
        // With a null parent, as StopDetailFragment passes, the root's XML layout params are
        // dropped, and the LinearLayout it is added to applies its defaults.
        @SuppressLint("InflateParams") View myView = LayoutInflater.from(this.context).inflate(R.layout.item_stop_time, parent, false);

        TextView scheduleTextView = (TextView) myView.findViewById(R.id.schedule_time);
        scheduleTextView.setText(schedule.getText(this.context));

        TextView lineIdTextView = (TextView) myView.findViewById(R.id.line_id);
        lineIdTextView.setText(schedule.getLinea());

        // Looked up by the schedule's line id. With no match, the id keeps the layout's colour. A
        // match must carry a colour string that Color.parseColor can read, or it throws.
        Linea linea = ResourceCache.getLineas(this.context).findLineaById(schedule.getLinea());
        if(linea != null)
            lineIdTextView.setTextColor(Color.parseColor(linea.getColor()));

        return myView;
    }

    public View createStopTimeItem(Schedule schedule, ViewGroup parent) {
        return createStopTimeView(parent, schedule);
    }
}
