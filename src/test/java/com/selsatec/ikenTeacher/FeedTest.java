/*
 * Exercises the teacher feed screen against the stub server. Each test signs in, reaches the feed
 * fragment through the home tab, and drives it by calling its result callback directly or clicking
 * its views. It then checks the stub server's recorded requests and stored feeds, the app's local
 * database through SQL queries, or what the screen shows. The helpers build small cache files,
 * feed picker results straight into the fragment and idle the main looper so posted work runs
 * before assertions. Tests that need the first load to see changed server data change it before
 * signIn.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.tabs.TabLayout;
import com.selsatec.ikenTeacher.ui.feed.FeedFragment;
import com.selsatec.ikenTeacher.ui.feed.adapter.FeedMiniImageAdapter;
import com.selsatec.ikenTeacher.ui.homework.HomeworkDetailActivity;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import stubserver.Db;

/** Feed, post a feed, download an attachment, homework list. */
public class FeedTest extends AppTestCase {

    /**
     * Selecting the home bottom-navigation item yields the feed fragment. The cast holds because
     * that tab hosts FeedFragment, which HomeTest's navigation test also asserts.
     */
    private FeedFragment feed(Activity home) {
        return (FeedFragment) openTab(home, R.id.action_home);
    }

    private static RecyclerView list(FeedFragment fragment) {
        return fragment.requireView().findViewById(R.id.rvFeed);
    }

    /**
     * Writes four bytes into a file in the app cache dir, replacing any earlier file of that name,
     * so the picker result points at a real, readable file.
     */
    private static File file(String name) throws Exception {
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        return file;
    }

    /**
     * Calls onActivityResult directly instead of going through a real picker; the tests pass 3001
     * with image files and 3002 with a video. Idling the main looper afterwards lets work posted
     * while handling the result finish before the caller checks the adapter or the views.
     */
    private static void pick(FeedFragment fragment, int requestCode, File file) {
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the text into the post box and clicks post without waiting, so callers follow it with
     * waitFor on the server or on the screen.
     */
    private static void post(FeedFragment fragment, String text) {
        ((TextView) fragment.requireView().findViewById(R.id.edtText)).setText(text);
        fragment.requireView().findViewById(R.id.btnPost).performClick();
    }

    /**
     * Newest feed in the stub database; it throws on an empty list, and callers only read it
     * inside waitFor after a post.
     */
    private Db.Feed lastFeed() {
        return server.db.feeds.get(server.db.feeds.size() - 1);
    }

    @Test
    public void feedFromTheServerShowsAndIsStored() {
        // Seeds a feed before signing in so that the first feed load returns it; the timestamp is
        // in seconds, not milliseconds.
        Db.Feed posted = new Db.Feed();
        posted.feed_id = 9001;
        posted.type = "teacher";
        posted.class_id = 11;
        posted.teacher_id = 1;
        posted.title = "Anita Sharma";
        posted.sub_title = "Class 6 A";
        posted.description = "Bring your atlas tomorrow";
        posted.timestamp = System.currentTimeMillis() / 1000;
        server.db.feeds.add(posted);
        Activity home = signIn();
        waitForText(home, "Bring your atlas tomorrow");
        // The description must land in the local feeds table as well as on screen.
        assertEquals("Bring your atlas tomorrow", queryDb("SELECT description FROM feeds WHERE feed_id = '9001'"));
        // The first load must be a full one, so no broadcasts/teacher request may carry
        // last_synced_at yet.
        assertTrue(server.requests.stream().noneMatch(r -> r.path.endsWith("broadcasts/teacher") && r.query.contains("last_synced_at")));
        // Leaving the feed tab and coming back triggers a reload, which must now be incremental
        // and send last_synced_at.
        openTab(home, R.id.action_chat);
        feed(home);
        waitFor("a second load with last_synced_at",
                () -> server.requests.stream().anyMatch(r -> r.path.endsWith("broadcasts/teacher") && r.query.contains("last_synced_at")));
    }

    @Test
    public void homeworkListOpensTheDetail() {
        Activity home = signIn();
        FeedFragment fragment = feed(home);
        ((TabLayout) fragment.requireView().findViewById(R.id.tabLayoutFeed)).getTabAt(2).select();
        // Tab index 2 holds the homework list; 350 ms of looper time lets the tab switch settle
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        waitForText(home, "Fractions worksheet");
        // The click goes to the panel inside the first row, not to the row itself. The detail
        // screen must then receive the Homework as a serializable dataItem extra.
        list(fragment).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.panelClick).performClick();
        Activity detail = next(home);
        assertTrue(detail instanceof HomeworkDetailActivity);
        assertTrue(detail.getIntent().getSerializableExtra("dataItem") instanceof com.selsatec.ikenTeacher.model.Homework);
    }

