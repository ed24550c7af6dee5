/*
 * Shows one class's attendance for a chosen day, split into Total, Absent and Present tabs. A
 * horizontal calendar and the initial load both turn the day into a yyyy-MM-dd string, ask the
 * view model for that day's student list and show a loader. Two LiveData observers, one for the
 * day's list and one for the reply to marking a single student, hide the loader, write the counts
 * into the tab views and give the adapter the list filtered by the selected tab. Switching tabs
 * refilters the cached list without a new request. The tab count views only exist after addTab
 * runs.
 */
package com.selsatec.ikenTeacher.ui.attendance

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.model.StudentList
import com.selsatec.ikenTeacher.ui.attendance.adapter.AttendanceStatusAdapter
import com.selsatec.ikenTeacher.viewmodel.AttendanceOverviewViewModel
import com.selsatec.ikenTeacher.widget.horizontalcalendar.HorizontalCalendarView
import com.selsatec.ikenTeacher.widget.horizontalcalendar.Tools
import kotlinx.android.synthetic.main.activity_attendance.*
import java.text.SimpleDateFormat
import java.util.Calendar

class AttendanceActivity : BaseActivity(R.layout.activity_attendance) {
    /**
     * Created in onCreate after addTab; every list shown on screen goes through its addData call
     * together with the selected day and the attendance flag.
     */
    private lateinit var adAttendanceStatus: AttendanceStatusAdapter
    lateinit var attendanceOverviewViewModel: AttendanceOverviewViewModel
    /**
     * Selected day; starts as now, is replaced by each calendar pick and is passed to the adapter
     * with every list.
     */
    private var mCalender: Calendar = Calendar.getInstance()
    /**
     * This and the next two fields point at the count TextView inside a custom tab view inflated
     * by addTab; reading any of them before addTab has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textViewAbsent: TextView
    private lateinit var textViewTotal: TextView
    private lateinit var textViewPresent: TextView
    /**
     * Day sent to the view model, formatted with the pattern yyyy-MM-dd from mCalender.
     */
    var dated: String = ""
    /**
     * Set only by the day-list observer; the tab listener reuses it when refiltering.
     */
    private var canTakeAttendance: Boolean = false
    /**
     * Full, unfiltered student list from the latest successful response of either observer; tab
     * switches filter this copy.
     */
    private var mData: ArrayList<StudentList> = arrayListOf()


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this activity, so both observers below read the same view model instance.
        attendanceOverviewViewModel =
            ViewModelProvider(this).get(AttendanceOverviewViewModel::class.java)

        tvTitleBack.text = getString(R.string.classes)

        toolbarBack.setNavigationOnClickListener { onBackPressed() }
        // The date icon swaps the date row for the calendar panel; nothing in this class hides the
        // panel again.
        ivDate.setOnClickListener {
            panelCalender.visibility = View.VISIBLE
            panelDateView.visibility = View.GONE
        }
        // The calendar range runs from six months before now to six months after.
        val starttime = Calendar.getInstance()
        starttime.add(Calendar.MONTH, -6)

        val endtime = Calendar.getInstance()
        endtime.add(Calendar.MONTH, 6)

        // Holds one entry, today's date as formatted by Tools, and is handed to the calendar.
        val datesWithData = ArrayList<String>()
        datesWithData.add(Tools.getFormattedDateToday())
        calendar.setFuture(true)
        // Each picked day replaces mCalender, refreshes the label, requests that day's list and
        // shows the loader, which the day-list observer hides.
        calendar.setUpCalendar(
            starttime.timeInMillis,
            endtime.timeInMillis,
            datesWithData,
            HorizontalCalendarView.OnCalendarListener { calender ->
                mCalender = calender
                tvDate.text = SimpleDateFormat("dd MMM yyyy").format(mCalender.time)
                dated = SimpleDateFormat("yyyy-MM-dd").format(mCalender.time)
                attendanceOverviewViewModel.getStudentAttendanceList(dated)
                showLoading()
            }
        )

        // Must come before the first response can arrive, since the observers write into the count
        // views that addTab creates.
        addTab()

        // Initial load for the current day, the same steps the calendar listener takes.
        tvDate.text = SimpleDateFormat("dd MMM yyyy").format(mCalender.time)
        dated = SimpleDateFormat("yyyy-MM-dd").format(mCalender.time)
        attendanceOverviewViewModel.getStudentAttendanceList(dated)
        showLoading()
        recyclerStatus.layoutManager = LinearLayoutManager(applicationContext)
        adAttendanceStatus = AttendanceStatusAdapter()
        recyclerStatus.adapter = adAttendanceStatus

