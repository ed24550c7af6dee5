package com.selsatec.ikenTeacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.selsatec.ikenTeacher.data.datamanager.DataManager;
import com.selsatec.ikenTeacher.data.roomdatabase.AppDatabase;
import com.selsatec.ikenTeacher.ui.login.MobileNumberActivity;
import com.selsatec.ikenTeacher.ui.login.OTPActivity;
import com.selsatec.ikenTeacher.ui.login.SplashActivity;
import in.aabhasjindal.otptextview.OtpTextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, from SplashActivity on, as the app
 * joins its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String OTP_TEACHER = "9876543210";
    protected static final String PASSWORD_TEACHER = "9876543211";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Dexter keeps one permission request at a time in a static; a request an earlier test
        // left open would swallow this test's requests.
        Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        // Storage is granted as on a device where the feed asked for it once.
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = StubServer.start(0);
        System.setProperty("iken.server", server.url());
    }

    @After
    public void closeDatabase() throws Exception {
        // The feed stores what it fetched a second later; let that finish within this test.
        idleFor(1500);
        server.stop();
        Field field = AppDatabase.class.getDeclaredField("SINGLETON_INSTANCE");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(null);
        if (database != null) database.close();
        field.set(null, null);
    }

    /** The first column of the first row of a query on the app's database, or null. */
    protected static String queryDb(String sql) {
        android.database.Cursor cursor = DataManager.Companion.getInstance().getDatabase().getOpenHelper()
                .getReadableDatabase().query(sql);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the main looper, its clock moving with the real one, until the condition holds, while
     * the app's background work goes on.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(ApplicationProvider.getApplicationContext(), type));
    }

    /** Waits for the activity to start another, and starts that one. */
    protected static Activity next(Activity from) {
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity of this class from any context, and starts it. */
    protected static Activity nextFromApp(Class<? extends Activity> type) {
        waitFor("the app to start " + type.getSimpleName(), () -> {
            Intent intent = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).peekNextStartedActivity();
            return intent != null && type.getName().equals(intent.getComponent().getClassName());
        });
        Intent intent = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getNextStartedActivity();
        return start(type, intent);
    }

    /** Taps an item of the home screen's drawer and starts the screen it opens, if any. */
    protected static Activity openFromDrawer(Activity home, int itemId) {
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.navView)).getMenu()
                .performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        return shadowOf(home).peekNextStartedActivity() == null ? null : next(home);
    }

    /** Selects a bottom navigation tab of the home screen and returns the fragment it shows. */
    protected static androidx.fragment.app.Fragment openTab(Activity home, int itemId) {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.nav_view))
                .setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment host = ((androidx.fragment.app.FragmentActivity) home)
                .getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Every shown text in the activity's window, snack bars included. */
    protected static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The shown row at this position, laid out if the list has not been drawn yet. */
    protected static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static void waitForText(Activity activity, String text) {
        waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(),
                () -> texts(activity).stream().anyMatch(t -> t.contains(text)));
    }

    /** Types the mobile number on the start screen and asks to log in. */
    protected Activity enterMobile(String mobile) {
        Activity splash = start(SplashActivity.class);
        MobileNumberActivity mobileScreen = (MobileNumberActivity) next(splash);
        ((TextView) mobileScreen.findViewById(R.id.edtMobileNumber)).setText(mobile);
        mobileScreen.findViewById(R.id.btnLogin).performClick();
        return next(mobileScreen);
    }

    /**
     * A gallery under content://gallery/ whose images give no file path: images/0 has no row,
     * images/1 a row without a DATA value.
     */
    public static class PathlessGallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            if (uri.getPath().endsWith("/1")) cursor.addRow(new Object[]{null});
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Logs the OTP teacher in through the start, mobile number and OTP screens. */
    protected Activity signIn() {
        OTPActivity otpScreen = (OTPActivity) enterMobile(OTP_TEACHER);
        ((OtpTextView) otpScreen.findViewById(R.id.edtOtp)).setOTP(server.lastOtp(OTP_TEACHER));
        Activity home = next(otpScreen);
        waitFor("the stored user", () -> DataManager.Companion.getInstance().getPreference().getInt("user_id", 0) != 0);
        return home;
    }
}
