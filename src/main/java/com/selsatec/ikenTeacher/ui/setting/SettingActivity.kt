/*
 * Shows the settings menu. Each row opens either a web page screen, with the page address passed
 * as the "url" extra, or the notification or report screen.
 */
package com.selsatec.ikenTeacher.ui.setting

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity

class SettingActivity : BaseActivity(R.layout.activity_setting) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is called in onCreate, so it runs again each time the activity is recreated.
        pushScreenViewEvent("Setting")

        findViewById<AppCompatTextView>(R.id.tvTitleBack).text = getString(R.string.settings)

        // The toolbar arrow goes through onBackPressed, the same path as the system back button.
        findViewById<Toolbar>(R.id.toolbarBack).setNavigationOnClickListener {
            onBackPressed()
        }

        // The version label is a literal, not read from the installed package, so it changes only
        // when this string is edited.
        findViewById<TextView>(R.id.textViewVersion).text =
           "v 1.0.5"

        // All three web rows share the "url" extra key, so renaming it here means matching
        // wherever WebViewActivity reads it.
        findViewById<LinearLayout>(R.id.linearAboutIken).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    WebViewActivity::class.java
                ).putExtra("url", "https://teacher-portal.example/app_faq/about/about.html")
            )
        }
        findViewById<LinearLayout>(R.id.linearPrivacy).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    WebViewActivity::class.java
                ).putExtra("url", "https://teacher-portal.example/app_faq/faq/policies.html")
            )
        }
        findViewById<LinearLayout>(R.id.linearHelpCenter).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    WebViewActivity::class.java
                ).putExtra("url", "https://teacher-portal.example/app_faq/faq/faq.html")
            )
        }

        findViewById<LinearLayout>(R.id.linearNotification).setOnClickListener {
            startActivity(Intent(applicationContext, SettingNotificationActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.linearReportAProblem).setOnClickListener {
            startActivity(Intent(applicationContext, ReportAProblemActivity::class.java))
        }
    }
}