        // Reply to a day request: it stores the list and the attendance flag, fills the three
        // counts and the class label, then shows the subset for the current tab.
        attendanceOverviewViewModel.mAttendanceStudentData.observe(this, Observer { result ->
            hideLoading()
            when (result) {
                is Result.Success -> {
                    // Replaces the cache even when the new list is empty.
                    mData = (result.data.students) as ArrayList<StudentList>
                    canTakeAttendance = result.data.attendance.canTakeAttendance
                    textViewTotal.text = result.data.attendance.total.toString()
                    textViewAbsent.text = result.data.attendance.absent.toString()
                    textViewPresent.text = result.data.attendance.present.toString()
                    textViewClassName.text = result.data.attendance.label
                    // Position 0 shows everyone, 1 only students with absent set, any other only
                    // those with present set; with 30 students of whom 4 are absent, tab 1 gets 4
                    // rows. When the list is empty addData is not called, so the adapter keeps the
                    // previous rows.
                    when (tabLayoutAttendance.selectedTabPosition) {
                        0 -> {
                            if (!mData.isEmpty()) {
                                adAttendanceStatus.addData(
                                    mData,
                                    mCalender,
                                    result.data.attendance.canTakeAttendance
                                )
                            }
                        }
                        1 -> {
                            if (!mData.isEmpty()) {
                                adAttendanceStatus.addData(mData.filter { it.absent } as ArrayList<StudentList>,
                                    mCalender,
                                    result.data.attendance.canTakeAttendance)
                            }
                        }
                        else -> {
                            if (!mData.isEmpty()) {
                                adAttendanceStatus.addData(mData.filter { it.present } as ArrayList<StudentList>,
                                    mCalender,
                                    result.data.attendance.canTakeAttendance)
                            }
                        }
                    }
                }
                is Result.Error -> {
                    // Failures go to makeException with the response code and message, anchored on
                    // mainView.
                    makeException(result.code, result.message, mainView)
                }
                else -> {}
            }
        })
        // A status tap in a row shows the loader and sends that student's id with the chosen
        // value; the reply comes back through mAttendanceData.
        adAttendanceStatus.onAttendanceClick = { _, studentData, attendance ->
            showLoading()
            attendanceOverviewViewModel.sendAttendance(studentData.studentId, attendance)
        }
        // Reply to sending one student's attendance, handled like the day list except that
        // canTakeAttendance is not stored in the field; the adapter still gets the flag from this
        // response.
        attendanceOverviewViewModel.mAttendanceData.observe(this, Observer { result ->
            hideLoading()
            when (result) {
                is Result.Success -> {
                    mData = (result.data.students) as ArrayList<StudentList>
                    textViewTotal.text = result.data.attendance.total.toString()
                    textViewAbsent.text = result.data.attendance.absent.toString()
                    textViewPresent.text = result.data.attendance.present.toString()
                    textViewClassName.text = result.data.attendance.label
                    when (tabLayoutAttendance.selectedTabPosition) {
                        0 -> {
                            if (!mData.isEmpty()) {
                                adAttendanceStatus.addData(
                                    mData,
                                    mCalender,
                                    result.data.attendance.canTakeAttendance
                                )
                            }
                        }
                        1 -> {
                            if (!mData.isEmpty()) {
                                adAttendanceStatus.addData(mData.filter { it.absent } as ArrayList<StudentList>,
                                    mCalender,
                                    result.data.attendance.canTakeAttendance)
                            }
                        }
                        else -> {
                            if (!mData.isEmpty()) {
                                adAttendanceStatus.addData(mData.filter { it.present } as ArrayList<StudentList>,
                                    mCalender,
                                    result.data.attendance.canTakeAttendance)
                            }
                        }
                    }
                }
                is Result.Error -> {
                    makeException(result.code, result.message, mainView)
                }
                else -> {}
            }
        })
        // Tab changes only refilter mData and recolour the indicator; no request is made.
        tabLayoutAttendance.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs without a custom view are ignored.
                if (tab == null || tab.customView == null) return
                when (tab.position) {
                    0 -> {
                        // The indicator colour matches the card colour addTab gave this tab.
                        tabLayoutAttendance.setSelectedTabIndicatorColor(
                            ContextCompat.getColor(applicationContext,
                                R.color.colorTotal)
                        )
                        // Uses the cached list and the flag from the last day-list reply, so a tab
                        // switch reflects the latest response from either observer.
                        if (!mData.isEmpty()) {
                            adAttendanceStatus.addData(mData, mCalender, canTakeAttendance)
                        }
                    }
                    1 -> {
                        tabLayoutAttendance.setSelectedTabIndicatorColor(
                            ContextCompat.getColor(applicationContext,
                                R.color.colorAbsent)
                        )
                        if (!mData.isEmpty()) {
                            adAttendanceStatus.addData(mData.filter { it.absent } as ArrayList<StudentList>,
                                mCalender,
                                canTakeAttendance)
                        }
                    }
                    else -> {
                        tabLayoutAttendance.setSelectedTabIndicatorColor(
                            ContextCompat.getColor(applicationContext,
                                R.color.colorPresent)
                        )
                        if (!mData.isEmpty()) {
                            adAttendanceStatus.addData(mData.filter { it.present } as ArrayList<StudentList>,
                                mCalender,
                                canTakeAttendance)
                        }

                    }
                }
            }

            // Reselecting a tab does nothing, so the list is not refiltered.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Nothing to undo on leaving a tab; the next onTabSelected replaces the adapter data.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Adds three empty tabs, then gives each one its own inflated copy of the same tab layout with
     * a label, a card colour and a count view kept in a field; positions 0, 1 and 2 are Total,
     * Absent and Present, matching the when branches in onCreate.
     */
    private fun addTab() {
        for (i in 0..2) {
            tabLayoutAttendance.addTab(tabLayoutAttendance.newTab())
        }
        val tabTotal =
            LayoutInflater.from(applicationContext).inflate(R.layout.lay_attendance_custom_tab, null)
        val textTotal: TextView = tabTotal.findViewById(R.id.textViewAttendance)
        val cardTotal: CardView = tabTotal.findViewById(R.id.cardView)
        // Kept so both observers can write the total count into this tab.
        textViewTotal = tabTotal.findViewById(R.id.textViewTotal)
        textTotal.text = resources.getString(R.string.total)
        cardTotal.setCardBackgroundColor(
            ContextCompat.getColor(applicationContext,
                R.color.colorTotal)
        )
        // The safe call leaves the tab without a custom view if the index is missing.
        tabLayoutAttendance.getTabAt(0)?.customView = tabTotal
        // Sets the starting indicator colour for tab 0, which TabLayout selects when it is the
        // first tab added.
        tabLayoutAttendance.setSelectedTabIndicatorColor(
            ContextCompat.getColor(applicationContext,
                R.color.colorTotal)
        )
        val tabAbsent =
            LayoutInflater.from(applicationContext).inflate(R.layout.lay_attendance_custom_tab, null)
        val textAbsent: TextView = tabAbsent.findViewById(R.id.textViewAttendance)
        val cardAbsent: CardView = tabAbsent.findViewById(R.id.cardView)
        // Kept so both observers can write the absent count into this tab.
        textViewAbsent = tabAbsent.findViewById(R.id.textViewTotal)
        textAbsent.text = resources.getString(R.string.absent)
        textAbsent.text = resources.getString(R.string.absent)
        cardAbsent.setCardBackgroundColor(
            ContextCompat.getColor(applicationContext,
                R.color.colorAbsent)
        )
        tabLayoutAttendance.getTabAt(1)?.customView = tabAbsent
        val tabPresent =
            LayoutInflater.from(applicationContext).inflate(R.layout.lay_attendance_custom_tab, null)
        val textPresent: TextView = tabPresent.findViewById(R.id.textViewAttendance)
        val cardPresent: CardView = tabPresent.findViewById(R.id.cardView)
        // Kept so both observers can write the present count into this tab.
        textViewPresent = tabPresent.findViewById(R.id.textViewTotal)
        textPresent.text = resources.getString(R.string.present)
        cardPresent.setCardBackgroundColor(
            ContextCompat.getColor(applicationContext,
                R.color.colorPresent)
        )
        // The third tab gets its view last; once this runs, all three count fields are
        // initialised.
        tabLayoutAttendance.getTabAt(2)?.customView = tabPresent
    }
}
