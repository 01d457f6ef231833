/*
 * Binds a fixed list of Schedule items into RecyclerView rows inflated from item_stop_time, each
 * row showing a line identifier and a time text. The line's text color comes from the line list
 * held by ResourceCache, looked up by the schedule's line id.
 */
package com.telravan.soriabus.presentation.all_schedules

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cache.ResourceCache

import com.telravan.soriabus.R
import com.telravan.soriabus.model.Schedule

class ScheduleAdapter(private val items: List<Schedule>) : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {

        // attachToRoot is false so RecyclerView attaches the row itself; the cast matches the
        // holder's ViewGroup parameter.
        return ScheduleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stop_time, parent, false) as ViewGroup)
    }

    override fun onBindViewHolder(holderSchedules: ScheduleViewHolder, i: Int) {

        // i is the adapter position, from 0 to items.size - 1.
        val schedule = this.items[i]

        val lineTextView = holderSchedules.itemView
            .findViewById<View>(R.id.line_id) as TextView
        val scheduleTextView = holderSchedules.itemView
            .findViewById<View>(R.id.schedule_time) as TextView
        // The line is looked up in the cached line list; when none matches, the text gets the
        // layout's default color back.
        val linea = ResourceCache.getLineas(holderSchedules.itemView.context).findLineaById(schedule.linea)
        if (null != linea) {
            // parseColor throws IllegalArgumentException unless the line's color is a recognised
            // format such as "#RRGGBB".
            lineTextView.setTextColor(Color.parseColor(linea.color))
        } else {
            lineTextView.setTextColor(ContextCompat.getColor(holderSchedules.itemView.context, R.color.blue_soriabus))
        }

        scheduleTextView.text = schedule.getText(holderSchedules.itemView.context)

        lineTextView.text = schedule.linea
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ScheduleViewHolder(v: ViewGroup) : RecyclerView.ViewHolder(v)
}