    @Test
    public void postingTextWithTwoImagesCreatesOneFeed() throws Exception {
        Activity home = signIn();
        FeedFragment fragment = feed(home);
        pick(fragment, 3001, file("one.jpg"));
        pick(fragment, 3001, file("two.jpg"));
        // The count is taken after both image picks, so the wait below looks for exactly one new
        // feed.
        int before = server.db.feeds.size();
        post(fragment, "Field trip photos");
        // One added feed holding both files shows that the text and the two images went out as a
        // single post.
        waitFor("the uploaded files", () -> server.db.feeds.size() == before + 1 && lastFeed().files.size() == 2);
        assertEquals("Field trip photos", lastFeed().description);
        waitForText(home, "Field trip photos");
    }

    @Test
    public void removingImagesAfterAnEleventhKeepsTheLastOneAndTheAddTile() throws Exception {
        FeedFragment fragment = feed(signIn());
        for (int i = 0; i < 11; i++) pick(fragment, 3001, file("photo" + i + ".jpg"));
        RecyclerView images = fragment.requireView().findViewById(R.id.rvImages);
        FeedMiniImageAdapter adapter = (FeedMiniImageAdapter) images.getAdapter();
        // With eleven picks the adapter reports exactly 11 items. After ten removals it reports 2:
        // the one remaining image plus the add tile named in the test.
        assertEquals(11, adapter.getItemCount());
        for (int i = 0; i < 10; i++) {
            // Position 0 is closed each time, so each click removes whatever image is first; ten
            // clicks leave one of the eleven.
            row(images, 0).findViewById(R.id.ivClose).performClick();
        }
        assertEquals(1, adapter.getImages().size());
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void postingAVideoGoesThroughTheCompressor() throws Exception {
        Activity home = signIn();
        FeedFragment fragment = feed(home);
        // The video pick uses request code 3002. The name shown must carry the compressed_ prefix,
        // which shows the file went through compression before display.
        pick(fragment, 3002, file("clip.mp4"));
        waitFor("the compressed video", () -> fragment.requireView().findViewById(R.id.layVideo).getVisibility() == View.VISIBLE);
        assertEquals("compressed_clip.mp4", ((TextView) fragment.requireView().findViewById(R.id.tvVideoName)).getText().toString());
        ((TextView) fragment.requireView().findViewById(R.id.edtTextVideo)).setText("Our experiment");
        fragment.requireView().findViewById(R.id.btnPostVideo).performClick();
        // The video post must reach the server as one feed with one file and the typed
        // description.
        waitFor("the uploaded video", () -> "Our experiment".equals(lastFeed().description) && lastFeed().files.size() == 1);
    }

    @Test
    public void failedUploadShowsTheMessage() throws Exception {
        Activity home = signIn();
        FeedFragment fragment = feed(home);
        File image = file("gone.jpg");
        pick(fragment, 3001, image);
        // Deleting the picked file after it was queued makes the upload unable to read it, and the
        // screen must then show the generic error string.
        image.delete();
        post(fragment, "Lost picture");
        waitForText(home, home.getString(R.string.something_went_wrong));
    }

    @Test
    public void downloadCompletesAndShowsCompleted() {
        Activity home = signIn();
        feed(home);
        // The stub data must give at least one feed row a download button before it can be
        // clicked.
        waitFor("a feed file row", () -> home.findViewById(R.id.ivDownload) != null);
        home.findViewById(R.id.ivDownload).performClick();
        // Clicking download must both record a row in download_table and send a log request to the
        // stub server.
        waitFor("the download row", () -> queryDb("SELECT download_id FROM download_table") != null);
        waitFor("the download log", () -> server.requests.stream().anyMatch(r -> r.path.equals("/log/development/logs")));
        long id = Long.parseLong(queryDb("SELECT download_id FROM download_table"));
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        DownloadManager manager = (DownloadManager) home.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager shadow keeps the enqueued request under the stored id. Its
        // status is set to successful before the completion broadcast, so the app reads a finished
        // download.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        home.getApplicationContext().sendBroadcast(complete);
        // Once completion is handled, is_download becomes 1, the download button is disabled and
        // the progress bar is hidden.
        waitFor("the completed state", () -> "1".equals(queryDb("SELECT is_download FROM download_table")));
        waitFor("the completed icon", () -> !home.findViewById(R.id.ivDownload).isEnabled()
                && home.findViewById(R.id.pbDownload).getVisibility() != View.VISIBLE);
        // Drains any activities already started, so that the next one read is the one opened by
        // the row click.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        ((View) home.findViewById(R.id.ivDownload).getParent().getParent()).performClick();
        // Clicking the row two levels above the download icon must open the file with ACTION_VIEW,
        // as video/mp4, through the app's file provider authority.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertEquals("com.selsatec.ikenTeacher.fileprovider", open.getData().getAuthority());
    }

    @Test
    public void aDownloadFromAnUrlWithoutExtensionIsNamedAfterTheFile() {
        // Before sign-in, the activity.mp4 attachment's URL is rewritten to a path without an
        // extension, so the first load already sees it.
        server.db.feeds.stream().flatMap(f -> f.files.stream()).filter(f -> f.name.equals("activity.mp4"))
                .forEach(f -> f.url = "files/samples/activity");
        Activity home = signIn();
        feed(home);
        waitFor("a feed file row", () -> home.findViewById(R.id.ivDownload) != null);
        home.findViewById(R.id.ivDownload).performClick();
        waitFor("the download row", () -> queryDb("SELECT final_name FROM download_table") != null);
        // With no extension in the URL, the saved name is plain activity and the file path ends in
        // the Other Files folder.
        assertEquals("activity", queryDb("SELECT final_name FROM download_table"));
        assertTrue(queryDb("SELECT offline_path FROM download_table").endsWith("/Other Files/activity"));
    }

    @Test
    public void anAttachmentThatCannotBeReadIsNotAdded() throws Exception {
        Activity home = signIn();
        FeedFragment fragment = feed(home);
        Field single = com.selsatec.ikenTeacher.widget.FileUtil.class.getDeclaredField("fileUtil");
        single.setAccessible(true);
        single.set(null, null);
        Uri uri = Uri.parse("content://com.example.files/unreadable.jpg");
        // Registers a content URI whose stream throws on the first read, so reading the picked
        // attachment fails.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        RecyclerView images = fragment.requireView().findViewById(R.id.rvImages);
        int before = images.getAdapter().getItemCount();
        fragment.onActivityResult(3001, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed read must leave the image adapter's item count where it was before the pick.
        assertEquals(before, images.getAdapter().getItemCount());
    }

    @Test
    public void deniedPermissionDownloadsNothing() {
        // Storage read and write permissions are denied before sign-in. Clicking download must
        // then create no download_table row, even after 500 ms of idling.
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = signIn();
        feed(home);
        waitFor("a feed file row", () -> home.findViewById(R.id.ivDownload) != null);
        home.findViewById(R.id.ivDownload).performClick();
        idleFor(500);
        assertNull(queryDb("SELECT download_id FROM download_table"));
    }
}
