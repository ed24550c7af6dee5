/*
 * Builds one cell per day, from a start time to an end time, in a horizontal RecyclerView, and
 * keeps the chosen day as a Tools-formatted string so the selection survives rebinding.
 * setUpCalendar fills the day list and stores the listener, so no day shows before it runs.
 * setFuture is read only when a cell is bound. A tap stores that day's key, rebinds every cell so
 * the highlight moves, then passes the listener a copy of the day.
 */
package com.selsatec.ikenTeacher.widget.horizontalcalendar

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A horizontal strip of days from the start to the end given to setUpCalendar. Days in the
 * given list (in Tools' format) are shown bold; tapping a day selects it and tells the listener.
 */
class HorizontalCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface OnCalendarListener {
        fun onDateSelected(calendar: Calendar)
    }

    private val days = ArrayList<Calendar>()
    private var dates: List<String> = emptyList()
    private var future = false
    /**
     * Starts as today, so the first setUpCalendar scrolls to and highlights today when today lies
     * within the range.
     */
    private var selected = Tools.getFormattedDateToday()
    private var listener: OnCalendarListener? = null
    private val list = RecyclerView(context)

    init {
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        list.adapter = DayAdapter()
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Whether days after today can be picked. */
    fun setFuture(future: Boolean) {
        this.future = future
    }

    fun setUpCalendar(start: Long, end: Long, dates: ArrayList<String>, listener: OnCalendarListener) {
        this.dates = dates
        this.listener = listener
        days.clear()
        // Every day keeps start's time of day; end is included when a step lands on or before it,
        // so a start equal to end gives exactly one day.
        val day = Calendar.getInstance().apply { timeInMillis = start }
        while (day.timeInMillis <= end) {
            days.add(day.clone() as Calendar)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        list.adapter?.notifyDataSetChanged()
        // If the selected day lies outside the range, indexOfFirst gives -1, which is clamped to 0
        // so the strip opens on its first day.
        list.scrollToPosition(days.indexOfFirst { Tools.format(it) == selected }.coerceAtLeast(0))
    }

    private inner class DayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = TextView(parent.context)
            view.gravity = Gravity.CENTER
            view.setPadding(24, 16, 24, 16)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount() = days.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val day = days[position]
            val key = Tools.format(day)
            val view = holder.itemView as TextView
            view.text = SimpleDateFormat("EEE\ndd MMM", Locale.US).format(day.time)
            view.tag = key
            view.setTypeface(null, if (key in dates) Typeface.BOLD else Typeface.NORMAL)
            view.setBackgroundColor(if (key == selected) Color.LTGRAY else Color.TRANSPARENT)
            // A day counts as future when its timestamp, which carries start's time of day, is
            // later than this moment.
            val pickable = future || !day.after(Calendar.getInstance())
            view.isEnabled = pickable
            view.setOnClickListener {
                selected = key
                notifyDataSetChanged()
                // The listener gets a copy, so it cannot shift the stored day.
                listener?.onDateSelected(day.clone() as Calendar)
            }
        }
    }
}
