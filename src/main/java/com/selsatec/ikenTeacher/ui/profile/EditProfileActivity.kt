/*
 * Lets the user edit their profile: the stored user from UserDataViewModel fills the name, email,
 * address, date-of-birth and gender fields, and submit sends the edited values through
 * setProfileData. A success reply from mEditProfileData copies the same values into the loaded
 * record, passes it to updateUser and closes the screen. Two fields carry state between these
 * steps: item, the record loaded by the first observer, and dob, the date string sent in the
 * request. If the reply arrives before item is loaded, nothing is written locally.
 */
package com.selsatec.ikenTeacher.ui.profile

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataItem
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.makeSnack
import com.selsatec.ikenTeacher.extensions.setMainSnackView
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel
import java.util.Locale

class EditProfileActivity : BaseActivity(R.layout.activity_edit_profile), TextWatcher {

    /**
     * Null until the mUserData observer delivers a user, and updateDataInDB writes nothing while
     * it is null.
     */
    private var item: UserDataItem? = null
    private lateinit var mUserDataViewModel: UserDataViewModel
    /**
     * Day, month and year for the date picker, with the month zero-based as DatePickerDialog uses
     * it. Each pick updates them, so the dialog reopens on the last chosen date.
     */
    private var sDateDay = 0
    private var sDateMonth = 0
    private var sDateYear = 0
    var dob = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<AppCompatTextView>(R.id.tvTitleBack).text = getString(R.string.profile)
        findViewById<Toolbar>(R.id.toolbarBack).setNavigationOnClickListener {
            finish()
        }

        val adapter = ArrayAdapter(
            this,
            R.layout.gender_spinner_item,
            resources.getStringArray(R.array.gender)
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = findViewById<AppCompatSpinner>(R.id.spinnerGender)
        spinner.adapter = adapter

        mUserDataViewModel = ViewModelProvider(this)[UserDataViewModel::class.java]
        mUserDataViewModel.getUser()
        mUserDataViewModel.mUserData.observe(this) {
            if (it != null) {
                item = it
                findViewById<TextInputEditText>(R.id.edtName).setText(
                    "${it.first_name} ${it.last_name}"
                )
                findViewById<TextInputEditText>(R.id.edtEmailId).setText(it.email)
                findViewById<TextInputEditText>(R.id.edtAddress).setText(it.address)
                findViewById<TextView>(R.id.textViewDOB).text = it.dob
                // Unless a date is picked, the saved date of birth is sent back as it is.
                dob = it.dob
                findViewById<AppCompatSpinner>(R.id.spinnerGender).run {
                    // The activity is named explicitly because inside run the receiver is the
                    // spinner, while it still refers to the loaded user.
                    this@EditProfileActivity.selectSpinnerItemByValue(this, it.sex)
                }
            }
        }

        findViewById<Button>(R.id.submit).setOnClickListener {
            if (findViewById<TextInputEditText>(R.id.edtEmailId).text.isNullOrEmpty()
                || isValidEmail(findViewById<TextInputEditText>(R.id.edtEmailId).text.toString())
            ) {
                mUserDataViewModel.setProfileData(
                    findViewById<TextInputEditText>(R.id.edtName).text.toString(),
                    findViewById<TextInputEditText>(R.id.edtEmailId).text.toString(),
                    findViewById<AppCompatSpinner>(R.id.spinnerGender).selectedItem.toString()
                        .lowercase(Locale.ENGLISH),
                    findViewById<TextInputEditText>(R.id.edtAddress).text.toString(),
                    dob
                )
                // Cleared by hideLoading in the mEditProfileData observer.
                showLoading()
            } else {
                makeSnack(
                    getString(R.string.enter_valid_email),
                    findViewById<LinearLayout>(R.id.mainView)
                )
            }
        }

        mUserDataViewModel.mEditProfileData.observe(this) {
            hideLoading()
            // Success and SuccessWithMessage are handled alike, Error passes its code and message
            // to makeException, and any other result only hides the loading view.
            if (it is Result.Success) {
                updateDataInDB()
            } else if (it is Result.SuccessWithMessage) {
                updateDataInDB()
            } else if (it is Result.Error) {
                makeException(
                    it.code,
                    it.message,
                    findViewById<LinearLayout>(R.id.mainView)
                )
            }
        }
        // Only the name and email fields are watched, and afterTextChanged checks just the name,
        // so an email edit reruns that same check.
        findViewById<TextInputEditText>(R.id.edtName).addTextChangedListener(this)
        findViewById<TextInputEditText>(R.id.edtEmailId).addTextChangedListener(this)

        // The picker starts on 1 January 2000, since month 0 is January.
        sDateDay = 1
        sDateMonth = 0
        sDateYear = 2000

        findViewById<RelativeLayout>(R.id.relativeDOB).setOnClickListener {
            val dialog = DatePickerDialog(
                this, { _, mYear, mMonth, mDayOfMonth ->
                    sDateDay = mDayOfMonth
                    sDateMonth = mMonth
                    sDateYear = mYear

                    // Zero-pad month and day to two digits
                    var month = "" + (sDateMonth + 1)
                    var day = "" + sDateDay
                    if (sDateMonth + 1 <= 9) {
                        month = "0" + (sDateMonth + 1)
                    }
                    // Picking 5 March 2001 gives mMonth 2, so month "03", day "05", dob
                    // "2001-03-05" and the label "05-03-2001".
                    if (mDayOfMonth <= 9) {
                        day = "0$sDateDay"
                    }
                    // Stored as yyyy-MM-dd, shown as dd-MM-yyyy
                    dob = "" + sDateYear + "-" + month + "-" + day

                    findViewById<TextView>(R.id.textViewDOB).text = "$day-$month-$sDateYear"
                }, sDateYear, sDateMonth, sDateDay
            )
            // One second before now is the latest selectable moment, so future dates cannot be
            // picked.
            dialog.datePicker.maxDate = System.currentTimeMillis() - 1000
            dialog.show()
        }
    }

