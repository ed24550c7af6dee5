/*
 * Shows one row per student with present and absent radio buttons and reports each change through
 * onAttendanceClick. addData supplies the list, the selected day and whether attendance may be
 * taken, then rebinds every row. Each bind restores the checked states with the listener detached,
 * then enables and styles the buttons from the day and permission. It then attaches a new listener
 * that carries the row's position and student.
 */
package com.selsatec.ikenTeacher.ui.attendance.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.StudentList
import kotlinx.android.synthetic.main.lay_attendance_status.view.*
import java.text.SimpleDateFormat
import java.util.Calendar

class AttendanceStatusAdapter : RecyclerView.Adapter<AttendanceStatusAdapter.ChatChildHolder>() {
    /**
     * Overwritten on every bind, so it holds the result for the row bound last; rows bound
     * together share one day and permission, so they get the same value.
     */
    var isEditable = false
    private var attendanceData = arrayListOf<StudentList>()
    var onAttendanceClick: ((position: Int, student: StudentList, isPresent: Boolean) -> Unit)? =
        null
    private var mCalenderData = Calendar.getInstance()
    private var canTakeAttendance: Boolean = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatChildHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.lay_attendance_status, parent, false)
        return ChatChildHolder(v)
    }

    override fun getItemCount(): Int {
        return attendanceData.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ChatChildHolder, position: Int) {
        val item = attendanceData[position]

        holder.itemView.tvStudentName.text = item.name

        // Detaching the listener first keeps the isChecked updates below from firing a recycled
        // holder's old listener with another student's position.
        holder.itemView.radioGroupStatus.setOnCheckedChangeListener(null)
        // A null flag counts as false, so a student with neither flag set shows no button checked.
        holder.itemView.absent.isChecked = item.absent == true
        holder.itemView.present.isChecked = item.present == true

        // Buttons are enabled only when the selected day formats to today's date. Comparing "dd
        // MMM yyyy" strings ignores the time, so 08:00 and 23:59 on one day match. When
        // canTakeAttendance is false, they are disabled.
        if (canTakeAttendance) {
            // attendance can only be changed for today's date
            isEditable = SimpleDateFormat("dd MMM yyyy").format(mCalenderData.time) == SimpleDateFormat(
                "dd MMM yyyy"
            ).format(Calendar.getInstance().time)
            holder.itemView.absent.isEnabled = SimpleDateFormat("dd MMM yyyy").format(mCalenderData.time) == SimpleDateFormat(
                "dd MMM yyyy"
            ).format(Calendar.getInstance().time)
            holder.itemView.present.isEnabled = SimpleDateFormat("dd MMM yyyy").format(mCalenderData.time) == SimpleDateFormat(
                "dd MMM yyyy"
            ).format(Calendar.getInstance().time)
        } else {
            isEditable = false
            holder.itemView.absent.isEnabled = false
            holder.itemView.present.isEnabled = false
        }

        // Reads the value just computed above, so the normal or disabled selector matches whether
        // the buttons can be tapped.
        if (isEditable){
            holder.itemView.present.background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.present_selector)
            holder.itemView.absent.background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.absent_selector)
        }else{
            holder.itemView.present.background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.disable_present_selector)
            holder.itemView.absent.background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.disable_absent_selector)
        }


        holder.itemView.radioGroupStatus.setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            @SuppressLint("ResourceType")
            override fun onCheckedChanged(group: RadioGroup?, i: Int) {
                group?.findViewById<RadioButton>(group.checkedRadioButtonId)?.let {
                    // Only a checked button whose label is exactly "P" counts as present; the
                    // absent button, or any other label, gives false.
                    val isPresent = if (it.isChecked) it.text == "P" else false
                    // Passes the position captured at bind time and the StudentList instance taken
                    // from attendanceData.
                    onAttendanceClick?.invoke(position, item, isPresent)
                }
            }
        })
    }


    fun addData(
        alData: ArrayList<StudentList>,
        calenderData: Calendar,
        canTakeAttendance: Boolean
    ) {
        // The caller's list is kept as is, not copied, so its later changes appear only after
        // another notify.
        this.attendanceData = alData
        this.mCalenderData = calenderData
        this.canTakeAttendance = canTakeAttendance
        // A full refresh is used because the day and permission decide the enabled state of every
        // row.
        notifyDataSetChanged()
    }


    class ChatChildHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView)


}
