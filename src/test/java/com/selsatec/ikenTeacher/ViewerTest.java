/*
 * Opens the image, video and PDF viewers straight from intents built the way the app's callers
 * build them, then checks titles, page dots, downloads, player release, orientation and the loaded
 * PDF URL. Image URLs and names travel as single strings joined with "###", and both lists must
 * keep the same order so a page index picks its matching name. Waits use `settle()` or `waitFor`,
 * because loading, downloads and page changes finish on later looper turns. The video tests drive
 * an `ActivityController` by hand so the lifecycle and configuration changes can be stepped
 * through.
 */
package com.selsatec.ikenTeacher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.selsatec.ikenTeacher.widget.resource.ImageViewActivity;
import com.selsatec.ikenTeacher.widget.resource.PdfViewActivity;
import com.selsatec.ikenTeacher.widget.resource.VideoViewActivity;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The image, video and PDF viewers, opened with the intents their callers build. */
public class ViewerTest extends AppTestCase {

    /**
     * The application context, used to build intents and to read strings and drawables.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Advances the main looper's virtual clock by 200 ms so that posted work, such as the pager's
     * page-change callbacks, runs.
     */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The intent FeedFragment.openImages() builds for the feed's images. */
    private Intent feedImages(int position, String... names) {
        StringBuilder urls = new StringBuilder();
        // For the names "sample.jpg" and "thumb.jpg" this builds
        // "<url>files/samples/sample.jpg###<url>files/samples/thumb.jpg"; the separator is added
        // only after the first entry.
        for (String name : names) urls.append(urls.length() == 0 ? "" : "###").append(server.url()).append("files/samples/").append(name);
        return new Intent(context, ImageViewActivity.class).putExtra("Images", urls.toString())
                .putExtra("resourceName", String.join("###", names)).putExtra("imagePosition", position)
                .putExtra("isDownload", true);
    }

    private String title(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString();
    }

    private void assertActiveDot(Activity viewer, int active) {
        ViewGroup dots = viewer.findViewById(R.id.layoutDots);
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each `getDrawable` call returns a new object, so the dot is matched through the
            // shared constant state instead of by identity.
            int res = i == active ? R.drawable.active_dot : R.drawable.nonactive_dot;
            assertSame(context.getDrawable(res).getConstantState(), ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState());
        }
    }

    @Test
    public void imagePagesChangeTheTitleAndTheDots() {
        Activity viewer = start(ImageViewActivity.class, feedImages(0, "sample.jpg", "thumb.jpg"));
        settle();
        assertEquals("sample.jpg", title(viewer));
        assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.layoutDots)).getChildCount());
        assertActiveDot(viewer, 0);
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
        assertEquals("thumb.jpg", title(viewer));
        assertActiveDot(viewer, 1);
    }

    @Test
    public void imageDownloadWritesThePageOnScreen() throws Exception {
        // Opening at position 1 and then moving to page 0 shows that the download uses the page on
        // screen, not the starting position.
        Activity viewer = start(ImageViewActivity.class, feedImages(1, "sample.jpg", "thumb.jpg", "avatar.png"));
        settle();
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(0);
        settle();
        viewer.findViewById(R.id.ivDownload).performClick();
        // The app writes to Documents/<app_name>/Images on external storage.
        File images = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                context.getString(R.string.app_name) + "/Images");
        waitFor("the toast", () -> context.getString(R.string.image_download).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(images, "sample.jpg").length() > 0);
        // Exactly one file means only the visible page was saved, not the other two.
        assertEquals(1, images.list().length);
    }

    @Test
    public void aFailedImageDownloadSaysSo() {
        // The name "missing.jpg" is not among the stub server's files, so the download fails and
        // the error toast must appear.
        Activity viewer = start(ImageViewActivity.class, feedImages(0, "missing.jpg"));
        settle();
        viewer.findViewById(R.id.ivDownload).performClick();
        waitFor("the toast", () -> context.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closingTheVideoReleasesThePlayer() {
        Intent intent = new Intent(context, VideoViewActivity.class).putExtra("Video", server.url() + "files/samples/sample.mp4");
        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        VideoViewActivity viewer = controller.get();
        ExoPlayer player = (ExoPlayer) ((PlayerView) viewer.findViewById(R.id.exoPlayerVideoView)).getPlayer();
        // The playback thread is captured before closing, because it must still be reachable after
        // the activity is destroyed.
        Thread playback = player.getPlaybackLooper().getThread();
        viewer.findViewById(R.id.ivClose).performClick();
        assertTrue(viewer.isFinishing());
        // Close only finishes the activity; the controller then runs pause, stop and destroy,
        // which are the callbacks that can free the player.
        controller.pause().stop().destroy();
        waitFor("the playback thread to end", () -> !playback.isAlive());
    }

    @Test
    public void videoFullscreenSwitchesTheOrientation() {
        Intent intent = new Intent(context, VideoViewActivity.class)
                .putExtra("Video", server.url() + "files/samples/sample.mp4").putExtra("resourceName", "Adding fractions video");
        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        VideoViewActivity viewer = controller.get();
        assertEquals("Adding fractions video", title(viewer));
        View fullScreen = viewer.findViewById(R.id.ivFullScreen);
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        // Robolectric does not rotate when an orientation is requested, so the landscape qualifier
        // and a configuration change simulate the rotation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(viewer.getResources().getConfiguration()));
        // In landscape the close button must be hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.ivClose).getVisibility());
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
    }

    @Test
    public void pdfViewerLoadsTheEncodedUrlAndShimmersUntilThePageFinishes() {
        String url = server.url() + "files/samples/notes.pdf";
        Activity viewer = start(PdfViewActivity.class, new Intent(context, PdfViewActivity.class)
                .putExtra("Other Files", url).putExtra("resourceName", "Fractions notes"));
        WebView web = viewer.findViewById(R.id.webview_pdf);
        // The PDF URL is escaped with `Uri.encode` so it fits as the `url` query parameter of the
        // viewer page.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url), shadowOf(web).getLastLoadedUrl());
        assertEquals("Fractions notes", ((TextView) viewer.findViewById(R.id.tv_pdf_title)).getText().toString());
        View shimmer = viewer.findViewById(R.id.shimmerViewContainer);
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        // The `WebView` loads nothing under Robolectric, so its client callbacks are called by
        // hand, and the shimmer must hide after `onPageFinished`.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, shimmer.getVisibility());
    }
}
