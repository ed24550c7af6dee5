/*
 * Routes launch by stored login: a non-empty access_token preference opens HomeActivity, otherwise
 * MobileNumberActivity, and a missing key reads as empty.
 */
package com.selsatec.ikenTeacher.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selsatec.ikenTeacher.data.datamanager.DataManager
import com.selsatec.ikenTeacher.ui.home.HomeActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = DataManager.instance.preference.getString("access_token", "")
        if (token!!.isNotEmpty()) {
            startActivity(Intent(this, HomeActivity::class.java))
        } else {
            startActivity(Intent(this, MobileNumberActivity::class.java))
        }
        // Finishing removes the splash from the back stack, so Back cannot return to it.
        finish()
    }
}
