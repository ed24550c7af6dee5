/*
 * Tests the Students tab and the attendance screen against the stub server. Each test signs in,
 * opens the tab and waits for the timetable. It then picks dates in the horizontal calendar or
 * taps rows, and checks the shown counts and the requests the stub recorded. Helpers read views by
 * id, the count view inside each attendance tab, and the strip inside the calendar view.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.selsatec.ikenTeacher.ui.attendance.AttendanceActivity;
import com.selsatec.ikenTeacher.widget.horizontalcalendar.Tools;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Test;

/** Timetable and marking attendance, from the Students tab. */
public class AttendanceTest extends AppTestCase {

    /**
     * Formats in the default locale, so month names in expected titles follow the device setting.
     */
    private static String day(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    /**
     * Yesterday at the current time of day; the tests call it separately for picking and for the
     * expected texts.
     */
    private static Calendar yesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the calendar panel and taps the given day in the strip (which starts 6 months back). */
    private static void pick(View root, Calendar c) {
        root.findViewById(R.id.ivDate).performClick();
        // The strip is the first child of the calendar view.
        RecyclerView strip = (RecyclerView) ((ViewGroup) root.findViewById(R.id.calendar)).getChildAt(0);
        String key = Tools.INSTANCE.format(c);
        // Scrolling to the number of days since six months before today brings the target cell
        // into view, so the tag lookup below can find it once bound.
        LocalDate day = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        strip.scrollToPosition((int) ChronoUnit.DAYS.between(LocalDate.now().minusMonths(6), day));
        // Cells carry their Tools key as their tag, so a match means that day's cell is bound.
        waitFor("day " + key, () -> strip.findViewWithTag(key) != null);
        strip.findViewWithTag(key).performClick();
    }

    @Test
    public void studentsTabShowsTodaysSummaryAndPeriods() {
        Activity home = signIn();
        View root = openTab(home, R.id.action_student).requireView();
        waitForText(home, "Mathematics");
        assertEquals("3", text(root, R.id.textViewTotal));
        assertEquals("0", text(root, R.id.textViewAbsent));
        assertEquals("Class 6 A", text(root, R.id.textViewClassName));
        assertEquals("Today's Timetable", text(root, R.id.tvDataDate));
        assertTrue(texts(home).containsAll(List.of("09:00 - 09:45", "Science", "English")));
        String today = day(Calendar.getInstance(), "yyyy-MM-dd");
        // The request must carry today's date in ISO form, unlike the dd-MM-yyyy keys the strip
        // uses.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/api/v1/schedules")
                && r.query.equals("class_id=11&dated=" + today)));
    }

    @Test
    public void pickingAnotherDateAsksForThatDate() {
        Activity home = signIn();
        View root = openTab(home, R.id.action_student).requireView();
        waitForText(home, "Mathematics");
        pick(root, yesterday());
        String dated = day(yesterday(), "yyyy-MM-dd");
        // Waiting on the present count makes sure the reload for yesterday has arrived before the
        // other fields are read.
        waitFor("yesterday's summary", () -> text(root, R.id.textViewPresent).equals("2"));
        assertEquals("1", text(root, R.id.textViewAbsent));
        assertEquals("Timetable for " + day(yesterday(), "dd MMM yyyy"), text(root, R.id.tvDataDate));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/api/v1/schedules")
                && r.query.equals("class_id=11&dated=" + dated)));
    }

    @Test
    public void aFailedLoadForAnotherDateShowsTheMessage() {
        Activity home = signIn();
        View root = openTab(home, R.id.action_student).requireView();
        waitForText(home, "Mathematics");
        // With the class's teacher unset on the stub, the next load, for yesterday, ends in the
        // error text checked below.
        server.db.cls(11).teacher_id = 0;
        pick(root, yesterday());
        waitForText(home, "Class not found");
    }

    private AttendanceActivity openAttendance() {
        Activity home = signIn();
        View root = openTab(home, R.id.action_student).requireView();
        waitForText(home, "Mathematics");
        root.findViewById(R.id.cardViewAttendance).performClick();
        AttendanceActivity screen = (AttendanceActivity) next(home);
        waitForText(screen, "Kabir Singh");
        return screen;
    }

    private static View row(Activity screen, int index) {
        // Children of the RecyclerView, so index follows the visible order rather than adapter
        // position.
        return ((RecyclerView) screen.findViewById(R.id.recyclerStatus)).getChildAt(index);
    }

    private static TabLayout tabs(Activity screen) {
        return screen.findViewById(R.id.tabLayoutAttendance);
    }

    /** The count shown on a tab: 0 total, 1 absent, 2 present. */
    private static String count(Activity screen, int tab) {
        return text(tabs(screen).getTabAt(tab).getCustomView(), R.id.textViewTotal);
    }

    @Test
    public void markingAStudentAbsentMovesTheCounts() {
        AttendanceActivity screen = openAttendance();
        // Tab order is total, absent, present; no student starts marked.
        assertEquals("3 0 0", count(screen, 0) + " " + count(screen, 1) + " " + count(screen, 2));
        row(screen, 0).findViewById(R.id.absent).performClick();
        waitFor("the absent count", () -> count(screen, 1).equals("1"));
        // The body is matched as an exact JSON string, so key order and spacing matter.
        assertTrue(server.requests.stream().anyMatch(r -> r.method.equals("POST") && r.path.equals("/api/v1/attendance")
                && r.body.equals("{\"class_id\":11,\"student_id\":301,\"is_present\":false}")));
        tabs(screen).getTabAt(1).select();
        RecyclerView rows = screen.findViewById(R.id.recyclerStatus);
        // The absent tab lists only absent students, one here.
        assertEquals(1, rows.getAdapter().getItemCount());
        // Idle so the filtered list lays out its row before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        row(screen, 0).findViewById(R.id.present).performClick();
        waitFor("the present count", () -> count(screen, 2).equals("1"));
        assertEquals("0", count(screen, 1));
        // Marking the student present takes the row off the absent tab's list.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void rowsAreDisabledOnAPastDate() {
        AttendanceActivity screen = openAttendance();
        pick(screen.getWindow().getDecorView(), yesterday());
        // Yesterday has one absent student; waiting for that count means the screen has reloaded
        // for the past date.
        waitFor("yesterday's absent count", () -> count(screen, 1).equals("1"));
        // On a past date the row's present and absent buttons are locked.
        assertFalse(row(screen, 0).findViewById(R.id.present).isEnabled());
        assertFalse(row(screen, 0).findViewById(R.id.absent).isEnabled());
    }
}
