package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.selsatec.ikenTeacher.data.datamanager.DataManager;
import com.selsatec.ikenTeacher.ui.login.MobileNumberActivity;
import com.selsatec.ikenTeacher.ui.login.SplashActivity;
import com.selsatec.ikenTeacher.ui.notification.NotificationActivity;
import org.junit.Test;

/** J6: a 401 from the server ends the session and returns to the start. */
public class SessionTest extends AppTestCase {

    @Test
    public void unknownTokenClearsTheSessionAndRestarts() {
        signIn();
        server.db.tokens.clear();
        start(NotificationActivity.class);
        Activity splash = nextFromApp(SplashActivity.class);
        assertTrue(next(splash) instanceof MobileNumberActivity);
        assertEquals("", DataManager.Companion.getInstance().getPreference().getString("access_token", ""));
        assertNull(queryDb("SELECT user_id FROM user_data"));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("v1/notifications")));
    }
}
