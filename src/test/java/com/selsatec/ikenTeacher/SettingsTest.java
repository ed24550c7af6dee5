/*
 * Drives the settings-related screens through real clicks and intents, then checks the outcome
 * both on screen and in the stub server's `server.db`, which each test changes to set up its case.
 * Most tests start with `signIn()` and reach a screen through the drawer, or through a Settings
 * row via `openSetting`. Saves are checked only after the screen is finishing. One test swaps the
 * shared `server` field for a new server on the same port, so a later read hits an empty database
 * that holds only the copied tokens.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import stubserver.Db;
import stubserver.StubServer;

/** Notifications, notification settings, report a problem, settings and the web view. */
public class SettingsTest extends AppTestCase {

    /**
     * Opens Settings from the drawer, clicks the given row and returns the activity that click
     * started, so the row id alone selects the screen under test.
     */
    private Activity openSetting(Activity home, int row) {
        Activity settings = openFromDrawer(home, R.id.nav_settings);
        settings.findViewById(row).performClick();
        return next(settings);
    }

    /**
     * The generic `findViewById` takes its type from the return type, so an id that is not a
     * `CompoundButton` fails with a `ClassCastException` here.
     */
    private static CompoundButton toggle(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void notificationsAreListedInGroupsOrShowTheEmptyView() {
        Activity home = signIn();
        Activity list = openFromDrawer(home, R.id.nav_notification);
        waitForText(list, "Aarav Patel submitted Fractions worksheet.");
        for (String text : new String[]{"Today", "Staff meeting", "Homework submitted", "Staff meeting at 3 PM in the library."}) {
            assertTrue(text, texts(list).contains(text));
        }
        assertFalse(texts(list).contains(list.getString(R.string.no_data_available)));
        // Clearing the server's list and opening a new activity makes it fetch again, so the empty
        // view comes from a real empty response.
        server.db.notifications.clear();
        Activity empty = openFromDrawer(home, R.id.nav_notification);
        // Waiting for the progress panel to go away keeps the empty-view check from running before
        // the fetch has finished.
        waitFor("the empty list", () -> empty.findViewById(R.id.panelProgress).getVisibility() == View.GONE);
        assertTrue(texts(empty).contains(empty.getString(R.string.no_data_available)));
        assertFalse(texts(empty).contains("Today"));
    }

    @Test
    public void notificationPreferencesRoundTrip() {
        Activity home = signIn();
        // With user 1's in-app switch stored as off and the promotional one left on, the first
        // wait proves the screen shows the stored values and not fixed defaults.
        server.db.prefs(1).iken_notifications = false;
        Activity prefs = openSetting(home, R.id.linearNotification);
        waitFor("the stored switches", () -> toggle(prefs, R.id.promotional).isChecked() && !toggle(prefs, R.id.ikenNotification).isChecked());
        toggle(prefs, R.id.promotional).setChecked(false);
        toggle(prefs, R.id.ikenNotification).setChecked(true);
        // The toolbar's back arrow is its only `ImageButton` child in this layout; clicking it is
        // the save path under test.
        ViewGroup toolbar = prefs.findViewById(R.id.toolbarBack);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The server-side asserts run only once the screen is finishing.
        waitFor("the save", prefs::isFinishing);
        assertFalse(server.db.prefs(1).promotional_notifications);
        assertTrue(server.db.prefs(1).iken_notifications);
        Activity again = openSetting(home, R.id.linearNotification);
        waitFor("the saved switches", () -> !toggle(again, R.id.promotional).isChecked() && toggle(again, R.id.ikenNotification).isChecked());
    }

    @Test
    public void reportNeedsADescriptionAndSendsTheAttachedImage() throws Exception {
        Activity report = openSetting(signIn(), R.id.linearReportAProblem);
        EditText description = report.findViewById(R.id.ed_report);
        // With an empty description the click must set the field error and send nothing.
        report.findViewById(R.id.sendReport).performClick();
        assertEquals("Enter Report Description", description.getError());
        // The 200 ms idle gives a wrongly sent request time to reach the server before the check
        // that none did.
        idleFor(200);
        assertFalse(server.requests.stream().anyMatch(r -> r.path.endsWith("v1/extras/user_issue")));

        File image = File.createTempFile("screen", ".jpg");
        // Picks that give no file path attach nothing.
        Robolectric.setupContentProvider(PathlessGallery.class, "gallery");
        // Ids 1 and 0 are both tried, and neither may set a file name.
        for (Uri none : new Uri[]{Uri.parse("content://gallery/images/1"), Uri.parse("content://gallery/images/0")}) {
            shadowOf(report).receiveResult(pick(report), Activity.RESULT_OK, new Intent().setData(none));
        }
        assertEquals("", ((TextView) report.findViewById(R.id.textViewFileName)).getText().toString());
        // Fills the temp file with the stub server's sample JPEG bytes, so the attachment is a
        // real image.
        Files.write(image.toPath(), server.db.files.get("samples/sample.jpg").data);
        shadowOf(report).receiveResult(pick(report), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(image.getName(), ((TextView) report.findViewById(R.id.textViewFileName)).getText().toString());
        description.setText("The feed does not refresh");
        report.findViewById(R.id.sendReport).performClick();
        waitFor("the report", report::isFinishing);
        assertEquals("Thank you, your problem has been reported", ShadowToast.getTextOfLatestToast());
        Db.Issue issue = server.db.issues.get(0);
        assertEquals("The feed does not refresh", issue.description);
        // The user id is sent as the string "1", the same user that `prefs(1)` addresses.
        assertEquals("1", issue.user_id);
        assertTrue(issue.file_url, issue.file_url.startsWith("files/issues/"));
    }

    /**
     * Clicks Attach, waits until the screen has started an activity for result, then consumes it
     * with `getNext...`, so a second `pick` call waits for a fresh picker launch.
     */
    private static Intent pick(Activity report) {
        report.findViewById(R.id.textViewImageAttach).performClick();
        waitFor("the picker", () -> shadowOf(report).peekNextStartedActivityForResult() != null);
        return shadowOf(report).getNextStartedActivityForResult().intent;
    }

    @Test
    public void notificationSettingsThatCouldNotBeReadAreNotOverwritten() {
        Activity settings = openFromDrawer(signIn(), R.id.nav_settings);
        // The port is kept so a new server can take over the address the app already uses;
        // stopping the server makes the notification-settings read fail.
        StubServer down = server;
        int port = java.net.URI.create(down.url()).getPort();
        down.stop();
        settings.findViewById(R.id.linearNotification).performClick();
        Activity prefs = next(settings);
        waitForText(prefs, prefs.getString(R.string.something_went_wrong));
        // The new server has a fresh database, so the signed-in tokens are copied over for the
        // save request to be accepted.
        server = StubServer.start(port);
        server.db.tokens.putAll(down.db.tokens);
        ViewGroup toolbar = prefs.findViewById(R.id.toolbarBack);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        waitFor("the screen to close", prefs::isFinishing);
        // Both switches still true means the unread defaults were left as they were and not
        // overwritten by the screen's empty switches.
        assertTrue(server.db.prefs(1).promotional_notifications && server.db.prefs(1).iken_notifications);
    }

    @Test
    public void settingsShowTheVersionAndAboutOpensTheWebView() {
        Activity settings = openFromDrawer(signIn(), R.id.nav_settings);
        assertTrue(texts(settings).contains("v 1.0.5"));
        settings.findViewById(R.id.linearAboutIken).performClick();
        WebView web = next(settings).findViewById(R.id.webView);
        // About must load this exact page in the in-app `WebView`.
        assertEquals("https://teacher-portal.example/app_faq/about/about.html", shadowOf(web).getLastLoadedUrl());
    }
}
