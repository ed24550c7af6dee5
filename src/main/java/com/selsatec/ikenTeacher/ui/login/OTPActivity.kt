/*
 * Verifies a one-time password for the number passed by the previous screen, then registers the
 * device and opens the home screen. Completing the OTP box first fetches a Firebase instance ID
 * token, and only on success calls LoginViewModel.otp. The mLoginData observer keeps the login
 * response and, if a token was captured, calls registerDevice. The mRegisterDeviceData observer
 * then runs redirectActivity, which saves zoom info, pushes a profile, stores the user locally and
 * finishes both login screens. A 30-second countdown keeps the resend link disabled, and each
 * resend restarts it.
 */
package com.selsatec.ikenTeacher.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer

import androidx.lifecycle.ViewModelProvider

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataItem
import com.selsatec.ikenTeacher.extensions.getDatetime
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.makeSnack
import com.selsatec.ikenTeacher.model.LoginResponse
import com.selsatec.ikenTeacher.model.User
import com.selsatec.ikenTeacher.ui.home.HomeActivity
import com.selsatec.ikenTeacher.viewmodel.LoginViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel

import `in`.aabhasjindal.otptextview.OTPListener

import kotlinx.android.synthetic.main.activity_o_t_p.*

import java.util.TimeZone

/**
 * Otp screen activity
 */
class OTPActivity : BaseActivity(R.layout.activity_o_t_p) {
    /**
     * Kept so that a resend and onDestroy can cancel the running countdown.
     */
    private var timer: CountDownTimer? = null
    private var mNumber: String? = null
    var hasPassword: Boolean = false
    private lateinit var mLoginViewModel: LoginViewModel
    private lateinit var mUserDataViewModel: UserDataViewModel
    var fcmToken: String? = null
    /**
     * Seconds already shown by the countdown; reset to 0 before each restart so the label starts
     * again at 30.
     */
    private var counter = 0
    /**
     * Set by the login observer and read later by redirectActivity, after device registration
     * returns.
     */
    private var userData: LoginResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mLoginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        mUserDataViewModel = ViewModelProvider(this).get(UserDataViewModel::class.java)

        pushScreenViewEvent("Login OTP")

        mNumber = intent.getStringExtra("mobileNumber")
        // Defaults to false when the extra is missing; it is only written into the local user
        // record.
        hasPassword = intent.getBooleanExtra("hasPassword", false)

        // Start Timer
        startTimer()

        edtOtp.setOtpListener(object : OTPListener {
            @SuppressLint("SetTextI18n")
            override fun onInteractionListener() {
                // fired when user types something in the Otpbox
            }

            override fun onOTPComplete(mOtp: String?) {
                // Reads the code from the view rather than using the callback's mOtp argument.
                val code = edtOtp.otp
                if (code != null) {
                    // Without a number from the intent, completing the OTP does nothing.
                    mNumber?.let { number ->
                        val instance = FirebaseInstanceId.getInstance()
                        // Verification starts only after the Firebase instance ID task succeeds.
                        // On failure nothing is sent, no loading view appears and an error is shown.
                        instance.instanceId.addOnCompleteListener {
                            if (it.isSuccessful) {
                                // The token can be null here; the login observer then skips device
                                // registration.
                                fcmToken = it.result?.token

                                mLoginViewModel.otp(number, code)

                                showLoading()
                            } else {
                                makeSnack(getString(R.string.something_went_wrong), mainView)
                            }
                        }
                    }
                }
            }
        })

        mLoginViewModel.mLoginData.observe(this, { result ->

            hideLoading()

            if (result is Result.Success) {
                pushScreenViewEvent("OTP Verify")

                userData = result.data

                // If fcmToken is null, registerDevice is never called, so no redirect follows a
                // successful OTP check.
                userData?.let { login ->

                    fcmToken?.let { token ->
                        mLoginViewModel.registerDevice(login.user.accessToken, token, this)
                        showLoading()
                    }
                }
            } else if (result is Result.Error) {
                // A 401 shows the server message as a plain snackbar; every other code goes
                // through makeException.
                if (result.code == 401) {
                    makeSnack(result.message, mainView)
                } else {
                    makeException(result.code, result.message, mainView)
                }
            }
        })

