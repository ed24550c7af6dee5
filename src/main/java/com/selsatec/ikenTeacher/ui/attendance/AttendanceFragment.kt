/*
 * Shows a teacher's attendance summary and timetable for one chosen day, which starts as today.
 * populateUI binds the views, sets up a horizontal calendar picker and registers two observers.
 * Picking a date updates the header texts and `dated`, then asks the view model for that day's
 * timetable. Results come back through mTimeTableData, which fills the counts, the class label and
 * the adapter list, or passes errors to makeException. The refresh observer and onResume both
 * reload using the last stored `dated`, so that field has to be kept current.
 */
package com.selsatec.ikenTeacher.ui.attendance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseFragment
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.model.AttendanceTimeTableModel
import com.selsatec.ikenTeacher.model.Schedule
import com.selsatec.ikenTeacher.ui.attendance.adapter.AttendanceTimeTableAdapter
import com.selsatec.ikenTeacher.viewmodel.AttendanceOverviewViewModel
import com.selsatec.ikenTeacher.viewmodel.RefreshViewModel
import com.selsatec.ikenTeacher.widget.horizontalcalendar.HorizontalCalendarView
import com.selsatec.ikenTeacher.widget.horizontalcalendar.Tools
import java.text.SimpleDateFormat
import java.util.Calendar

class AttendanceFragment : BaseFragment() {

    /**
     * Holds the currently selected day; the calendar callback replaces the whole instance rather
     * than changing its fields.
     */
    private var mCalender = Calendar.getInstance()
    private lateinit var adAttendanceTimeTable: AttendanceTimeTableAdapter
    lateinit var attendanceOverviewViewModel: AttendanceOverviewViewModel
    private lateinit var mRefreshViewModel: RefreshViewModel

    /**
     * The selected day in yyyy-MM-dd form, the format given to getTimetable; it stays empty until
     * populateUI sets it.
     */
    var dated = ""

    override fun getContentLayoutResId() = R.layout.fragment_attendance
    override fun populateUI(rootView: View, savedInstanceState: Bundle?) {
        mBaseContext.pushScreenViewEvent("Attendance")
        attendanceOverviewViewModel =
            ViewModelProvider(this).get(AttendanceOverviewViewModel::class.java)
        // This view model is scoped to the host activity rather than this fragment, so anything
        // sharing that activity can post to mRefresh and make this screen reload.
        mRefreshViewModel = ViewModelProvider(mBaseContext).get(RefreshViewModel::class.java)

        requireView().findViewById<RecyclerView>(R.id.recyclerTimetable).apply {
            layoutManager = LinearLayoutManager(mBaseContext)
            adAttendanceTimeTable = AttendanceTimeTableAdapter()
            requireView().findViewById<RecyclerView>(R.id.recyclerTimetable).adapter =
                adAttendanceTimeTable
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvDataDate).text =
            resources.getString(R.string.today_s_timetable)
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).apply {
            text = SimpleDateFormat("dd MMM yyyy").format(mCalender.time)
        }
        // The refresh observer and onResume read this value, so it is set here to today before any
        // date is picked.
        dated = SimpleDateFormat("yyyy-MM-dd").format(mCalender.time)

        // Tapping the date icon shows the calendar panel and hides the panel that shows the date
        // text.
        requireView().findViewById<AppCompatImageView>(R.id.ivDate).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.panelCalender).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.panelDateView).visibility = View.GONE
        }

        requireView().findViewById<CardView>(R.id.cardViewAttendance).setOnClickListener {
            startActivity(Intent(activity, AttendanceActivity::class.java))
        }
        // The calendar spans six months before and after today
        val minDate: Calendar = Calendar.getInstance()
        // With both bounds taken from the current moment, picking in March allows September of the
        // previous year through September of this year.
        minDate.add(Calendar.MONTH, -6)
        val maxDate: Calendar = Calendar.getInstance()
        maxDate.add(Calendar.MONTH, 6)
        val eventList: ArrayList<String> = ArrayList()
        // The event list holds only today's formatted date, so today is the only day passed in as
        // an event.
        eventList.add(Tools.getFormattedDateToday())
        val cal = requireView().findViewById<HorizontalCalendarView>(R.id.calendar)
        cal.setUpCalendar(
            minDate.timeInMillis,
            maxDate.timeInMillis,
            eventList,
            object : HorizontalCalendarView.OnCalendarListener {
                override fun onDateSelected(calendar: Calendar) {
                    mCalender = calendar
                    requireView().findViewById<AppCompatTextView>(R.id.tvDate).apply {
                        text = SimpleDateFormat("dd MMM yyyy").format(mCalender.time)
                    }
                    dated = SimpleDateFormat("yyyy-MM-dd").format(mCalender.time)
                    // The check compares day strings, not timestamps, so picking today at any time
                    // of day still gives the "today" heading.
                    if (SimpleDateFormat("yyyy-MM-dd").format(mCalender.time) ==
                        SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)
                    ) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDataDate).text =
                            resources.getString(R.string.today_s_timetable)
                    } else {
                        // For other days the heading is the timetable_for string followed directly
                        // by the date in dd MMM yyyy form.
                        requireView().findViewById<AppCompatTextView>(R.id.tvDataDate).text =
                            resources.getString(R.string.timetable_for) + SimpleDateFormat(
                                "dd MMM yyyy"
                            ).format(mCalender.time)
                    }
                    attendanceOverviewViewModel.getTimetable(dated)
                    // The loading indicator stays up until the next result reaches the
                    // mTimeTableData observer, which hides it.
                    mBaseContext.showLoading()
                }
            })

        // This observer is tied to the fragment's lifecycle and hides loading first, before it
        // checks whether the result is a success or an error.
        attendanceOverviewViewModel.mTimeTableData.observe(this, Observer { result ->
            mBaseContext.hideLoading()
            when (result) {
                is Result.Success -> {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewTotal).text =
                        result.data.attendance.total.toString()
                    requireView().findViewById<AppCompatTextView>(R.id.textViewAbsent).text =
                        result.data.attendance.absent.toString()
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPresent).text =
                        result.data.attendance.present.toString()
                    requireView().findViewById<AppCompatTextView>(R.id.textViewClassName).text =
                        result.data.attendance.label

                    // The schedules are passed to the adapter even when null or empty. In that
                    // case the divider line below is hidden, and it is shown only when there is at
                    // least one schedule.
                    adAttendanceTimeTable.addData(result.data.schedules)
                    val schedules: Collection<Schedule>? = result.data.schedules
                    if (schedules == null || schedules.isEmpty()) {
                        requireView().findViewById<View>(R.id.lineView).visibility = View.GONE
                    } else {
                        requireView().findViewById<View>(R.id.lineView).visibility = View.VISIBLE
                    }
                }
                is Result.Error -> {
                    // The error code, message and root view are passed on, and this fragment does
                    // no other handling of errors.
                    mBaseContext.makeException(result.code, result.message, requireView())
                }
                else -> {}
            }
        })
        // Every mRefresh emission reloads the timetable for the selected day, not always for
        // today.
        mRefreshViewModel.mRefresh.observe(this, Observer {
            attendanceOverviewViewModel.getTimetable(dated)
            mBaseContext.showLoading()
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, so returning from AttendanceActivity brings in
        // fresh data. Unlike the other reload paths it does not call showLoading.
        attendanceOverviewViewModel.getTimetable(dated)
    }
}
