/*
 * Drives the Learn tab of a signed-in home screen against the stub server. One test checks the
 * module grid and the request that loads it. One opens a module and follows its PDF and video rows
 * to the viewer intents they start. One adds a module with no resources and checks the empty view.
 * openModule is the shared path into a module screen. The empty-module test changes the server's
 * data before signIn, so the grid's first load already lists the added module.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.selsatec.ikenTeacher.ui.learn.LearnResourceActivity;
import com.selsatec.ikenTeacher.widget.resource.PdfViewActivity;
import com.selsatec.ikenTeacher.widget.resource.VideoViewActivity;
import java.util.List;
import org.junit.Test;
import stubserver.Db;

/** Learn modules and their resources, from the Learn tab. */
public class LearnTest extends AppTestCase {

    /** Opens the Learn tab and the module at the given grid position. */
    private LearnResourceActivity openModule(Activity home, String name, int position) {
        // openTab's result is a fragment, and requireView gives its root view. Waiting for the
        // module's name ensures the grid has loaded and bound its rows before a view holder is
        // looked up by position.
        View root = openTab(home, R.id.action_learn).requireView();
        waitForText(home, name);
        RecyclerView grid = root.findViewById(R.id.rvLearn);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The
        // position must therefore be a cell already on screen, or the click throws a
        // NullPointerException.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return (LearnResourceActivity) next(home);
    }

    /**
     * Uses Robolectric's drawable shadow to read which drawable resource the row's topic icon was
     * created from. row indexes laid-out children, so it is an on-screen index, not an adapter
     * position.
     */
    private static int icon(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.ivTopic)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void modulesAreListedForTheTeacher() {
        Activity home = signIn();
        openTab(home, R.id.action_learn);
        waitForText(home, "Ancient Civilisations");
        assertTrue(texts(home).containsAll(List.of("Fractions", "Plants Around Us")));
        // Besides the path, this pins the JSON body the app sends, carrying student id 1.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/cms/api/for_sa/v1/parent_modules")
                && r.body.equals("{\"student_id\":1}")));
    }

    @Test
    public void aModulesResourcesOpenTheirViewers() {
        LearnResourceActivity screen = openModule(signIn(), "Fractions", 0);
        waitForText(screen, "Adding fractions video");
        assertTrue(texts(screen).containsAll(List.of("Fractions", "Fractions notes")));
        RecyclerView list = screen.findViewById(R.id.rvData);
        // Row 0 is the PDF resource and row 1 the video, as the icon checks show. The two clicks
        // below rely on that order.
        assertEquals(R.drawable.ic_pdf, icon(list, 0));
        assertEquals(R.drawable.ic_video, icon(list, 1));
        list.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is followed by its
        // own read.
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        // The viewer gets a full URL: the server's base URL joined to the file's relative path.
        assertEquals(server.url() + "files/samples/notes.pdf", pdf.getStringExtra("Other Files"));
        assertEquals("Fractions notes", pdf.getStringExtra("resourceName"));
        list.getChildAt(1).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Adding fractions video", video.getStringExtra("resourceName"));
    }

    @Test
    public void anEmptyModuleShowsTheEmptyView() {
        // Built by hand so that this module alone has no resources on the server.
        Db.Module empty = new Db.Module();
        empty.module_id = 99;
        empty.cms_class_id = 601;
        empty.order = 9;
        empty.module_name = "Coming soon";
        empty.description = "";
        empty.thumbnail = "files/samples/thumb.jpg";
        server.db.modules.add(empty);
        LearnResourceActivity screen = openModule(signIn(), "Coming soon", 2);
        // Waiting for the request for module 99 first means the empty list below answers that
        // request, not the state before it.
        waitFor("the resources request", () -> server.requests.stream()
                .anyMatch(r -> r.path.endsWith("for_sa/v1/module_resources/99")));
        // The progress panel going away marks the end of loading. Only then does an empty adapter
        // mean no resources rather than a load still running.
        waitFor("loading to end", () -> screen.findViewById(R.id.panelProgress).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvData)).getAdapter().getItemCount());
        assertTrue(texts(screen).contains("No data available"));
    }
}
