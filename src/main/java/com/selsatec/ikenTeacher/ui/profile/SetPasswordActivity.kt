/*
 * Lets a user set a new password and, once the request succeeds, records in the user data that a
 * password now exists. The set button checks both fields, calls ProfileViewModel.setPassword and
 * shows loading. The mSetPasswordData observer then hides the indicator. It either updates
 * UserDataViewModel and switches to the completion page, or passes the error to makeException.
 */
package com.selsatec.ikenTeacher.ui.profile

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.setMainSnackView
import com.selsatec.ikenTeacher.viewmodel.ProfileViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel
import kotlinx.android.synthetic.main.activity_set_password.*

class SetPasswordActivity : BaseActivity(R.layout.activity_set_password) {
    private lateinit var mProfileViewModel: ProfileViewModel
    private lateinit var mUserDataViewModel: UserDataViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarBack.setNavigationOnClickListener { finish() }
        mUserDataViewModel = ViewModelProvider(this).get(UserDataViewModel::class.java)
        tvTitleBack.text = (getString(R.string.set_password))
        mProfileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)

        btnSetPassword.setOnClickListener {
            val password = edtPassword.text.toString()
            val confirmPassword = edtConfirmPassword.text.toString()

            // The empty check comes first, so two empty fields are reported as a missing password
            // rather than passing as a match. For example, "abc" and "abd" fail only at the second
            // branch.
            when {
                password.isEmpty() -> {
                    inputTextPassword.error = "Enter New Password"
                    inputTextPassword.requestFocus()
                }
                password != confirmPassword -> {
                    inputTextCPassword.error = "Password Not matching"
                    inputTextCPassword.requestFocus()
                }
                else -> {
                    mProfileViewModel.setPassword(password, confirmPassword)
                    showLoading()
                }
            }

        }
        // Both success variants call updatePassword(true) before switching to child 1, the
        // completion page, so the stored flag is set before the user sees the done screen.
        mProfileViewModel.mSetPasswordData.observe(this, { result ->
            hideLoading()
            when (result) {
                is Result.Success -> {
                    mUserDataViewModel.updatePassword(
                        true
                    )
                    viewFlipper.displayedChild = 1

                }
                is Result.SuccessWithMessage -> {
                    mUserDataViewModel.updatePassword(
                        true
                    )
                    viewFlipper.displayedChild = 1
                }
                is Result.Error -> {
                    makeException(result.code, result.message, mainView)
                }
            }
        })

        btnDone.setOnClickListener {
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs setMainSnackView on mainView on every return to the foreground.
        mainView.setMainSnackView()
    }

}
