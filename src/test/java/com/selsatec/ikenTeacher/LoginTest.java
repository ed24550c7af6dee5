/*
 * Covers sign-in from the splash screen: the route to the mobile-number screen when no token is
 * stored, the ten-digit check, OTP and password logins, device registration, resending the OTP
 * after its countdown, and wrong codes and passwords. Outcomes are read from the app's preferences
 * through DataManager, from the stub server's request log and data, and from the local user_data
 * table through queryDb. signIn and enterMobile carry the shared flow. OTP_TEACHER leads to the
 * OTP screen and PASSWORD_TEACHER to the password screen.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import com.selsatec.ikenTeacher.data.datamanager.DataManager;
import com.selsatec.ikenTeacher.data.preferences.IPreference;
import com.selsatec.ikenTeacher.ui.home.HomeActivity;
import com.selsatec.ikenTeacher.ui.login.MobileNumberActivity;
import com.selsatec.ikenTeacher.ui.login.OTPActivity;
import com.selsatec.ikenTeacher.ui.login.PasswordActivity;
import com.selsatec.ikenTeacher.ui.login.SplashActivity;
import com.selsatec.ikenTeacher.viewmodel.LoginViewModel;
import in.aabhasjindal.otptextview.OtpTextView;
import org.junit.Test;

/** Start, mobile number, OTP login, password login. */
public class LoginTest extends AppTestCase {

    private static IPreference preference() {
        // Fetched anew on each call from the DataManager singleton, so reads see the app's latest
        // writes.
        return DataManager.Companion.getInstance().getPreference();
    }

    @Test
    public void startWithoutTokenAsksForTheMobileNumber() {
        Activity splash = start(SplashActivity.class);
        assertTrue(next(splash) instanceof MobileNumberActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginButtonNeedsTenDigits() {
        MobileNumberActivity screen = (MobileNumberActivity) next(start(SplashActivity.class));
        TextView mobile = screen.findViewById(R.id.edtMobileNumber);
        // Nine digits leave the login button disabled; ten enable it.
        mobile.setText("987654321");
        assertFalse(screen.findViewById(R.id.btnLogin).isEnabled());
        mobile.setText("9876543210");
        assertTrue(screen.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void otpLoginStoresTheUserAndOpensHome() {
        Activity home = signIn();
        assertTrue(home instanceof HomeActivity);
        // A successful OTP login stores user id 101, teacher id 1, a token the server issued, and
        // the zoom settings.
        assertEquals(101, preference().getInt("user_id", 0));
        assertEquals(1, preference().getInt("teacher_id", 0));
        String token = preference().getString("access_token", "");
        assertTrue(server.db.tokens.containsKey(token));
        assertTrue(preference().getString("zoomInfo", "").contains("sdk_key"));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("auth/register_device")));
        // The local user row is written after home opens, so it is polled for.
        waitFor("the user row", () -> "Anita".equals(queryDb("SELECT first_name FROM user_data WHERE user_id = 101")));
    }

    @Test
    public void deviceRegistrationKeepsTheSessionToken() {
        Activity home = signIn();
        String token = preference().getString("access_token", "");
        // ViewModelProvider scoped to the home activity returns the activity's own LoginViewModel.
        // registerDevice is then called with a new push token.
        LoginViewModel login = new ViewModelProvider((FragmentActivity) home).get(LoginViewModel.class);
        login.registerDevice(token, "push-token-2", home);
        waitFor("the registration", () -> login.getMRegisterDeviceData().getValue() != null);
        assertEquals("push-token-2", server.db.teacher(1).device_token_id);
        // Registering a device must not replace the stored access token.
        assertEquals(token, preference().getString("access_token", ""));
    }

    @Test
    public void wrongOtpShowsTheServerMessage() {
        OTPActivity otpScreen = (OTPActivity) enterMobile(OTP_TEACHER);
        String otp = server.lastOtp(OTP_TEACHER);
        ((OtpTextView) otpScreen.findViewById(R.id.edtOtp)).setOTP(otp.equals("0000") ? "1111" : "0000");
        waitForText(otpScreen, "Invalid OTP");
        // A failed OTP stores no token, so the preference still returns the empty default.
        assertEquals("", preference().getString("access_token", ""));
    }

    @Test
    public void resendAfterTheCountdownIssuesANewOtp() {
        OTPActivity otpScreen = (OTPActivity) enterMobile(OTP_TEACHER);
        TextView resend = otpScreen.findViewById(R.id.tvTime);
        assertFalse(resend.isEnabled());
        // Moves the main looper clock 31 seconds ahead, past the countdown that keeps resend
        // disabled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        // send_otp requests are counted before the tap, so the wait detects a new request rather
        // than the first one.
        long sent = server.requests.stream().filter(r -> r.path.endsWith("auth/send_otp")).count();
        resend.performClick();
        waitFor("a second OTP", () -> server.requests.stream().filter(r -> r.path.endsWith("auth/send_otp")).count() > sent);
    }

    @Test
    public void passwordLoginOpensHome() {
        Activity screen = enterMobile(PASSWORD_TEACHER);
        assertTrue(screen instanceof PasswordActivity);
        ((TextView) screen.findViewById(R.id.edtPassword)).setText("wrong");
        screen.findViewById(R.id.btnLogin).performClick();
        waitForText(screen, "Invalid password");
        ((TextView) screen.findViewById(R.id.edtPassword)).setText("pass1234");
        screen.findViewById(R.id.btnLogin).performClick();
        assertTrue(next(screen) instanceof HomeActivity);
        // Teacher id 2 belongs to the password teacher and is stored after home opens.
        waitFor("the stored user", () -> preference().getInt("teacher_id", 0) == 2);
        assertNotEquals("", preference().getString("access_token", ""));
    }
}
