/*
 * Lets a teacher schedule a live class: the class list comes from the stored user data as JSON,
 * and choosing a class loads that class's subjects into a second spinner. One shared Calendar,
 * mCalender, holds the chosen date and time; both pickers edit it, keep it from falling before the
 * present, and the Post handler formats it for the request. The activity watches its own text
 * fields and enables Post only when title, description and duration are all filled. Each request
 * that shows the loading indicator has a matching observer that hides it when the view model posts
 * a result.
 */
package com.selsatec.ikenTeacher.ui.liveclasses

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataItem
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.makeSnack
import com.selsatec.ikenTeacher.model.Classe
import com.selsatec.ikenTeacher.model.Subject
import com.selsatec.ikenTeacher.model.SubjectsModel
import com.selsatec.ikenTeacher.ui.liveclasses.adapter.ClassLiveClassSpinnerAdapter
import com.selsatec.ikenTeacher.ui.liveclasses.adapter.LiveClassSubjectSpinnerAdapter
import com.selsatec.ikenTeacher.viewmodel.LiveClassesViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel
import kotlinx.android.synthetic.main.activity_schedule_class.*
import java.text.SimpleDateFormat
import java.util.Calendar

class ScheduleClassesActivity : BaseActivity(R.layout.activity_schedule_class), TextWatcher {
    private var spinnerAdapter: ClassLiveClassSpinnerAdapter? = null
    lateinit var liveClassesViewModel: LiveClassesViewModel
    private lateinit var adSubjectAdapter: LiveClassSubjectSpinnerAdapter
    private lateinit var mUserDataViewModel: UserDataViewModel
    private var alClasses = arrayListOf<Classe>()
    /**
     * Starts at the current moment, so the labels show now until a picker changes it. The pickers
     * change single fields in place, so date and time stay combined in one instant.
     */
    var mCalender: Calendar = Calendar.getInstance()
    /**
     * Display-only pattern; the Post handler shadows it with a yyyy-MM-dd pattern for the request.
     */
    val dateFormat = "dd MMM yyyy"
    val timeFormat = "HH:mm"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushScreenViewEvent("Live Scheduled")
        setStatusColor(R.color.colorThemeWhite)
        setLightStatusBar()
        this.ivBack.setOnClickListener {
            onBackPressed()
        }
        liveClassesViewModel =
            ViewModelProvider(this).get(LiveClassesViewModel::class.java)
        mUserDataViewModel =
            ViewModelProvider(this).get(UserDataViewModel::class.java)
        mUserDataViewModel.getUser()
        // classesInfo is parsed by Gson into a list of Classe, and each emission replaces the
        // spinner adapter. The loop selects the first class whose classId equals the user's
        // classId; if none matches, the spinner keeps its default position.
        mUserDataViewModel.mUserData.observe(this,
            Observer<UserDataItem> {
                if (it != null) {
                    val type =
                        object : TypeToken<ArrayList<Classe>>() {}.type
                    alClasses = Gson().fromJson(it.classesInfo, type)
                    spinnerAdapter = ClassLiveClassSpinnerAdapter(this, alClasses)
                    spClass.adapter = spinnerAdapter
                    // preselect the user's own class
                    for (i in alClasses.indices) {
                        if (alClasses[i].classId == mUserDataViewModel.classId) {
                            spClass.setSelection(i)
                            break
                        }
                    }
                }
            })
        spClass.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                // spinnerAdapter stays null until user data has arrived, so selections made before
                // then request nothing. The showLoading here is ended by hideLoading in the
                // mSubjectsData observer.
                if (spinnerAdapter != null) {
                    val  classItem= spinnerAdapter!!.getItem(pos) as Classe
                    liveClassesViewModel.getSubjects(classItem.classId)
                    showLoading()
                }
            }
        }
        // Each success builds a fresh subject adapter, so subjects from a previously chosen class
        // are discarded.
        liveClassesViewModel.mSubjectsData.observe(this, Observer {
            hideLoading()
            if (it is Result.Success<SubjectsModel>) {
                adSubjectAdapter = LiveClassSubjectSpinnerAdapter(this, it.data.subjects)
                spSubject.adapter = adSubjectAdapter
            } else if (it is Result.Error) {
                makeException(it.code, it.message, mainView)
            }
        })
        // Post was disabled at submit and is re-enabled here for every outcome. Plain Success
        // closes without setting a result, while SuccessWithMessage returns RESULT_OK and toasts
        // the message first.
        liveClassesViewModel.mPostScheduleData.observe(this, Observer {
            hideLoading()
            this.btnPost.isEnabled = true

            if (it is Result.Success<*>) {
                finish()
            } else if (it is Result.SuccessWithMessage) {
                setResult(RESULT_OK)
                makeToast(it.message)
                finish()
            } else if (it is Result.Error) {
                makeException(it.code, it.message, mainView)
            }
        })
        this.tvDate.text = SimpleDateFormat(dateFormat).format(mCalender.timeInMillis)
        this.cdDate.setOnClickListener {
            val year = mCalender.get(Calendar.YEAR)
            val month = mCalender.get(Calendar.MONTH)
            val day = mCalender.get(Calendar.DAY_OF_MONTH)
            // The lambda's year parameter shadows the outer year; inside, it is the picked year.
            // mcal is used only to compare the picked day with today.
            val dpd = DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
                val mcal = Calendar.getInstance()
                mcal.set(Calendar.YEAR, year)
                mcal.set(Calendar.MONTH, monthOfYear)
                mcal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                // If the picked day is today and the stored time of day is not later than now's,
                // the time is reset to the current hour and minute.
                if (SimpleDateFormat(dateFormat).format(mcal.time)
                        .equals(SimpleDateFormat(dateFormat).format(System.currentTimeMillis()), true)
                    && (mCalender.get(Calendar.HOUR_OF_DAY) * 60 + mCalender.get(Calendar.MINUTE) <= Calendar.getInstance().get(
                        Calendar.HOUR_OF_DAY
                    ) * 60 + Calendar.getInstance().get(Calendar.MINUTE))
                ) {
                    // Example: mCalender still holds 10:00 from when the screen opened, it is now
                    // 10:30, and today is picked. Since 600 <= 630, the time moves to 10:30, so
                    // the combined instant is not in the past. Picking any other day leaves the
                    // time unchanged.
                    mCalender.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
                    mCalender.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE))
                }

                // The date fields are written after the time check, so the check reads the old
                // time of day. Both labels are refreshed because the time may have been reset
                // above.
                mCalender.set(Calendar.YEAR, year)
                mCalender.set(Calendar.MONTH, monthOfYear)
                mCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                this.tvDate.text = SimpleDateFormat(dateFormat).format(mCalender.timeInMillis)
                this.tvTime.text = SimpleDateFormat(timeFormat).format(mCalender.timeInMillis)
            }, year, month, day)
            // Days before today cannot be picked, but today stays available, which is why the time
            // check above is needed.
            dpd.datePicker.minDate = System.currentTimeMillis()
            dpd.show()
        }

        this.tvTime.text = SimpleDateFormat(timeFormat).format(mCalender.timeInMillis)

        this.cdTime.setOnClickListener {
            TimePickerDialog(this,TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                val mCurrentTime: Calendar = Calendar.getInstance()
                val mCalendarSelected = Calendar.getInstance()
                // A copy is tested so a rejected time leaves mCalender untouched. Example: the
                // date is today, it is now 14:20, and 14:10 is picked; the copy is before now, so
                // a toast shows and nothing changes. The same 14:10 on tomorrow's date is
                // accepted.
                mCalendarSelected.time=mCalender.time

                mCalendarSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendarSelected.set(Calendar.MINUTE, minute);
                val selectedTimeValue=mCalendarSelected.timeInMillis

                if (selectedTimeValue >= mCurrentTime.timeInMillis) {
                    mCalender.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    mCalender.set(Calendar.MINUTE, minute)
                    this.tvTime.text = SimpleDateFormat(timeFormat).format(mCalender.time)
                } else
                {
                    Toast.makeText(this,getString(R.string.error_time),Toast.LENGTH_LONG).show()
                }
            },
            mCalender.get(Calendar.HOUR_OF_DAY),
            mCalender.get(Calendar.MINUTE), true).show()
        }
        // All three fields share this activity as watcher, so an edit to any one re-evaluates the
        // Post button.
        this.edtTitle.addTextChangedListener(this)
        this.edtDescription.addTextChangedListener(this)
        this.edtDuration.addTextChangedListener(this)

        this.btnPost.setOnClickListener {
            val duration = this.edtDuration.text?.toString()?.toInt()
            if (duration != null) {
                // The accepted range is 15 to 90 minutes inclusive. For example, 10 or 120 shows a
                // snackbar, while 45 goes on. If either spinner has no selection, the click does
                // nothing.
                if (15 > duration  || 90 < duration) {
                    makeSnack(
                        getString(R.string.please_enter_duration_between_15_to_90),
                        mainView
                    )
                } else if (spClass.selectedItem != null && spSubject.selectedItem != null) {
                    // Post stays disabled until the mPostScheduleData observer receives a result.
                    this.btnPost.isEnabled = false
                    val selectedClass = spClass.selectedItem as Classe
                    val selectedSubject = spSubject.selectedItem as Subject

                    val description = this.edtDescription.text?.toString()
                    val title = this.edtTitle.text?.toString()
                    // This local pattern shadows the display property, so the request carries
                    // yyyy-MM-dd and HH:mm while the screen shows dd MMM yyyy.
                    val dateFormat = "yyyy-MM-dd"

                    val date = SimpleDateFormat(dateFormat).format(mCalender.time)
                    val time = SimpleDateFormat(timeFormat).format(mCalender.time)

                    // The arguments are passed in this order: class id, subject id, description,
                    // raw duration text, title, date, time.
                    liveClassesViewModel.postLiveClassesSchedule(
                        selectedClass.classId.toString(),
                        selectedSubject.subjectId.toString(),
                        description.toString(), this.edtDuration.text.toString(),
                        title.toString(), date, time
                    )
                    showLoading()
                }
            }
        }

    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * All three fields are checked whichever one changed, so the button tracks their combined
     * state. If any text is null, Post is disabled.
     */
    override fun afterTextChanged(p0: Editable?) {
        val duration = this.edtDuration.text
        val title = this.edtTitle.text
        val description = this.edtDescription.text
        if (duration == null || title == null || description == null) {
            this.btnPost.isEnabled = false
            return
        }

        this.btnPost.isEnabled = title.isNotEmpty() && description.isNotEmpty() && duration.isNotEmpty()
    }
}
