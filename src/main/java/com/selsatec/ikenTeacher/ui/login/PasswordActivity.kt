/*
 * Signs in through LoginViewModel and chains two server calls. A successful login fetches the
 * Firebase instance token and registers the device with the new access token. The registration
 * result then stores the user and opens HomeActivity. userData carries the login response from the
 * first observer to the second, and hasPassword from the launching intent is saved with the user.
 */
package com.selsatec.ikenTeacher.ui.login

import android.content.Intent
import android.os.Bundle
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
import com.selsatec.ikenTeacher.ui.home.HomeActivity
import com.selsatec.ikenTeacher.viewmodel.LoginViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel
import kotlinx.android.synthetic.main.activity_password.*

/**
 * Password screen activity: signs in with the mobile number and password, then registers the
 * device and stores the user as the OTP screen does.
 */
class PasswordActivity : BaseActivity(R.layout.activity_password) {
    private lateinit var mLoginViewModel: LoginViewModel
    private lateinit var mUserDataViewModel: UserDataViewModel
    private var userData: LoginResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mLoginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        mUserDataViewModel = ViewModelProvider(this).get(UserDataViewModel::class.java)

        pushScreenViewEvent("Login Password")

        val mNumber = intent.getStringExtra("mobileNumber")
        // Defaults to true when the launching intent does not carry the extra.
        val hasPassword = intent.getBooleanExtra("hasPassword", true)

        btnLogin.setOnClickListener {
            val password = edtPassword.text.toString()
            // A missing number or an empty password ignores the tap.
            if (mNumber != null && password.isNotEmpty()) {
                mLoginViewModel.login(mNumber, password)
                showLoading()
            }
        }

        mLoginViewModel.mLoginData.observe(this, { result ->
            hideLoading()
            if (result is Result.Success) {
                userData = result.data
                // The token arrives asynchronously. Without a token no registration is sent, and
                // the screen stays on the password step.
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                    task.result?.token?.let { token ->
                        mLoginViewModel.registerDevice(result.data.user.accessToken, token, this)
                        showLoading()
                    }
                }
            } else if (result is Result.Error) {
                // A 401 shows the server message as a plain snack bar; other codes go through
                // makeException.
                if (result.code == 401) {
                    makeSnack(result.message, mainView)
                } else {
                    makeException(result.code, result.message, mainView)
                }
            }
        })

        mLoginViewModel.mRegisterDeviceData.observe(this, { result ->
            hideLoading()
            if (result is Result.Error) {
                makeException(result.code, result.message, mainView)
            } else {
                // Any non-error result counts as registered, and the stored login response drives
                // the redirect.
                userData?.let { redirectActivity(it, hasPassword) }
            }
        })
    }

    private fun redirectActivity(data: LoginResponse, hasPassword: Boolean) {
        // Zoom details, when present, are kept on the view model as JSON.
        data.zoom?.let { mLoginViewModel.zoomInfo = Gson().toJson(it) }
        val user = data.user
        pushProfile(mapOf("Name" to user.firstName + " " + user.lastName, "Identity" to user.mobileNo,
            "Email" to (user.email ?: ""), "Phone" to "+91" + user.mobileNo, "Gender" to user.sex,
            "DOB" to user.dob, "Photo" to user.avatar))
        // The login time is stored as dd-MM-yyyy HH:mm:ss, and classes and school are stored as
        // JSON strings. A null email becomes an empty string.
        mUserDataViewModel.insertUser(UserDataItem(user.userId, user.teacherId, user.mobileNo, hasPassword,
            user.email ?: "", user.firstName, user.lastName, user.address, user.sex, user.dob, user.avatar,
            user.accessToken, user.profileCompletion, data.device.deviceTokenId,
            getDatetime(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss").toString(),
            Gson().toJson(data.classes), Gson().toJson(data.school)))

        startActivity(Intent(this, HomeActivity::class.java))
        // Closes the mobile number screen if it is still open, then this one, so Back does not
        // return to sign-in.
        MobileNumberActivity.instance?.finish()
        finish()
    }
}
