/*
 * Collects a mobile number, enables the login button once the field holds ten or more characters,
 * and asks LoginViewModel whether that number can log in. A click sends the request and shows the
 * loading view. The observer on mCanLoginData hides it and, on success, opens PasswordActivity
 * when the account has a password, or OTPActivity when an OTP was sent, passing the number and the
 * hasPassword flag. The activity stores itself in a static field so OTPActivity can finish it
 * after login.
 */
package com.selsatec.ikenTeacher.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.lifecycle.ViewModelProvider

import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.hideKeyboard
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.viewmodel.LoginViewModel

import kotlinx.android.synthetic.main.activity_mobile_number.*

/**
 * Login screen activity
 */
class MobileNumberActivity : BaseActivity(R.layout.activity_mobile_number), TextWatcher {
    private lateinit var mLoginViewModel: LoginViewModel

    // Holds the most recently created instance; OTPActivity calls finish on it once device
    // registration succeeds.
    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: MobileNumberActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned in every onCreate, so a recreated activity replaces the older reference.
        instance = this

        pushScreenViewEvent("Login")

        edtMobileNumber.addTextChangedListener(this)

        mLoginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        btnLogin.setOnClickListener {

            // The answer arrives asynchronously through the mCanLoginData observer, which also
            // hides the loading view shown next.
            mLoginViewModel.canLogin(edtMobileNumber.text.toString())

            showLoading()
        }

        mLoginViewModel.mCanLoginData.observe(this, { result ->

            hideLoading()

            if (result is Result.Success) {
                val loginData = result.data

                // When canLogin is false the observer only hides the loading view; there is no
                // navigation and no message.
                if (loginData.canLogin) {
                    if (loginData.hasPassword) {
                        startActivity(
                            Intent(this, PasswordActivity::class.java)
                                .putExtra(
                                    "mobileNumber",
                                    edtMobileNumber.text.toString()
                                ).putExtra(
                                    "hasPassword",
                                    loginData.hasPassword
                                )
                        )
                    } else {
                        // With no password and no OTP sent, the screen stays as it is.
                        if (loginData.otpSent) {
                            startActivity(
                                Intent(this, OTPActivity::class.java)
                                    .putExtra("mobileNumber", edtMobileNumber.text.toString())
                                    .putExtra("hasPassword", loginData.hasPassword)
                            )
                        }
                    }
                }
            } else if (result is Result.Error) {
                makeException(result.code, result.message, mainView)
            }

        })
    }

    /**
     * Before Text Changed
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * On Text Changed
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s != null) {
            // Counts characters, not digits: 9 characters disable the button and 10 enable it.
            btnLogin.isEnabled = s.length > 9
            // Close keyboard once at least ten digits are entered
            if (s.length > 9) {
                // Runs on every change while the length stays above nine, not only when it first
                // reaches ten.
                hideKeyboard(btnLogin)
            }
        } else {
            // Only reached when s is null, so this always disables the button.
            btnLogin.isEnabled = s != null
        }
    }

    /**
     * After Text Change
     */
    override fun afterTextChanged(s: Editable?) {
    }

}
