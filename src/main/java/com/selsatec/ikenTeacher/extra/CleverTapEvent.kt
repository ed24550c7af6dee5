/*
 * String constants in two styles: title-case names for screens and sign-in steps, and lowercase
 * hyphenated identifiers for bottom and side navigation entries. Being const, each value is copied
 * into every place that uses it, so renaming one changes them all at once, and any stored or
 * compared copy of the old text stops matching.
 */
package com.selsatec.ikenTeacher.extra

object CleverTapEvent {

    const val SCREEN_VIEW = "Screenview"
    const val LOGIN = "Login"
    const val LOGIN_OTP = "Login OTP"
    const val PASSWORD = "Password"
    const val OTP_VERIFY = "OTP Verify"

    /**
     * These screen names put the area before a slash and the page after it, unlike the plain names
     * above.
     */
    const val FEED_HOME = "Feed/Home"
    const val LEARN_HOME = "Learn/Home"
    const val SCHOOL_HOME = "School/Home"
    const val HOMEWORK_HOME = "Homework/Home"
    const val LIVE_CLASS = "Live Class"

    const val ATTENDANCE = "Attendance"
    const val LIVE_SCHEDULED = "Live Scheduled"
    const val NOTIFICATIONS  = "Notifications"
    const val CHAT  = "Chat"
    const val SETTING  = "Setting"

    /**
     * Four tab entries share this prefix; the add-homework entry below is listed apart from them.
     */
    const val BOTTOM_NAVIGATION_FEED = "bottom-navigation-feed"
    const val BOTTOM_NAVIGATION_LEARN = "bottom-navigation-learn"
    const val BOTTOM_NAVIGATION_ATTENDANCE = "bottom-navigation-attendance"
    const val BOTTOM_NAVIGATION_CHAT = "bottom-navigation-chat"

    const val BOTTOM_NAVIGATION_ADD_HOMEWORK = "bottom-navigation-add-homework"

    /**
     * Side navigation entries follow the same lowercase, hyphenated pattern with a
     * "side-navigation-" prefix.
     */
    const val SIDE_NAVIGATION_HOME = "side-navigation-home"
    const val SIDE_NAVIGATION_CHAT = "side-navigation-chat"
    const val SIDE_NAVIGATION_NOTIFICATION = "side-navigation-notification"
    const val SIDE_NAVIGATION_PROFILE = "side-navigation-profile"
    const val SIDE_NAVIGATION_LIVE_CLASSES = "side-navigation-live-classes"
    const val SIDE_NAVIGATION_SETTING = "side-navigation-setting"
    const val SIDE_NAVIGATION_SHARE = "side-navigation-share"
    const val SIDE_NAVIGATION_LOGOUT = "side-navigation-logout"



}
