/*
 * Resets a password using an OTP sent to the mobile number passed in the launching intent. On
 * create it asks ProfileViewModel to send the OTP. Filling the OTP box stores the code, and the
 * reset button sends that code with the new password. Two LiveData observers hide the loading
 * indicator whenever a result arrives. A successful reset switches the view to its completion page
 * and finishes any open ChangePasswordActivity instance.
 */
package com.selsatec.ikenTeacher.ui.profile

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.setMainSnackView
import com.selsatec.ikenTeacher.viewmodel.ProfileViewModel

import `in`.aabhasjindal.otptextview.OTPListener
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseActivity(R.layout.activity_forgot_password) {

    private lateinit var mProfileViewModel: ProfileViewModel
    // Holds the code passed to onOTPComplete. It stays empty until the OTP box is filled, and
    // while empty the reset button stops at the first check.
    var otpNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarBack.setNavigationOnClickListener { finish() }
        tvTitleBack.text = (getString(R.string.forgot_password))
        mProfileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)

        val mobileNo = intent.getStringExtra("mobileNo")
        textViewNumber.text = "We have sent an OTP to your number $mobileNo"
        // The OTP is requested only when the intent carried a number; without one, no request is
        // made and no loading indicator is shown.
        if (mobileNo != null) {
            mProfileViewModel.resetWithOTP(mobileNo)
            showLoading()
        }
        // Each OTP result hides the loading indicator shown for the request. Errors go to
        // makeException with the main view, and messages are shown as a toast.
        mProfileViewModel.mOTPData.observe(this, { result ->
            hideLoading()
            when (result) {
                is Result.Success ->{

                }
                is Result.Error -> makeException(result.code, result.message, mainView)
                is Result.SuccessWithMessage -> makeToast(result.message)
            }
        })

        edtOtp?.setOtpListener(object : OTPListener {
            override fun onInteractionListener() {
                // fired when user types something in the Otpbox
            }

            override fun onOTPComplete(otp: String) {
                otpNumber = otp
                // fired when user has entered the OTP fully.
                edtOtp?.showSuccess()
            }
        });

        btnReset.setOnClickListener {
            val newPassword = edtNewPassword.text.toString()
            val confirmPassword = edtConfirmPassword.text.toString()

            // The checks run in order, so a missing OTP is reported before a password mismatch.
            // For example, with a full OTP and both password fields empty, "" equals "", so the
            // request is still sent.
            when {
                otpNumber.isEmpty() -> Toast.makeText(this, "Enter your OTP", Toast.LENGTH_SHORT).show()
                newPassword != confirmPassword -> {
                    inputTextCPassword.error = "Password Not matching"
                    inputTextCPassword.requestFocus()
                }
                else -> {
                    mProfileViewModel.forgotPassword(otpNumber, mobileNo, newPassword, confirmPassword)
                    showLoading()
                }
            }

        }

        mProfileViewModel.mForgotData.observe(this, { result ->
            hideLoading()
            // Success and SuccessWithMessage take the same path. Child 1 of the flipper is the
            // completion page, whose done button closes this screen.
            when (result) {
                is Result.Success -> {
                    viewFlipper.displayedChild = 1
                    ChangePasswordActivity.instance?.finish()
                }
                is Result.Error -> makeException(result.code, result.message, mainView)
                is Result.SuccessWithMessage -> {
                    viewFlipper.displayedChild = 1
                    ChangePasswordActivity.instance?.finish()
                }
            }
        })

        btnDone.setOnClickListener {
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs setMainSnackView on mainView each time the screen returns to the foreground, not
        // only once at creation.
        mainView.setMainSnackView()
    }
}
