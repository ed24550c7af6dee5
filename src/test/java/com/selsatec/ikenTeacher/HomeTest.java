/*
 * Checks the home shell after a stub sign-in: the drawer header, class switching, tab and drawer
 * navigation, app sharing, and logout in its success and failure cases. Tests act through views,
 * the navigation menu and the latest AlertDialog. They then read the app's preferences through
 * DataManager, the stub server's token store, or the local database.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import java.time.Duration;
import com.selsatec.ikenTeacher.data.datamanager.DataManager;
import com.selsatec.ikenTeacher.data.preferences.IPreference;
import com.selsatec.ikenTeacher.ui.attendance.AttendanceFragment;
import com.selsatec.ikenTeacher.ui.chat.ChatFragment;
import com.selsatec.ikenTeacher.ui.feed.FeedFragment;
import com.selsatec.ikenTeacher.ui.home.HomeActivity;
import com.selsatec.ikenTeacher.ui.homework.AddHomeWorkActivity;
import com.selsatec.ikenTeacher.ui.learn.LearnFragment;
import com.selsatec.ikenTeacher.ui.login.MobileNumberActivity;
import com.selsatec.ikenTeacher.ui.login.SplashActivity;
import com.selsatec.ikenTeacher.ui.setting.SettingActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home shell, sharing the app and logging out. */
public class HomeTest extends AppTestCase {

    /**
     * Reads preferences from the DataManager singleton, where the class switch and the session
     * token are checked.
     */
    private static IPreference preference() {
        return DataManager.Companion.getInstance().getPreference();
    }

    /**
     * Clicks one button, such as BUTTON_POSITIVE, on the most recently shown AlertDialog, then
     * idles the main looper so the click's effects land before the caller asserts.
     */
    private static void answerDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsTheStoredUserAndClass() {
        Activity home = signIn();
        // Waiting for the class name first gives the header time to fill before the user name and
        // phone number are read.
        waitForText(home, "Class 6 A");
        assertEquals("Anita Sharma", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("+91 9876543210", ((TextView) home.findViewById(R.id.tvMobileNumber)).getText().toString());
    }

    @Test
    public void aTeacherWithNoClassesGetsTheHomeScreenReady() {
        // Clears the remembered class name and removes every class of teacher 1 from the stub, so
        // sign-in finds none. The test passes once the class progress bar is gone.
        HomeActivity.Companion.setMClassName("");
        server.db.classes.removeIf(k -> k.teacher_id == 1);
        Activity home = signIn();
        waitFor("the class loading to end", () -> home.findViewById(R.id.pbClass).getVisibility() == View.GONE);
    }

    @Test
    public void tabsFabAndDrawerOpenTheirScreens() {
        Activity home = signIn();
        assertTrue(openTab(home, R.id.action_chat) instanceof ChatFragment);
        assertTrue(openTab(home, R.id.action_learn) instanceof LearnFragment);
        assertTrue(openTab(home, R.id.action_student) instanceof AttendanceFragment);
        assertTrue(openTab(home, R.id.action_home) instanceof FeedFragment);
        // The settings drawer item starts an activity rather than a fragment; the FAB then opens
        // the add-homework screen.
        assertTrue(openFromDrawer(home, R.id.nav_settings) instanceof SettingActivity);
        home.findViewById(R.id.fabHome).performClick();
        assertTrue(next(home) instanceof AddHomeWorkActivity);
    }

    @Test
    public void switchingClassWritesThePrefs() {
        Activity home = signIn();
        waitForText(home, "Class 6 A");
        home.findViewById(R.id.cdClass).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().setItemChecked(1, true);
        // After the second class is checked in the choice dialog, confirming must store class 12
        // and cms class 701 from the stub data before the header shows the new class.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, preference().getInt("classId", 0));
        assertEquals(701, preference().getInt("cmsClassId", 0));
        waitForText(home, "Class 7 B");
    }

    @Test
    public void shareSendsTheAppLink() {
        Activity home = signIn();
        ((NavigationView) home.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share goes through a chooser; 250 ms of looper time lets it start, and the wrapped
        // ACTION_SEND intent is read from its EXTRA_INTENT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.example/app"));
    }

    @Test
    public void logoutClearsTheSession() {
        Activity home = signIn();
        String token = preference().getString("access_token", "");
        openFromDrawer(home, R.id.nav_logout);
        // Confirming logout must restart at the splash, which moves on to mobile-number entry,
        // with the token cleared locally and dropped from the server's token map.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Activity splash = next(home);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(next(splash) instanceof MobileNumberActivity);
        assertEquals("", preference().getString("access_token", ""));
        assertTrue(!server.db.tokens.containsKey(token));
        // The user table is waited for rather than asserted at once.
        waitFor("the cleared user table", () -> queryDb("SELECT user_id FROM user_data") == null);
    }

    @Test
    public void failedLogoutKeepsTheSession() {
        Activity home = signIn();
        String token = preference().getString("access_token", "");
        // With the stub server stopped, the logout call fails. The error text must show, the
        // stored token must stay and home must not finish.
        server.stop();
        openFromDrawer(home, R.id.nav_logout);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForText(home, home.getString(R.string.something_went_wrong));
        assertEquals(token, preference().getString("access_token", ""));
        assertTrue(!home.isFinishing());
    }
}
