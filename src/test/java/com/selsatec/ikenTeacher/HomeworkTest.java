/*
 * Covers the homework flows against the stub server: adding homework with files and searched
 * references, the add form's enable rules and limits, the detail screen's three tabs, and the
 * review screen's redo and accept actions. Helpers open the add screen and wait for its subjects
 * to load, and feed picked files back through the shadow activity's receiveResult. Others open the
 * reference search from the toolbar and start the detail screen with a Homework parsed from the
 * stub's own list response. Results are checked against the stub database, the recorded requests,
 * toasts and the activities' result codes.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selsatec.ikenTeacher.data.datamanager.DataManager;
import com.selsatec.ikenTeacher.model.Homework;
import com.selsatec.ikenTeacher.ui.homework.AddHomeWorkActivity;
import com.selsatec.ikenTeacher.ui.homework.HomeworkApproveActivity;
import com.selsatec.ikenTeacher.ui.homework.HomeworkDetailActivity;
import com.selsatec.ikenTeacher.widget.resource.PdfViewActivity;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Db;

/** Add homework, search references, homework detail, review a submission. */
public class HomeworkTest extends AppTestCase {

    @Test
    public void addHomeworkWithFileAndReferenceReachesTheStubAndTheList() throws IOException {
        Activity home = signIn();
        AddHomeWorkActivity add = openAdd(home);
        // attach returns the picker intent it answered, which must be ACTION_GET_CONTENT.
        Intent pick = attach(add, "worksheet.pdf", 64);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        SearchView search = openSearch(add);
        search.setQuery("fractions", false);
        RecyclerView found = add.findViewById(R.id.rvSearch);
        // The query fractions yields two results. Clicking both rows selects them, and the done
        // action adds them as references.
        waitFor("search results", () -> found.getAdapter().getItemCount() == 2);
        row(found, 0).performClick();
        row(found, 1).performClick();
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView refs = add.findViewById(R.id.recyclerViewReference);
        assertEquals(2, refs.getAdapter().getItemCount());
        // Takes whichever of the two reference rows has a name ending in video rather than
        // assuming an order, and removes it. The id left, 1, is what the saved homework must list.
        int video = ((TextView) row(refs, 0).findViewById(R.id.textViewDocName)).getText().toString().endsWith("video") ? 0 : 1;
        row(refs, video).findViewById(R.id.ivClose).performClick();
        assertEquals(1, refs.getAdapter().getItemCount());
        ((EditText) add.findViewById(R.id.edtTitle)).setText("Fraction drill");
        ((EditText) add.findViewById(R.id.edtDescription)).setText("Do page 12.");
        add.findViewById(R.id.btnPost).performClick();
        // Posting must finish the screen with RESULT_OK and a success toast. The stub's newest
        // homework must carry the title, class 11, the attached file and the one kept reference.
        waitFor("the add screen to finish", add::isFinishing);
        assertEquals("Homework added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Db.Homework saved = server.db.homeworks.get(server.db.homeworks.size() - 1);
        assertEquals("Fraction drill", saved.title);
        assertEquals(11, saved.class_id);
        assertEquals("worksheet.pdf", saved.files.get(0).name);
        assertEquals(List.of(1), saved.references);

        // The result is handed back to home by hand before its tab 2 is opened. The list is laid
        // out on each poll so newly bound rows' texts can be read.
        shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        ((TabLayout) home.findViewById(R.id.tabLayoutFeed)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView feed = home.findViewById(R.id.rvFeed);
        waitFor("the new homework in the home list", () -> {
            layout(feed);
            return texts(home).contains("Fraction drill");
        });
    }

    @Test
    public void addFormRules() throws IOException {
        AddHomeWorkActivity add = openAdd(signIn());
        View post = add.findViewById(R.id.btnPost);
        assertTrue(add.findViewById(R.id.chkSubmit).isEnabled());
        assertTrue(add.findViewById(R.id.imageViewAddRef).isEnabled());
        ((EditText) add.findViewById(R.id.edtDescription)).setText("Do page 12.");
        // Post stays disabled while only the description has text and enables once the title is
        // filled too.
        assertFalse(post.isEnabled());
        ((EditText) add.findViewById(R.id.edtTitle)).setText("Drill");
        assertTrue(post.isEnabled());

        // Class 7 B is a basic class: its subjects grey the submission and reference options.
        ((Spinner) add.findViewById(R.id.spClass)).setSelection(1);
        waitFor("the basic class's subjects", () -> !add.findViewById(R.id.chkSubmit).isEnabled());
        assertFalse(add.findViewById(R.id.imageViewAddRef).isEnabled());

        // A file of 20500 KiB, a little over 20 MiB (20.02), is attached. Posting then shows the
        // big_file message with 21.
        attach(add, "big.pdf", 20500 * 1024);
        post.performClick();
        assertEquals(add.getString(R.string.big_file, "21"), ShadowToast.getTextOfLatestToast());
        // Ten small files bring the list to eleven together with the big one. A twelfth is refused
        // with error_attachment, and the count stays at 11.
        for (int i = 0; i < 10; i++) attach(add, "page" + i + ".pdf", 8);
        assertEquals(11, ((RecyclerView) add.findViewById(R.id.recyclerViewFiles)).getAdapter().getItemCount());
        attach(add, "extra.pdf", 8);
        assertEquals(add.getString(R.string.error_attachment), ShadowToast.getTextOfLatestToast());
        assertEquals(11, ((RecyclerView) add.findViewById(R.id.recyclerViewFiles)).getAdapter().getItemCount());
        // None of these steps may send a POST to v1/homeworks.
        assertFalse(server.requests.stream().anyMatch(r -> r.method.equals("POST") && r.path.endsWith("v1/homeworks")));
    }

    @Test
    public void postingWithoutLoadedSubjectsSendsNothing() {
        Activity home = signIn();
        // Detaching class 11 from the teacher after sign-in makes the add screen load no subjects
        // and show Class not found. Posting must then neither finish the screen nor call the
        // server.
        server.db.cls(11).teacher_id = 0;
        home.findViewById(R.id.fabHome).performClick();
        AddHomeWorkActivity add = (AddHomeWorkActivity) next(home);
        waitForText(add, "Class not found");
        ((EditText) add.findViewById(R.id.edtTitle)).setText("Drill");
        ((EditText) add.findViewById(R.id.edtDescription)).setText("Do page 12.");
        add.findViewById(R.id.btnPost).performClick();
        idleFor(300);
        assertFalse(add.isFinishing());
        assertFalse(server.requests.stream().anyMatch(r -> r.method.equals("POST") && r.path.endsWith("v1/homeworks")));
    }

    @Test
    public void shortQueryDoesNotSearchAndNoResultShowsNoData() {
        AddHomeWorkActivity add = openAdd(signIn());
        SearchView search = openSearch(add);
        // The query fr with a trailing space must not search. After 600 ms a three-letter query
        // runs, and every recorded search request must be for zzz, which shows the short one never
        // went out.
        search.setQuery("fr ", false);
        idleFor(600);
        search.setQuery("zzz", false);
        waitFor("the search", () -> add.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertTrue(server.requests.stream().filter(r -> r.path.endsWith("v1/searches"))
                .allMatch(r -> r.query.contains("search=zzz")));
    }

    @Test
    public void detailShowsTheThreeTabsAndOpensFilesAndSubmissions() {
        HomeworkDetailActivity detail = openDetail();
        // The header must show two of three submissions in and one file.
        assertTrue(texts(detail).contains("Submission 2/3"));
        assertTrue(texts(detail).contains("File 1"));
        RecyclerView list = detail.findViewById(R.id.rvHomeWork);
        int[] counts = new int[3];
        // Tabs are visited from 2 down to 0, so the list ends on tab 0, the submissions, whose
        // first row is clicked after the loop. The item counts must come out as 2, 1 and 1.
        for (int tab = 2; tab >= 0; tab--) {
            ((TabLayout) detail.findViewById(R.id.tabHomeWork)).getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            counts[tab] = list.getAdapter().getItemCount();
            // On tab 2, the first file row opens the PDF viewer with the local path in the Other
            // Files extra.
            if (tab == 2) {
                row(list, 0).performClick();
                Intent viewer = shadowOf(detail).getNextStartedActivity();
                assertEquals(PdfViewActivity.class.getName(), viewer.getComponent().getClassName());
                assertTrue(viewer.getStringExtra("Other Files").endsWith("worksheet.pdf"));
            }
        }
        assertEquals(2, counts[0]);
        assertEquals(1, counts[1]);
        assertEquals(1, counts[2]);

        row(list, 0).performClick();
        Intent approve = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(701, approve.getIntExtra("homework_id", 0));
        assertEquals(301, approve.getIntExtra("student_id", 0));
        // Detail loads are counted before RESULT_OK comes back from the review, so the wait can
        // tell that the result triggered a fresh load.
        long loads = server.requests.stream().filter(r -> r.path.endsWith("v1/homeworks/701")).count();
        shadowOf(detail).receiveResult(approve, Activity.RESULT_OK, null);
        waitFor("the details to reload",
                () -> server.requests.stream().filter(r -> r.path.endsWith("v1/homeworks/701")).count() > loads);
    }

    @Test
    public void aReloadedSubmissionWithNoStatusShowsNoIcon() {
        HomeworkDetailActivity detail = openDetail();
        RecyclerView list = detail.findViewById(R.id.rvHomeWork);
        // At first, at least one of the first two submission rows carries a status icon.
        assertTrue(icon(list, 0) != null || icon(list, 1) != null);
        row(list, 0).performClick();
        Intent approve = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Student 302's submission is unaccepted in the stub before the result returns, so after
        // the reload neither row may show an icon.
        server.db.submission(701, 302).accepted = false;
        shadowOf(detail).receiveResult(approve, Activity.RESULT_OK, null);
        waitFor("the rows without an icon", () -> icon(list, 0) == null && icon(list, 1) == null);
    }

    /**
     * Reads the drawable of a bound row's status icon; null means no icon is set.
     */
    private static android.graphics.drawable.Drawable icon(RecyclerView list, int position) {
        return ((ImageView) row(list, position).findViewById(R.id.ivIcon)).getDrawable();
    }

    @Test
    public void askRedoAndAcceptChangeTheSubmission() {
        HomeworkDetailActivity detail = openDetail();
        row(detail.findViewById(R.id.rvHomeWork), 0).performClick();
        Activity approve = next(detail);
        waitForText(approve, "I solved all the questions.");
        // Reject opens a comment dialog. Sending it must mark the submission for redo with that
        // comment and finish the screen with RESULT_OK.
        approve.findViewById(R.id.btnReject).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edComment)).setText("Show your working");
        dialog.findViewById(R.id.sendComment).performClick();
        waitFor("the redo to finish the screen", approve::isFinishing);
        Db.Submission submission = server.db.submission(701, 301);
        assertTrue(submission.redo);
        assertEquals("Show your working", submission.comment);
        assertEquals(Activity.RESULT_OK, shadowOf(approve).getResultCode());

        // Starting the review again with the same intent lets accept be checked on the same
        // submission object, which the stub must update in place for the assertion below to pass.
        Activity again = start(HomeworkApproveActivity.class, approve.getIntent());
        waitForText(again, "Aarav Patel");
        again.findViewById(R.id.btnAccept).performClick();
        waitFor("the accept to finish the screen", again::isFinishing);
        assertTrue(submission.accepted);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());

        // Once the submission is accepted, a third visit hides both the accept and the resubmit
        // cards.
        Activity accepted = start(HomeworkApproveActivity.class, approve.getIntent());
        waitForText(accepted, "Aarav Patel");
        assertEquals(View.GONE, accepted.findViewById(R.id.cdAccept).getVisibility());
        assertEquals(View.GONE, accepted.findViewById(R.id.cdResubmit).getVisibility());
    }

