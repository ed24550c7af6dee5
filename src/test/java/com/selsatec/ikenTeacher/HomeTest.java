package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.selsatec.ikenTeacher.ui.attendance.AttendanceFragment;
import com.selsatec.ikenTeacher.ui.chat.ChatFragment;
import com.selsatec.ikenTeacher.ui.feed.FeedFragment;
import com.selsatec.ikenTeacher.ui.learn.LearnFragment;
import com.selsatec.ikenTeacher.ui.setting.SettingActivity;
import org.junit.Test;

/** J7: the home shell. */
public class HomeTest extends AppTestCase {

    @Test
    public void tabsAndDrawerOpenTheirScreens() {
        Activity home = signIn();
        assertTrue(openTab(home, R.id.action_chat) instanceof ChatFragment);
        assertTrue(openTab(home, R.id.action_learn) instanceof LearnFragment);
        assertTrue(openTab(home, R.id.action_student) instanceof AttendanceFragment);
        assertTrue(openTab(home, R.id.action_home) instanceof FeedFragment);
        assertTrue(openFromDrawer(home, R.id.nav_settings) instanceof SettingActivity);
    }
}
