/*
 * Exercises the chat tab, chat requests, one conversation, SyncService and push handling against
 * the stub server and the app's Room database. Tests sign in and open the chat tab through
 * chatTab, which also stores the home activity that openChat later starts the conversation from.
 * Checks read the stub's recorded requests and its db lists, query the app database through
 * queryDb, and inspect shadow notifications and toasts. Some tests write rows straight into the
 * database to set up cache states before the screens read them.
 */
package com.selsatec.ikenTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.selsatec.ikenTeacher.data.datamanager.DataManager;
import com.selsatec.ikenTeacher.notification.FirebaseService;
import com.selsatec.ikenTeacher.service.SyncService;
import com.selsatec.ikenTeacher.ui.chat.ChatActivity;
import com.selsatec.ikenTeacher.ui.chat.ChatFragment;
import com.selsatec.ikenTeacher.ui.home.HomeActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import stubserver.Db;

/** Chat tab, requests, a conversation, SyncService and push messages. */
public class ChatTest extends AppTestCase {
    /**
     * Set by chatTab and needed by openChat, so chatTab must run first.
     */
    private Activity home;
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void chatTabShowsContactsConversationsAndRequestsAndATapOpensTheChat() {
        ChatFragment tab = chatTab();
        waitForText(home, "Aarav Patel");
        assertTrue(texts(home).containsAll(List.of("Suresh Patel", "(father)", "Kavita Patel", "(mother)")));
        // Two rows for class 11 in child_teacher_list show the fetched conversations were stored.
        waitFor("the stored conversations", () -> "2".equals(queryDb("SELECT count(*) FROM child_teacher_list WHERE class_id = 11")));
        // Tab 1 lists conversations and tab 2 chat requests, as the later tests use them.
        selectTab(tab, 1);
        waitForText(home, "Aarav will be late on Monday.");
        selectTab(tab, 2);
        waitForText(home, "Kabir Singh");
        selectTab(tab, 0);
        ChatActivity chat = openChat(tab, "Aarav Patel");
        assertTrue(texts(chat).contains("Aarav Patel"));
    }

    @Test
    public void answeringRequestsChangesThemOnTheStubAndReloadsTheLists() {
        ChatFragment tab = chatTab();
        selectTab(tab, 2);
        waitForText(home, "Kavita Patel");
        // Counts request-list loads so far, so the wait below can spot a reload after the accept.
        long loads = server.requests.stream().filter(r -> r.path.endsWith("v1/chats/requests")).count();
        rowOf(list(tab), "Kavita Patel").findViewById(R.id.btnAccept).performClick();
        // Request 51 is the one on Kavita's row and 52 the one on Kabir's, going by the rows
        // tapped.
        waitFor("the accepted request", () -> "accepted".equals(request(51).request_status));
        waitFor("the toast", () -> "Chat request accepted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the reload", () -> server.requests.stream().filter(r -> r.path.endsWith("v1/chats/requests")).count() > loads);
        // The reject row is looked up only after the reload, since the list has been rebuilt.
        waitForText(home, "Kabir Singh");
        rowOf(list(tab), "Kabir Singh").findViewById(R.id.btnReject).performClick();
        waitFor("the rejected request", () -> "rejected".equals(request(52).request_status));
    }

