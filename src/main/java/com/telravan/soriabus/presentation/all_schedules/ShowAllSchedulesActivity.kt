/*
 * Shows a stop's schedules as tabbed pages: a ViewPager driven by SchedulesPagerAdapter, with the
 * TabLayout linked to it. The schedule list and stop name come from the launching Intent under the
 * companion object's keys, and the stop name becomes the toolbar subtitle. BaseToolbarActivity
 * gets the layout, toolbar and navigation through the overridden getters.
 */
package com.telravan.soriabus.presentation.all_schedules

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.telravan.soriabus.R
import com.telravan.soriabus.model.Schedule
import com.telravan.soriabus.presentation.base.BaseToolbarActivity
import com.google.android.material.tabs.TabLayout

class ShowAllSchedulesActivity : BaseToolbarActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_show_all_schedules

    override fun getScreenName(): String
        = getString(R.string.screenname_all_schedules)

    override fun getToolbar(): Toolbar
        = findViewById(R.id.showalltimes_toolbar)

    override fun getNavigationIcon(): Int
        = R.drawable.arrow_left

    override fun getNavigationClickListener(): View.OnClickListener
        = View.OnClickListener { onBackPressed() }

    override fun getSubtitle(): String?
        = stopName


    /**
     * Read from the Intent on every access; the cast throws if the extra is missing.
     */
    private val schedules: ArrayList<Schedule>
        get() =
            intent.getSerializableExtra(timesDataExtra) as ArrayList<Schedule>


    /**
     * A missing extra gives an empty subtitle instead of null.
     */
    private val stopName: String
        get() = intent.getStringExtra(stopNameExtra) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tabLayout = findViewById<TabLayout>(R.id.days_tablayout)
        val viewPager = findViewById<ViewPager>(R.id.days_viewpager)

        val schedules = this.schedules

        val mViewPagerAdapter = SchedulesPagerAdapter(supportFragmentManager, this, schedules)
        viewPager.adapter = mViewPagerAdapter

        // Comes after the adapter is set, because the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager)

    }

    companion object {

        val timesDataExtra = "times_data"
        val stopNameExtra = "stop_name"
    }
}