    private fun selectSpinnerItemByValue(
        spnr: Spinner,
        value: String?
    ) {
        // Relies on the adapter being the ArrayAdapter set in onCreate. Selection stops at the
        // first case-insensitive match, and with no match the current selection stays.
        val adapter = spnr.adapter as ArrayAdapter<String?>
        for (position in 0 until adapter.count) {
            if (adapter.getItem(position).equals(value, ignoreCase = true)) {
                spnr.setSelection(position)
                return
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val name = findViewById<TextInputEditText>(R.id.edtName).text
        if (name != null) {
            // The submit button is enabled only while the name field holds at least one character,
            // including spaces.
            findViewById<Button>(R.id.submit).isEnabled = name.isNotEmpty()
        } else {
            findViewById<Button>(R.id.submit).isEnabled = false
        }
    }

    private fun isValidEmail(target: CharSequence?): Boolean {
        // The isEmpty check returns false for null or "" before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    private fun updateDataInDB() {
        if (item != null) {
            // The first word is the first name and the rest the last name: "Ann Mary Lee" gives
            // first "Ann", last "Mary Lee"; a single word leaves last_name empty.
            val name = findViewById<TextInputEditText>(R.id.edtName).text.toString().trim().split(Regex("\\s+"), 2)
            if (name.isNotEmpty()) {
                item?.first_name = name[0]
                item?.last_name = if (name.size > 1) name[1] else ""
            }
            item?.email = findViewById<TextInputEditText>(R.id.edtEmailId).text.toString()
            item?.sex = findViewById<AppCompatSpinner>(R.id.spinnerGender).selectedItem.toString()
            item?.address = findViewById<TextInputEditText>(R.id.edtAddress).text.toString()
            // Stores the yyyy-MM-dd value sent in the request, as the server keeps it.
            item?.dob = dob

            // The edited record goes to updateUser with the view model's classId, and finish runs
            // right after that call returns.
            mUserDataViewModel.updateUser(item!!, mUserDataViewModel.classId)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // mainView is passed to setMainSnackView on every resume.
        setMainSnackView(findViewById<LinearLayout>(R.id.mainView))
    }

}