    /**
     * Opens the add screen from the home FAB and waits until the subject spinner has an adapter,
     * the sign that subjects have loaded, which the form checks depend on.
     */
    private AddHomeWorkActivity openAdd(Activity home) {
        home.findViewById(R.id.fabHome).performClick();
        AddHomeWorkActivity add = (AddHomeWorkActivity) next(home);
        waitFor("the subjects", () -> ((Spinner) add.findViewById(R.id.spSubject)).getAdapter() != null);
        return add;
    }

    /** Picks a file of this size through the screen's attach button; returns the picker intent. */
    private static Intent attach(Activity add, String name, long size) throws IOException {
        add.findViewById(R.id.imageViewAdd).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        File file = new File(add.getCacheDir(), name);
        // setLength makes a file of exactly the requested size without writing its content, so
        // even the 20500 KiB file is quick to create.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        // Hands the file back as the picker's result, the way the system picker would.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return pick;
    }

    /**
     * Opening references switches the toolbar to a menu with a search item, polled for below. Its
     * action view is the SearchView that queries are typed into.
     */
    private static SearchView openSearch(AddHomeWorkActivity add) {
        add.findViewById(R.id.imageViewAddRef).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = add.findViewById(R.id.toolbar);
        waitFor("the search menu", () -> bar.getMenu().findItem(R.id.action_search) != null);
        return (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private HomeworkDetailActivity openDetail() {
        // Signing in first stores the token that homeworkFromList sends. Detail then starts with
        // homework 701 of class 11 and waits for its title.
        signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), HomeworkDetailActivity.class)
                .putExtra("dataItem", homeworkFromList(11, 701));
        HomeworkDetailActivity detail = start(HomeworkDetailActivity.class, intent);
        waitForText(detail, "Fractions worksheet");
        return detail;
    }

    /** The homework as v1/homeworks lists it, read the way the feed reads it. */
    private Homework homeworkFromList(int classId, int homeworkId) {
        // Calls the stub's list endpoint with the stored bearer token and parses the matching
        // entry into Homework with Gson, so the extra has the shape of a listed homework.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/v1/homeworks?class_id=" + classId).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + DataManager.Companion.getInstance().getPreference().getString("access_token", ""));
            try (InputStream in = c.getInputStream()) {
                for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("homeworks")) {
                    if (e.getAsJsonObject().get("homework_id").getAsInt() == homeworkId) return new Gson().fromJson(e, Homework.class);
                }
            }
        } catch (IOException e) {
            // An I/O failure, or an id missing from the list, fails the test with an
            // AssertionError.
            throw new AssertionError(e);
        }
        throw new AssertionError("homework " + homeworkId + " not listed");
    }
}