        mLoginViewModel.mRegisterDeviceData.observe(this, { result ->

            hideLoading()

            // Both success variants lead to the same redirect.
            if (result is Result.Success) {
                redirectActivity()
            } else if (result is Result.SuccessWithMessage) {
                redirectActivity()
            } else if (result is Result.Error) {
                makeException(
                    result.code,
                    result.message,
                    mainView
                )
            }
        })

        mLoginViewModel.mSendOtpData.observe(this, { result ->

            hideLoading()

            // A successful resend only hides the loading view; only errors are reported.
            if (result is Result.Success) {
            } else if (result is Result.SuccessWithMessage) {
            } else if (result is Result.Error) {
                makeException(
                    result.code,
                    result.message,
                    mainView
                )
            }
        })

        // Resend Otp
        tvTime.setOnClickListener {
            mNumber?.let { number ->
                mLoginViewModel.sendOTP(number)

                // The old timer is cancelled before the counter is reset, so its ticks stop
                // advancing the shared counter.
                timer?.cancel()
                counter = 0
                startTimer()

                showLoading()
            }
        }

    }

    /**
     * Redirect activity
     */
    private fun redirectActivity() {
        // If userData is null, the home screen still opens, but nothing is stored or pushed.
        userData?.let { data ->
            data.zoom?.let {
                mLoginViewModel.zoomInfo = Gson().toJson(it)
            }

            pushProfileToCleverTap(data.user)
            offlineInsertUserData(data)
        }

        startActivity(Intent(this, HomeActivity::class.java))
        // Also closes the number entry screen, so Back from home does not return to login.
        MobileNumberActivity.instance?.finish()
        finish()
    }

    /**
     * Pushes the user's profile to CleverTap
     */
    private fun pushProfileToCleverTap(user: User) {
        val onEventHashMap = HashMap<String, Any?>()
        onEventHashMap["Name"] = user.firstName + " " + user.lastName
        onEventHashMap["Identity"] = user.mobileNo

        // A missing email is sent as an empty string rather than null.
        if (user.email != null) {
            onEventHashMap["Email"] = user.email
        } else {
            onEventHashMap["Email"] = ""
        }

        // Prefixes the country code, so 9876543210 becomes +919876543210.
        onEventHashMap["Phone"] = "+91" + user.mobileNo
        onEventHashMap["Gender"] = user.sex
        onEventHashMap["DOB"] = user.dob
        // Stores the TimeZone object itself, not its ID string.
        onEventHashMap["Tz"] = TimeZone.getDefault()
        onEventHashMap["Photo"] = user.avatar

        pushProfile(onEventHashMap)
    }

    /**
     * It will insert data into local data base
     */
    private fun offlineInsertUserData(userData: LoginResponse) {

        // Formats the current time as day-month-year with a 24-hour clock and seconds.
        val loginTime =
            getDatetime(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss").toString()

        // Argument order must match the UserDataItem constructor. A null or empty email becomes an
        // empty string, and classes and school are stored as JSON strings.
        val user = UserDataItem(

            userData.user.userId,
            userData.user.teacherId,
            userData.user.mobileNo,
            hasPassword,
            if (userData.user.email != null && userData.user.email.isNotEmpty()) userData.user.email else "",
            userData.user.firstName,
            userData.user.lastName,
            userData.user.address,
            userData.user.sex,
            userData.user.dob,
            userData.user.avatar,
            userData.user.accessToken,
            userData.user.profileCompletion,
            userData.device.deviceTokenId,
            loginTime,
            Gson().toJson(userData.classes),
            Gson().toJson(userData.school)
        )

        // Insert into local database
        mUserDataViewModel.insertUser(user)
    }

    /**
     * Start Timer
     */
    @SuppressLint("SetTextI18n")
    private fun startTimer() {
        tvTime.isEnabled = false
        // Runs for 30000 ms with one tick per 1000 ms.
        timer = object : CountDownTimer(30000, 1000) {

            override fun onTick(p0: Long) {
                // The label comes from counter, not from the remaining milliseconds: the first
                // tick shows 30, the second 29.
                tvTime.text = "${getString(R.string.resend_otp_in)} ${30 - counter} (s)"
                counter++
            }

            override fun onFinish() {
                // The resend link is enabled again only when the countdown ends.
                tvTime.isEnabled = true
                tvTime.text = getString(R.string.resend)
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks do not update views after the activity is
        // destroyed.
        timer?.cancel()
    }

}
