/*
 * Tests the profile screen reached from the home drawer and the screens it opens: edit profile,
 * photo choice through a bottom sheet, and set, change and forgot password. Outcomes are read from
 * the views, from the stub server's data and request log, and from the local user_data table
 * through queryDb built with USER. The helpers type, tap, error and waitForDone keep each step
 * short; tap returns its screen so a wait can follow on the same line. Gallery and camera answers
 * are fed back with receiveResult, since no real picker runs.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.android.material.textfield.TextInputLayout;
import com.selsatec.ikenTeacher.data.datamanager.DataManager;
import com.selsatec.ikenTeacher.ui.home.HomeActivity;
import com.selsatec.ikenTeacher.ui.profile.ChooseProfileOptionBottomSheet;
import com.selsatec.ikenTeacher.ui.profile.ProfileActivity;
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel;
import in.aabhasjindal.otptextview.OtpTextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.Db;

/** Profile, edit profile, photo, set, change and forgot password. */
public class ProfileTest extends AppTestCase {
    /**
     * Middle of the local queries: a column goes before it and a user id after it, so "SELECT
     * address" + USER + 101 becomes SELECT address FROM user_data WHERE user_id = 101.
     */
    private static final String USER = " FROM user_data WHERE user_id = ";

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity screen, int id) {
        // The error set on a TextInputLayout; null means the field passed its check.
        return ((TextInputLayout) screen.findViewById(id)).getError();
    }

    private static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return screen;
    }

    private static void waitForDone(Activity screen) {
        // The password screens switch their ViewFlipper to child 1 when they succeed, which is
        // what this waits for.
        waitFor("the done panel", () -> ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild() == 1);
    }

    private long count(String method, String path) {
        return server.requests.stream().filter(r -> r.method.equals(method) && r.path.endsWith(path)).count();
    }

    private Activity profile(Activity home, String name) {
        Activity profile = openFromDrawer(home, R.id.nav_edit_Profile);
        // The name appears only once the profile has loaded the stored user.
        waitFor("the profile", () -> texts(profile).contains(name));
        return profile;
    }

    private Activity signInWithPassword(String password) {
        Activity screen = enterMobile(PASSWORD_TEACHER);
        type(screen, R.id.edtPassword, password);
        // Signs in as the password teacher and returns the screen the login tap started.
        return next(tap(screen, R.id.btnLogin));
    }

    /** Taps an option of the photo sheet and returns the picker or camera intent it leads to. */
    private static Intent choosePhoto(Activity profile, int option, String action) {
        tap(profile, R.id.profileImage);
        // One-element arrays let the polling lambdas store what they find, since a lambda can only
        // capture effectively final locals.
        Fragment[] sheet = new Fragment[1];
        waitFor("the photo sheet", () -> (sheet[0] = ((FragmentActivity) profile).getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof ChooseProfileOptionBottomSheet).findFirst().orElse(null)) != null);
        sheet[0].getView().findViewById(option).performClick();
        Intent[] found = new Intent[1];
        // With a null action, as for Remove, nothing is awaited and null is returned.
        if (action != null) waitFor(action, () -> {
            // Drains every intent started for a result and keeps the one whose action matches,
            // skipping the rest.
            for (IntentForResult r; (r = shadowOf(profile).getNextStartedActivityForResult()) != null; ) {
                if (action.equals(r.intent.getAction())) found[0] = r.intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void profileShowsTheStoredUserAndRefreshesIt() {
        Activity home = signIn();
        // The second class is chosen; the refresh keeps it.
        waitForText(home, "Class 6 A");
        // Checking item 1 picks the second class. The classId preference checked below must still
        // be 12 after the profile refresh.
        home.findViewById(R.id.cdClass).performClick();
        android.app.AlertDialog classes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        classes.getListView().setItemChecked(1, true);
        classes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Changed on the server only, so the local row gaining this address proves the profile
        // reloaded from the server.
        server.db.teacher(1).address = "5 Hill Street";
        Activity profile = profile(home, "Anita Sharma");
        for (String text : new String[]{"+91 9876543210", "Greenfield Public School",
                "anita.sharma@greenfield.example", "female", "1988-04-12", "100%"}) {
            assertTrue(text, texts(profile).contains(text));
        }
        waitFor("the refreshed row", () -> "5 Hill Street".equals(queryDb("SELECT address" + USER + 101)));
        assertEquals(12, DataManager.Companion.getInstance().getPreference().getInt("classId", 0));
        // This teacher has no password yet, so Set Password shows and Change Password is hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnSetPassword).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btnChangePassword).getVisibility());
        // Leaving with back reports RESULT_OK to the caller.
        profile.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void editProfileNeedsANameAndAValidEmailThenSavesOnServerAndProfile() {
        Activity profile = profile(signIn(), "Anita Sharma");
        Activity edit = next(tap(profile, R.id.linearEdit));
        // The form fills its fields from the stored user asynchronously, so the name is awaited
        // before any typing.
        waitFor("the stored name", () -> "Anita Sharma".equals(((TextView) edit.findViewById(R.id.edtName)).getText().toString()));
        type(edit, R.id.edtName, "");
        // An empty name disables submit.
        assertFalse(edit.findViewById(R.id.submit).isEnabled());
        type(edit, R.id.edtName, "Anita Rao");
        type(edit, R.id.edtEmailId, "anita@");
        // A malformed email is stopped on the device: the error text shows and no profile POST is
        // sent.
        waitForText(tap(edit, R.id.submit), edit.getString(R.string.enter_valid_email));
        assertEquals(0, count("POST", "v1/auth/profile"));
        // Clearing the email makes it empty rather than invalid; the saved email below is the
        // empty string.
        type(edit, R.id.edtEmailId, "");
        tap(edit, R.id.relativeDOB);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May. The date shows as 09-05-1990 and is
        // saved as 1990-05-09.
        picker.updateDate(1990, 4, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitForText(edit, "09-05-1990");
        tap(edit, R.id.submit);
        waitFor("the edit screen to close", edit::isFinishing);
        Db.Teacher saved = server.db.teacher(1);
        // Checks four fields at once. The last name is the second word of the typed name, and the
        // trailing bar ends with the empty email.
        assertEquals("Rao|female|1990-05-09|", saved.last_name + "|" + saved.sex + "|" + saved.dob + "|" + saved.email);
        waitFor("the local user", () -> "1990-05-09".equals(queryDb("SELECT dob" + USER + 101)));
        assertEquals("Rao", queryDb("SELECT last_name" + USER + 101));
        // Robolectric does not resume the profile on its own, so onResume is called here to make
        // it reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        waitForText(profile, "Anita Rao");
        assertTrue(texts(profile).contains("--"));
        // Saving again without picking a date keeps the date of birth.
        Activity again = next(tap(profile, R.id.linearEdit));
        // The form shows the stored date in ISO form, unlike the dd-MM-yyyy text a fresh pick
        // shows.
        waitFor("the stored date", () -> "1990-05-09".equals(((TextView) again.findViewById(R.id.textViewDOB)).getText().toString()));
        tap(again, R.id.submit);
        waitFor("the edit screen to close", again::isFinishing);
        assertEquals("1990-05-09", server.db.teacher(1).dob);
    }

    @Test
    public void photoFromGalleryOrCameraIsUploadedThenRemoved() throws Exception {
        // Camera permission is granted up front, so the camera option leads straight to the
        // capture intent.
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        Activity profile = profile(signIn(), "Anita Sharma");
        // A temporary file whose file URI serves as the picked image.
        File image = File.createTempFile("class", ".jpg");
        // Picks that give no file path upload nothing.
        Robolectric.setupContentProvider(PathlessGallery.class, "gallery");
        // Two content URIs from the provider registered as gallery. The progress bar staying
        // hidden after both shows no upload began.
        for (Uri none : new Uri[]{Uri.parse("content://gallery/images/1"), Uri.parse("content://gallery/images/0")}) {
            shadowOf(profile).receiveResult(choosePhoto(profile, R.id.linearGallery, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(none));
        }
        assertEquals(View.GONE, profile.findViewById(R.id.relativeProgressBar).getVisibility());
        // The sample image's bytes from the stub server's files are written into the temporary
        // file before it is picked.
        Files.write(image.toPath(), server.db.files.get("samples/sample.jpg").data);
        Intent pick = choosePhoto(profile, R.id.linearGallery, Intent.ACTION_PICK);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // After the upload, the local avatar becomes a path under files/avatars/.
        waitFor("the stored avatar", () -> String.valueOf(queryDb("SELECT avatar" + USER + 101)).contains("files/avatars/"));
        String avatar = server.db.teacher(1).avatar;
        // substring(6) drops the six characters of files/, so files/avatars/a.jpg becomes
        // avatars/a.jpg, a key of the server's file map.
        assertTrue(avatar, server.db.files.containsKey(avatar.substring(6)));

        // As on a device, the public Pictures folder lies in the external storage the FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // app finds a camera to start.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(camera, filter);
        Intent capture = choosePhoto(profile, R.id.linearCamera, MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture's output URI uses the app's FileProvider authority.
        assertEquals("com.selsatec.ikenTeacher.fileprovider", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The app created its output file in the public Pictures folder. The first file there is
        // filled with the second sample's bytes, as a camera would write them.
        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        Files.write(shots[0].toPath(), server.db.files.get("samples/avatar.png").data);
        // The capture answers with no data intent; the app reads the file it passed as output.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor("the camera avatar", () -> !server.db.teacher(1).avatar.equals(avatar));

        // Remove starts no intent, so null is passed and nothing is awaited.
        choosePhoto(profile, R.id.linearRemove, null);
        // Removing the photo empties the avatar both locally and on the server.
        waitFor("the removed avatar", () -> "".equals(queryDb("SELECT avatar" + USER + 101)));
        assertEquals("", server.db.teacher(1).avatar);
    }

    @Test
    public void photoSheetIsRestoredWithARecreatedProfile() {
        signIn();
        // Built through an ActivityController so the profile can be recreated, as on a
        // configuration change.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        tap(controller.get(), R.id.profileImage);
        waitFor("the photo sheet", () -> photoSheet(controller.get()) != null);
        // After recreation the fragment manager must restore the sheet and give it a view;
        // otherwise the Remove tap below cannot be made.
        FragmentActivity recreated = controller.recreate().get();
        waitFor("the restored sheet", () -> photoSheet(recreated) != null && photoSheet(recreated).getView() != null);
        Fragment sheet = photoSheet(recreated);
        sheet.getView().findViewById(R.id.linearRemove).performClick();
        // Remove on the restored sheet dismisses it, and isAdded turning false shows it was
        // removed.
        waitFor("the sheet to close", () -> !sheet.isAdded());
    }

    private static Fragment photoSheet(FragmentActivity screen) {
        // The first ChooseProfileOptionBottomSheet in the activity's fragment manager, or null.
        return screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChooseProfileOptionBottomSheet).findFirst().orElse(null);
    }

    @Test
    public void setPasswordChecksTheFieldsThenSetsIt() {
        Activity profile = profile(signIn(), "Anita Sharma");
        Activity set = next(tap(profile, R.id.btnSetPassword));
        // With both fields empty, the new-password error shows.
        tap(set, R.id.btnSetPassword);
        assertEquals("Enter New Password", error(set, R.id.inputTextPassword));
        type(set, R.id.edtPassword, "first123");
        type(set, R.id.edtConfirmPassword, "other123");
        tap(set, R.id.btnSetPassword);
        assertEquals("Password Not matching", error(set, R.id.inputTextCPassword));
        // No password request is sent while the fields fail their checks.
        assertEquals(0, count("POST", "auth/password"));
        type(set, R.id.edtConfirmPassword, "first123");
        waitForDone(tap(set, R.id.btnSetPassword));
        assertEquals("first123", server.db.teacher(1).password);
        // The local row holds 1 in its password column once a password exists, not the password
        // itself.
        waitFor("the password flag", () -> "1".equals(queryDb("SELECT password" + USER + 101)));
        // Back on the profile, its refresh keeps the flag and offers Change Password.
        long loads = count("GET", "v1/auth/profile");
        tap(set, R.id.btnDone);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        // Profile GETs are counted first, so the wait detects the refresh that the resume
        // triggers.
        waitFor("the refresh", () -> count("GET", "v1/auth/profile") > loads);
        // Another half second lets the refresh write its result before the flag is read.
        idleFor(500);
        assertEquals("1", queryDb("SELECT password" + USER + 101));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnChangePassword).getVisibility());
    }

    @Test
    public void changePasswordChecksInOrderAndNeedsTheOldPassword() {
        Activity profile = profile(signInWithPassword("pass1234"), "Rahul Verma");
        // The password teacher already has a password, so Set Password is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.btnSetPassword).getVisibility());
        Activity change = next(tap(profile, R.id.btnChangePassword));
        // Checks run in order and stop at the first failure: old, then new, then confirm. A later
        // field therefore has no error yet.
        tap(change, R.id.btnUpdate);
        assertEquals("Enter Old Password", error(change, R.id.inputTextOldPassword));
        assertNull(error(change, R.id.inputTextNewPassword));
        type(change, R.id.edtOldPassword, "wrong");
        tap(change, R.id.btnUpdate);
        assertEquals("Enter New Password", error(change, R.id.inputTextNewPassword));
        assertNull(error(change, R.id.inputTextCPassword));
        type(change, R.id.edtNewPassword, "second12");
        tap(change, R.id.btnUpdate);
        assertEquals("Password Not matching", error(change, R.id.inputTextCPassword));
        assertEquals(0, count("PATCH", "auth/password"));
        type(change, R.id.edtConfirmPassword, "second12");
        // The form passes its own checks, so the wrong old password is caught by the server, whose
        // message is shown.
        waitForText(tap(change, R.id.btnUpdate), "The old password is incorrect");
        type(change, R.id.edtOldPassword, "pass1234");
        waitForDone(tap(change, R.id.btnUpdate));
        // teacher(2) is the password teacher signed in above.
        assertEquals("second12", server.db.teacher(2).password);
    }

    @Test
    public void forgotPasswordWithTheOtpLetsTheNewPasswordLogIn() {
        Activity change = next(tap(profile(signInWithPassword("pass1234"), "Rahul Verma"), R.id.btnChangePassword));
        // Waits until the change screen's UserDataViewModel holds the stored user before forgot
        // password is opened.
        UserDataViewModel users = new ViewModelProvider((FragmentActivity) change).get(UserDataViewModel.class);
        waitFor("the stored user", () -> users.getMUserData().getValue() != null);
        Activity forgot = next(tap(change, R.id.forgotPassword));
        // Opening forgot password sends an OTP to the teacher's number and announces it in a
        // toast.
        waitFor("the OTP toast", () -> ("OTP sent to " + PASSWORD_TEACHER).equals(ShadowToast.getTextOfLatestToast()));
        tap(forgot, R.id.btnReset);
        // An empty OTP is stopped with a toast.
        assertEquals("Enter your OTP", ShadowToast.getTextOfLatestToast());
        ((OtpTextView) forgot.findViewById(R.id.edtOtp)).setOTP(server.lastOtp(PASSWORD_TEACHER).equals("0000") ? "1111" : "0000");
        waitForText(tap(forgot, R.id.btnReset), "Invalid OTP");
        ((OtpTextView) forgot.findViewById(R.id.edtOtp)).setOTP(server.lastOtp(PASSWORD_TEACHER));
        type(forgot, R.id.edtNewPassword, "reset123");
        // A confirmation one character short fails the match.
        type(forgot, R.id.edtConfirmPassword, "reset12");
        tap(forgot, R.id.btnReset);
        assertEquals("Password Not matching", error(forgot, R.id.inputTextCPassword));
        type(forgot, R.id.edtConfirmPassword, "reset123");
        waitForDone(tap(forgot, R.id.btnReset));
        // A completed reset also finishes the change screen behind it.
        assertTrue(change.isFinishing());
        // Clearing the preferences drops the session, so the next sign-in must use the reset
        // password.
        DataManager.Companion.getInstance().getPreference().clearPreference();
        assertTrue(signInWithPassword("reset123") instanceof HomeActivity);
    }
}
