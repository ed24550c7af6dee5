/*
 * Lets the user change their password. The Update button validates the three fields in order and
 * sends them through ProfileViewModel, whose mChangePasswordData result either flips the
 * ViewFlipper to its done page or reports the error against mainView. UserDataViewModel supplies
 * the stored mobile number for the forgot-password link and records a successful change. Loading
 * is shown before the request and hidden on each result.
 */
package com.selsatec.ikenTeacher.ui.profile

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataItem
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.setMainSnackView
import com.selsatec.ikenTeacher.viewmodel.ProfileViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel

class ChangePasswordActivity : BaseActivity(R.layout.activity_change_password) {

    /**
     * Empty until the stored user record arrives, so a forgot-password tap before that forwards
     * the empty string.
     */
    private var mobileNo = ""
    private lateinit var mUserDataViewModel: UserDataViewModel

    companion object {
        /**
         * Points at the last created ChangePasswordActivity, assigned at the start of onCreate.
         */
        var instance: BaseActivity? = null
    }

    private lateinit var mProfileViewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this

        findViewById<Toolbar>(R.id.toolbarBack).setNavigationOnClickListener {
            finish()
        }
        findViewById<AppCompatTextView>(R.id.tvTitleBack).text = getString(R.string.change_password)

        mProfileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        mUserDataViewModel = ViewModelProvider(this).get(UserDataViewModel::class.java)

        mUserDataViewModel.getUser()
        // A null record leaves mobileNo as it was.
        mUserDataViewModel.mUserData.observe(this, object:
            Observer<UserDataItem> {
            override fun onChanged(mUserData: UserDataItem?) {
                if (mUserData != null) {
                    mobileNo = mUserData.mobile_no
                }
            }
        })

        findViewById<Button>(R.id.btnUpdate).setOnClickListener {

            val strPass = findViewById<TextInputEditText>(R.id.edtNewPassword).text.toString()
            val strCPass = findViewById<TextInputEditText>(R.id.edtConfirmPassword).text.toString()
            val strOldPass = findViewById<TextInputEditText>(R.id.edtOldPassword).text.toString()

            // Checks run in order and only the first failure sets an error. For example, old "a",
            // new "x" and an empty confirm mark only the confirm field, with "Password Not
            // matching".
            if (strOldPass.isEmpty()) {
                findViewById<TextInputLayout>(R.id.inputTextOldPassword).error = "Enter Old Password"
                findViewById<TextInputLayout>(R.id.inputTextOldPassword).requestFocus()
            } else if (strPass.isEmpty()) {
                findViewById<TextInputLayout>(R.id.inputTextNewPassword).error = "Enter New Password"
                findViewById<TextInputLayout>(R.id.inputTextNewPassword).requestFocus()
            } else if (strPass != strCPass) {
                findViewById<TextInputLayout>(R.id.inputTextCPassword).error = "Password Not matching"
                findViewById<TextInputLayout>(R.id.inputTextCPassword).requestFocus()
            } else {
                showLoading()
                // All three values are sent, including the confirmation that was already checked
                // equal to the new password.
                mProfileViewModel.changePassword(strOldPass, strPass, strCPass)
            }

        }

        // Observed once in onCreate, and each posted result hides the loader first.
        mProfileViewModel.mChangePasswordData.observe(this, object : Observer<Result<Any>> {
            override fun onChanged(mChangePassword: Result<Any>) {
                hideLoading()
                when (mChangePassword) {
                    is Result.Success -> {
                        // Both success variants record the change locally via updatePassword(true)
                        // and switch the ViewFlipper to child 1.
                        mUserDataViewModel.updatePassword(true)
                        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    }

                    is Result.SuccessWithMessage ->{
                        mUserDataViewModel.updatePassword(true)
                        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    }
                    is Result.Error -> {

                        // The error's code and message are reported against mainView.
                        this@ChangePasswordActivity.makeException(mChangePassword.code, mChangePassword.message, findViewById<LinearLayout>(R.id.mainView))
                    }
                }
            }
        })

        findViewById<Button>(R.id.btnDone).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.forgotPassword).setOnClickListener {
            // The number read from the user record travels as the "mobileNo" extra.
            startActivity(Intent(this, ForgotPasswordActivity::class.java)
                .putExtra("mobileNo",mobileNo))
        }

    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so mainView is handed over again whenever this screen returns to
        // the foreground.
        setMainSnackView( findViewById<LinearLayout>(R.id.mainView))
    }
}