    @Test
    public void leavingRightAfterPickingATabClosesTheChatTab() {
        ChatFragment tab = chatTab();
        ((TabLayout) tab.requireView().findViewById(R.id.tabLayoutChat)).getTabAt(1).select();
        // Leaves right after selecting tab 1, without the idle that selectTab adds, so the tab
        // switch has not settled.
        openTab(home, R.id.action_learn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A null view means the fragment's view was destroyed even with the tab switch pending.
        assertNull(tab.getView());
    }

    @Test
    public void aSentMessageGoesOutThroughSyncServiceAndGetsItsServerId() {
        ChatFragment tab = chatTab();
        waitForText(home, "Aarav Patel");
        // Cached: only the teacher's own message; the server holds two new ones from Aarav.
        DataManager.Companion.getInstance().getDatabase().getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO chat_messages (conversion_id, message_id, message, sender_id, receiver_id, is_mine, send_status, created_at)"
                + " VALUES ('101401', 1001, 'Please bring your science notebook tomorrow.', 101, 401, 1, 1, 0)");
        // Stamped with the current time in seconds, the unit the stub's timestamps use here.
        Db.Message newer = new Db.Message();
        newer.message_id = 1005;
        newer.sender_id = 401;
        newer.receiver_id = 101;
        newer.message = "I finished the worksheet.";
        newer.timestamp = System.currentTimeMillis() / 1000;
        server.db.messages.add(newer);
        ChatActivity chat = openChat(tab, "Aarav Patel");
        waitForText(chat, "I finished the worksheet.");
        assertTrue(texts(chat).containsAll(List.of("Please bring your science notebook tomorrow.", "Yes ma'am, I will.")));
        // Seen receipts must reach the stub for both 1002 and 1005, and the local row of 1002.
        waitFor("the seen receipts", () -> message(1002).seen_at != null && message(1005).seen_at != null
                && queryDb("SELECT seen_at FROM chat_messages WHERE message_id = 1002") != null);
        // A download row whose file does not exist; the last wait expects the sync to delete it.
        DataManager.Companion.getInstance().getDatabase().getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO download_table (parent, topic_name, topic_id, type, url, final_name, offline_path, download_id, is_download)"
                + " VALUES (1, 'Notes', '1', 'pdf', 'x', 'notes.pdf', '/gone.pdf', 77, 1)");
        // Drains services started so far, so the next one taken is the one the send starts.
        while (shadowOf(app).getNextStartedService() != null) { }
        ((EditText) chat.findViewById(R.id.msgBox)).setText("See you at the meeting");
        chat.findViewById(R.id.send).performClick();
        RecyclerView messages = chat.findViewById(R.id.recyclerChat);
        // A message not yet sent keeps the local id -1 and shows the not-sent icon.
        waitFor("the unsent message", () -> "-1".equals(queryDb("SELECT message_id FROM chat_messages WHERE message = 'See you at the meeting'"))
                && shown(messages, "See you at the meeting", R.id.notSend));
        android.content.Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        // Robolectric records started services rather than running them, so SyncService is built
        // and started here by hand.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        waitFor("the sent message", () -> server.db.messages.stream().anyMatch(m -> "See you at the meeting".equals(m.message)
                && m.sender_id == 101 && m.receiver_id == 401));
        // Taken as the last stub message, where the stub appended the one just sent.
        Db.Message sent = server.db.messages.get(server.db.messages.size() - 1);
        // The send is done once the local row carries the stub's id and its row shows the sent
        // icon.
        waitFor("its server id", () -> String.valueOf(sent.message_id).equals(
                queryDb("SELECT message_id FROM chat_messages WHERE message = 'See you at the meeting'"))
                && shown(messages, "See you at the meeting", R.id.sentOrNot));
        waitFor("the stale download row gone", () -> "0".equals(queryDb("SELECT count(*) FROM download_table")));
    }

    @Test
    public void pushesWhileTheChatIsClosedAreStoredAndNotified() {
        signIn();
        // No chat screen is open, so the chat pushes here are notified.
        FirebaseService fcm = Robolectric.buildService(FirebaseService.class).create().get();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // A chat push from sender 503, who has no stored conversation yet.
        fcm.onMessageReceived(chatPush("2001", "503", "Lakshmi Nair", "Can we meet on Friday?"));
        // Conversation ids join teacher 101 and sender 503 into 101503.
        waitFor("the new conversation and its message", () -> "11".equals(queryDb("SELECT class_id FROM child_teacher_list WHERE conversation_id = '101503'"))
                && "101503".equals(queryDb("SELECT conversion_id FROM chat_messages WHERE message_id = 2001 AND message = 'Can we meet on Friday?'"))
                && notifications.size() == 1);
        assertOpens(notifications, "Lakshmi Nair", ChatActivity.class);
        fcm.onMessageReceived(chatPush("2002", "503", "Lakshmi Nair", "After school?"));
        waitFor("the message in the stored conversation", () -> "101503".equals(queryDb("SELECT conversion_id FROM chat_messages WHERE message_id = 2002"))
                && notifications.size() == 2);
        // A push without key "chat" is a plain one and opens HomeActivity.
        fcm.onMessageReceived(push("title", "Staff meeting", "body", "At 3 PM in the library."));
        waitFor("the plain notification", () -> notifications.size() == 3);
        assertOpens(notifications, "Staff meeting", HomeActivity.class);
    }

    @Test
    public void aPushForTheOpenChatPostsNoNotification() {
        ChatFragment tab = chatTab();
        waitForText(home, "Aarav Patel");
        ChatActivity chat = openChat(tab, "Aarav Patel");
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // With Aarav's chat open, his push shows in the chat instead of as a notification.
        Robolectric.buildService(FirebaseService.class).create().get()
                .onMessageReceived(chatPush("2003", "401", "Aarav Patel", "Thank you ma'am"));
        waitForText(chat, "Thank you ma'am");
        assertEquals(0, notifications.size());
    }

    private ChatFragment chatTab() {
        home = signIn();
        return (ChatFragment) openTab(home, R.id.action_chat);
    }

    private static RecyclerView list(ChatFragment tab) {
        return tab.requireView().findViewById(R.id.rvChat);
    }

    private static void selectTab(ChatFragment tab, int position) {
        ((TabLayout) tab.requireView().findViewById(R.id.tabLayoutChat)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps a student of the contacts tab and starts the chat it opens once its row is stored. */
    private ChatActivity openChat(ChatFragment tab, String name) {
        rowOf(list(tab), name).findViewById(R.id.linearText).performClick();
        // The tap stores the conversation before starting the chat, so the row's presence comes
        // first.
        waitFor("the stored conversation", () -> queryDb("SELECT user_two FROM child_teacher_list WHERE user_name = '" + name + "'") != null);
        // A short idle lets the start of ChatActivity reach the shadow before next looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return (ChatActivity) next(home);
    }

    /** The row of a list (or nested list) that shows the text. */
    private static View rowOf(View list, String text) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws when no view shows the text; otherwise the loop climbs to the direct child of the
        // nearest RecyclerView, which for a nested list is the row of the inner list.
        View view = found.get(0);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static boolean shown(RecyclerView list, String text, int iconId) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Checks for a match first, since rowOf would throw on none.
        return !found.isEmpty() && rowOf(list, text).findViewById(iconId).getVisibility() == View.VISIBLE;
    }

    private Db.ChatRequest request(int id) {
        // get() throws when the stub has no request with this id.
        return server.db.chatRequests.stream().filter(r -> r.chat_request_id == id).findFirst().get();
    }

    private Db.Message message(int id) {
        return server.db.messages.stream().filter(m -> m.message_id == id).findFirst().get();
    }

    private static RemoteMessage chatPush(String messageId, String sender, String title, String text) {
        // Timestamp is in seconds; receiver 101 is the signed-in teacher, going by the
        // conversation ids.
        return push("key", "chat", "title", title, "message_id", messageId, "message", text, "sender_id", sender,
                "receiver_id", "101", "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "is_mine", "false");
    }

    private static RemoteMessage push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments alternate key and value; an odd count throws on the last index.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    private static void assertOpens(ShadowNotificationManager posted, String title, Class<? extends Activity> screen) {
        Notification notification = posted.getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // Checks the screen a tap would open, through the intent saved in the notification's
        // PendingIntent.
        assertEquals(screen.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
