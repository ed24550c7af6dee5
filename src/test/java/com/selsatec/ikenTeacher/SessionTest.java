package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.selsatec.ikenTeacher.base.Result;
import com.selsatec.ikenTeacher.data.datamanager.DataManager;
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import com.selsatec.ikenTeacher.ui.home.HomeActivity;
import com.selsatec.ikenTeacher.ui.login.MobileNumberActivity;
import com.selsatec.ikenTeacher.ui.login.SplashActivity;
import org.junit.Test;

/** A 401 from the server ends the session and returns to the start; failed calls give error results. */
public class SessionTest extends AppTestCase {

    @Test
    public void unknownTokenClearsTheSessionAndRestarts() {
        signIn();
        server.db.tokens.clear();
        // Started again with the revoked token: Home's feed tab gets 401 and ends the session.
        assertTrue(next(start(SplashActivity.class)) instanceof HomeActivity);
        Activity splash = nextFromApp(SplashActivity.class);
        // Each of the feed's calls restarts the app; the splash goes on to the mobile number screen.
        waitFor("the mobile number screen", () -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            return next != null && MobileNumberActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("", DataManager.Companion.getInstance().getPreference().getString("access_token", ""));
        assertNull(queryDb("SELECT user_id FROM user_data"));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("broadcasts/teacher")));
    }

    @Test
    public void errorsWithoutAJsonBodyOrAMessageStillGiveAnErrorResult() {
        ApiResponseHandle handle = new ApiResponseHandle();
        Result<Object> gateway = handle.responseHttp(Response.error(502,
                ResponseBody.create("<html>Bad Gateway</html>", MediaType.get("text/html"))));
        assertEquals(502, ((Result.Error) gateway).getCode());
        Result<Object> empty = handle.responseHttp(Response.error(503, ResponseBody.create("", null)));
        assertEquals(503, ((Result.Error) empty).getCode());
        assertEquals("", ((Result.Error) handle.internetServerError(new IOException())).getMessage());
    }
}
