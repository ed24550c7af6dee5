/*
 * Exercises the live-class screen opened from the home drawer: its three tabs and class picker,
 * the schedule form with its checks, and starting and ending meetings through the ZoomSDK meeting
 * service. settle advances the main looper by 400 ms so posted work and layout frames run. waitFor
 * polls until a condition holds. Outcomes are read from the views on screen and from the stub
 * server's request log and data; count tallies requests by method and path ending. open takes the
 * permissions to grant, so each test decides whether starting a class meets a permission request.
 */
package com.selsatec.ikenTeacher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Db;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

/** Live classes: list, schedule, start and end (Zoom stand-in). */
public class LiveClassesTest extends AppTestCase {

    /** Opens the list from the drawer, with these permissions granted. */
    private Activity open(String... granted) {
        // Granted on the application before sign-in, so the screen sees them from its first check.
        // With none granted, tapping start opens a screen that asks for them.
        ShadowApplication app = shadowOf(ApplicationProvider.<Application>getApplicationContext());
        app.grantPermissions(granted);
        Activity live = openFromDrawer(signIn(), R.id.nav_live_classes);
        // Runs the delayed work and layout the list needs before its rows exist as child views.
        settle();
        waitForText(live, "Fractions revision");
        return live;
    }

    /** Lets delayed work and layout passes (Choreographer frames) run. */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The button of the listed row named name. */
    private static Button rowButton(Activity live, String name) {
        // Rows are searched among laid-out children, so the list must be laid out first. A row
        // outside the visible area would not be found.
        settle();
        RecyclerView list = live.findViewById(R.id.recyclerLiveClasses);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the class's name shown in the subject-name view of each row.
            if (name.equals(((TextView) row.findViewById(R.id.textViewSubjectName)).getText().toString())) {
                return row.findViewById(R.id.joinNow);
            }
        }
        // Throwing rather than returning null makes a missing row fail with its name.
        throw new AssertionError(name + " is not listed");
    }

    private static void selectTab(Activity live, int position) {
        ((TabLayout) live.findViewById(R.id.tabLayoutLiveClass)).getTabAt(position).select();
        settle();
    }

    private static void pickTime(Activity form, LocalTime at) {
        form.findViewById(R.id.cdTime).performClick();
        // The time picker is the latest dialog, shown by tapping the time card. updateTime sets
        // it, and the positive button hands the time back to the form.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.getHour(), at.getMinute());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private long count(String method, String path) {
        // Matching by path ending means v1/live_classes counts only the list and schedule calls,
        // since v1/live_classes/start does not end with it.
        return server.requests.stream().filter(r -> r.method.equals(method) && r.path.endsWith(path)).count();
    }

    @Test
    public void tabsShowTodayUpcomingAndHistoryAndTheClassPickerReloads() {
        Activity live = open();
        // Each tab shows its button differently. Today's row offers Start Now, the upcoming row
        // says Start and is disabled, and the history row hides its button.
        Button today = rowButton(live, "Fractions revision");
        assertEquals("Start Now", today.getText().toString());
        assertFalse(texts(live).contains(live.getString(R.string.no_data_available)));
        // textViewSub sits in the same row as the button and is reached through the button's
        // parent. It shows the row's subject label.
        assertEquals("Mat", ((TextView) ((View) today.getParent()).findViewById(R.id.textViewSub)).getText().toString());
        selectTab(live, 1);
        Button upcoming = rowButton(live, "Plant cells");
        assertEquals("Start", upcoming.getText().toString());
        assertFalse(upcoming.isEnabled());
        selectTab(live, 2);
        assertEquals(View.GONE, rowButton(live, "Story reading").getVisibility());

        live.findViewById(R.id.cdClass).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking item 1 picks the second class. The reload is confirmed by a request whose query
        // carries class_id=12, and the class label then changes.
        picker.getListView().setItemChecked(1, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the list of class 12", () -> server.requests.stream()
                .anyMatch(r -> r.path.endsWith("v1/live_classes") && String.valueOf(r.query).contains("class_id=12")));
        settle();
        assertEquals("Class 7 B", ((TextView) live.findViewById(R.id.tvClassName)).getText().toString());
        // The chosen class has no live classes, so the list empties and the no-data text appears.
        assertEquals(0, ((RecyclerView) live.findViewById(R.id.recyclerLiveClasses)).getAdapter().getItemCount());
        assertTrue(texts(live).contains(live.getString(R.string.no_data_available)));
    }

    @Test
    public void schedulingChecksTheFormThenListsTheClassUnderToday() {
        Activity live = open();
        live.findViewById(R.id.schedule).performClick();
        // The form activity started by the schedule button.
        Activity form = next(live);
        // The subject spinner gets its adapter only after the subjects arrive, so each poll
        // settles the looper first.
        waitFor("the subjects", () -> {
            settle();
            return ((Spinner) form.findViewById(R.id.spSubject)).getAdapter() != null;
        });
        // The class spinner can report its selection twice, and any later answer dismisses the snack bar below.
        idleFor(500);
        Button post = form.findViewById(R.id.btnPost);
        ((TextView) form.findViewById(R.id.edtTitle)).setText("Decimals");
        ((TextView) form.findViewById(R.id.edtDescription)).setText("Tenths and hundredths");
        // With title and description but no duration, Post stays disabled. Any duration enables
        // it, even 10; the 15 to 90 range is checked only on tap.
        assertFalse(post.isEnabled());
        ((TextView) form.findViewById(R.id.edtDuration)).setText("10");
        assertTrue(post.isEnabled());
        post.performClick();
        waitForText(form, form.getString(R.string.please_enter_duration_between_15_to_90));

        // Midnight is already past today, so picking it raises the time error toast.
        pickTime(form, LocalTime.MIN);
        assertEquals(form.getString(R.string.error_time), ShadowToast.getTextOfLatestToast());
        // Five minutes from now. Near midnight the addition wraps, so 23:57 gives 00:02, which is
        // before now; 23:59 is used instead.
        LocalTime soon = LocalTime.now().plusMinutes(5);
        pickTime(form, soon.isBefore(LocalTime.now()) ? LocalTime.of(23, 59) : soon);

        ((TextView) form.findViewById(R.id.edtDuration)).setText("30");
        post.performClick();
        // The form closing is the sign the post was accepted. The count confirms it went out
        // exactly once.
        waitFor("the form to close", form::isFinishing);
        assertEquals(1, count("POST", "v1/live_classes"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not pass the form's result back to the list, so it is delivered here.
        // The list then reloads and shows the new class.
        shadowOf(live).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        waitFor("the new class", () -> {
            settle();
            return texts(live).contains("Decimals");
        });
        // A class set a few minutes ahead lands under Today with Start Now.
        assertEquals("Start Now", rowButton(live, "Decimals").getText().toString());
    }

    @Test
    public void theFormPostsNothingWithoutSubjectsAndKeepsALaterTimeForToday() {
        Activity live = open();
        // Class 11's subjects are removed before the form opens, so the form receives an empty
        // subject list.
        server.db.subjects.removeIf(s -> s.class_id == 11);
        live.findViewById(R.id.schedule).performClick();
        Activity form = next(live);
        waitFor("the subjects", () -> {
            settle();
            return ((Spinner) form.findViewById(R.id.spSubject)).getAdapter() != null;
        });
        ((TextView) form.findViewById(R.id.edtTitle)).setText("Decimals");
        ((TextView) form.findViewById(R.id.edtDescription)).setText("Tenths and hundredths");
        ((TextView) form.findViewById(R.id.edtDuration)).setText("30");
        // Every text field is valid, yet with no subject the tap neither closes the form nor
        // posts.
        form.findViewById(R.id.btnPost).performClick();
        settle();
        assertFalse(form.isFinishing());
        assertEquals(0, count("POST", "v1/live_classes"));

        // The next full hour is later today, yet its minute is not past now's; after 23:00 there is none.
        if (LocalTime.now().getHour() < 23) {
            // At 14:37 this picks 15:00. During the 23rd hour the +1 would give hour 24, which
            // LocalTime.of rejects, hence the guard.
            LocalTime later = LocalTime.of(LocalTime.now().getHour() + 1, 0);
            pickTime(form, later);
            form.findViewById(R.id.cdDate).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            LocalDate today = LocalDate.now();
            // DatePicker months count from 0, so one is taken off java.time's 1-based month.
            date.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // Picking today's date after the time must keep the later time instead of clearing it.
            assertEquals(later.toString(), ((TextView) form.findViewById(R.id.tvTime)).getText().toString());
        }
    }

    @Test
    public void startingCallsStartThenEndWhenTheMeetingEnds() {
        // A second class for today at 23:00, added to the stub data before the screen opens so
        // both rows are listed.
        Db.LiveClass second = new Db.LiveClass();
        second.live_class_id = 505;
        second.class_id = 11;
        second.teacher_id = 1;
        second.subject_id = 1;
        second.duration = 30;
        second.name = "Decimals quiz";
        second.date = LocalDate.now().toString();
        second.time = "23:00";
        second.code = "8123456705";
        server.db.liveClasses.add(second);
        // Camera and microphone are granted up front, so tapping start goes straight to the
        // meeting with no permission request.
        Activity live = open(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        List<MeetingStatus> statuses = new CopyOnWriteArrayList<>();
        // The listener records every status, so the test can wait for MEETING_STATUS_INMEETING and
        // count how many meetings began.
        ZoomSDK.getInstance().getMeetingService().addListener((status, error, internal) -> statuses.add(status));
        rowButton(live, "Fractions revision").performClick();
        waitFor("the meeting", () -> statuses.contains(MeetingStatus.MEETING_STATUS_INMEETING));
        // A running meeting has made one start call and no end call yet.
        assertEquals(1, count("POST", "v1/live_classes/start"));
        assertEquals(0, count("POST", "v1/live_classes/end"));

        ZoomSDK.getInstance().getMeetingService().endMeeting();
        // The end call is observed through the stub data: class 501's status becomes ended.
        waitFor("the end call for class 501", () -> "ended".equals(server.db.liveClass(501).status));
        settle();
        // The end count after one meeting is measured rather than assumed to be 1. The second
        // meeting must add the same number.
        long endsOfOne = count("POST", "v1/live_classes/end");

        // A second class from the same screen starts one meeting, and its end goes out as the first one's did.
        rowButton(live, "Decimals quiz").performClick();
        // Exactly two in-meeting statuses: the second tap must start one meeting, not more.
        waitFor("the second meeting", () -> statuses.stream().filter(MeetingStatus.MEETING_STATUS_INMEETING::equals).count() == 2);
        settle();
        // Checked again after settling, so a late extra start would still be caught.
        assertEquals(2, statuses.stream().filter(MeetingStatus.MEETING_STATUS_INMEETING::equals).count());
        ZoomSDK.getInstance().getMeetingService().endMeeting();
        waitFor("the end call for class 505", () -> "ended".equals(server.db.liveClass(505).status));
        settle();
        // Two meetings must produce twice the end calls of one. If one meeting sends one end call,
        // the total is 2.
        assertEquals(2 * endsOfOne, count("POST", "v1/live_classes/end"));
    }

    @Test
    public void aDeniedPermissionStartsNothing() {
        // No permissions are granted, so the start tap opens an activity that requests them.
        Activity live = open();
        List<MeetingStatus> statuses = new CopyOnWriteArrayList<>();
        ZoomSDK.getInstance().getMeetingService().addListener((status, error, internal) -> statuses.add(status));
        rowButton(live, "Fractions revision").performClick();
        Activity dexter = next(live);
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        // The activity's last request is answered through its own callback with two denials, one
        // for each requested permission.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        // On denial the asking activity finishes. The start request is still counted once, yet no
        // meeting status is ever reported.
        assertTrue(dexter.isFinishing());
        assertEquals(1, count("POST", "v1/live_classes/start"));
        assertTrue(statuses.isEmpty());
    }
}
