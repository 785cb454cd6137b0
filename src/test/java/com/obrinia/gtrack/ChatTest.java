/*
 * Drives ChatActivity under Robolectric: loading the history, the save.txt file in the app's files
 * folder, orders sent from buttons and from the command list, the panels, links, call and photo
 * preview. Tests seed the history either by writing save.txt directly or by asking the car
 * endpoint to take a photo. Replies come back on worker threads, so tests wait on chat.messages or
 * on the adapter. Each test starts with a reset stub request, a stored login with mid 5001, and
 * phone-state permission.
 */
package com.obrinia.gtrack;

import static com.obrinia.gtrack.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.obrinia.gtrack.chatbubble.Message;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The chat with the car, its panels, links, call and photos. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The photo message's URL carries mid 5001, the mid loggedIn stores in setUp.
     */
    private static final String PHOTO = "http://tracker.example:8080/itrack/Photo?mid=5001&no=1";

    @Before
    public void setUp() throws Exception {
        stub("reset");
        loggedIn("somchai", "101", "5001");
        grant(Manifest.permission.READ_PHONE_STATE);
    }

    /** The chat once its history (GetOrder order 0) is shown. */
    private static ChatActivity openChat() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The adapter is set only after the history request returns, so its presence marks the
        // load as done.
        await(() -> chat.list.getAdapter() != null);
        return chat;
    }

    /** The car takes a photo, which it queues as a type 1 chat message. */
    private static void takePhoto() throws Exception {
        // Command 008 for mid 5001 queues the photo message whose text is PHOTO; the stream is
        // opened and closed only for that effect.
        new URL("http://tracker.example:8080/itrack/GetCommand?mid=5001&commid=008&uuid=x").openStream().close();
    }

    private static JSONArray saved() throws Exception {
        // save.txt holds one JSON array of message objects, oldest first.
        return new JSONArray(new String(Files.readAllBytes(new File(app().getFilesDir(), "save.txt").toPath())));
    }

    private static Message last(ChatActivity chat) {
        return chat.messages.get(chat.messages.size() - 1);
    }

    @Test
    public void theHistoryIsSavedAndShownAsBubblesUnderADateRow() throws Exception {
        takePhoto();
        ChatActivity chat = openChat();
        // Two rows: the date status row and then the photo message.
        assertEquals(2, chat.messages.size());
        assertTrue(chat.messages.get(0).isStatusMessage());
        assertEquals(PHOTO, chat.messages.get(1).getMessage());
        // The photo row's bubble shows the image view and hides the text view.
        View bubble = chat.adapter.getView(1, null, chat.list);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.imageView_msg).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.message_text).getVisibility());
        // The history received from the server is also written to save.txt.
        assertEquals(PHOTO, saved().getJSONObject(0).getString("message"));
    }

    /**
     * One save.txt entry with every key the chat reads; fromServer "1" marks a car message, and in
     * these tests type "1" carries a photo URL and type "2" a link with its url.
     */
    private static JSONObject line(String fromServer, String type, String message, String url) throws Exception {
        return new JSONObject().put("from", "car").put("time", "10:00").put("date", "2026-12-01")
                .put("message", message).put("fromserver", fromServer).put("type", type).put("url", url);
    }

    private static void save(JSONArray history) throws Exception {
        try (FileWriter writer = new FileWriter(new File(app().getFilesDir(), "save.txt"))) {
            writer.write(history.toString());
        }
    }

    @Test
    public void eachBubbleOpensItsOwnPhotoOrLink() throws Exception {
        save(new JSONArray().put(line("1", "1", PHOTO, "")).put(line("1", "2", "Pay here", "http://www.vendor-portal.example:8080/pay")));
        ChatActivity chat = openChat();
        // The link row's view is built after the photo row's, yet clicking the photo opens only
        // the preview and starts no link.
        View photo = chat.adapter.getView(1, null, chat.list);
        chat.adapter.getView(2, null, chat.list);
        photo.findViewById(R.id.imageView_msg).performClick();
        assertEquals(PreviewImage_Chat.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertNull("the link row's link", shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void anOrderBeforeTheHistoryLoadsKeepsTheSavedHistory() throws Exception {
        save(new JSONArray().put(line("1", "0", "Engine stopped.", "")));
        // The permission is denied only while the activity is set up, so the order below is
        // pressed before any history has loaded.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        grant(Manifest.permission.READ_PHONE_STATE);
        chat.findViewById(R.id.cbutton1).performClick();
        // The earlier entry stays first and the new order is appended after it.
        JSONArray saved = saved();
        assertEquals(2, saved.length());
        assertEquals("Engine stopped.", saved.getJSONObject(0).getString("message"));
        assertEquals("Where are you?", saved.getJSONObject(1).getString("message"));
    }

    @Test
    public void saveTxtKeepsTheLast100MessagesBeforeTheNewOnes() throws Exception {
        JSONArray old = new JSONArray();
        // 120 old entries; once the photo arrives only the last 100 (old 20 to old 119) are kept
        // ahead of it, 101 in all, so the photo sits at index 100.
        for (int i = 0; i < 120; i++) {
            old.put(new JSONObject().put("from", "me").put("time", "10:00").put("date", "2026-12-01")
                    .put("message", "old " + i).put("fromserver", "0").put("type", "0").put("url", ""));
        }
        save(old);
        takePhoto();
        openChat();
        JSONArray saved = saved();
        assertEquals(101, saved.length());
        assertEquals("old 20", saved.getJSONObject(0).getString("message"));
        assertEquals(PHOTO, saved.getJSONObject(100).getString("message"));
    }

    @Test
    public void anOrderSavesTheUsersLineAndShowsTheReplyAndStopAsksFirst() throws Exception {
        ChatActivity chat = openChat();
        chat.findViewById(R.id.cbutton1).performClick();
        // Three rows: the date row, the user's order and the car's reply.
        await(() -> chat.messages.size() == 3);
        assertEquals("Where are you?", chat.messages.get(1).getMessage());
        assertEquals("me", chat.messages.get(1).getSender());
        assertEquals("I am at Lumphini, Pathum Wan, Bangkok, near Lumphini Park.", last(chat).getMessage());
        // The user's own line is saved; it is at index 0 because the history started empty.
        assertEquals("Where are you?", saved().getJSONObject(0).getString("message"));

        // Stop first asks with the qstop text; nothing is sent until the positive button is
        // pressed.
        chat.findViewById(R.id.cbutton8).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.qstop), shadowOf(question).getMessage());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Five rows: the earlier three plus the stop order and its reply.
        await(() -> chat.messages.size() == 5);
        assertEquals("Engine stopped.", last(chat).getMessage());
    }

    @Test
    public void theCommandListSendsItsOrderAndALinkReplyOpensItsLink() throws Exception {
        ChatActivity chat = openChat();
        ((RadioGroup) chat.findViewById(R.id.chat_command_list)).getChildAt(9).performClick();
        await(() -> chat.messages.size() == 3);
        assertEquals("Check expire date.", chat.messages.get(1).getMessage());
        assertEquals("2", last(chat).getType());

        // Clicking a link message's text starts VIEW with that message's url.
        chat.adapter.getView(2, null, chat.list).findViewById(R.id.message_text).performClick();
        Intent link = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(last(chat).getUrl(), link.getDataString());
    }

    @Test
    public void thePushCheckBoxIsSavedAndSentToTheServer() throws Exception {
        ChatActivity chat = openChat();
        // The checkbox shows a sending dialog until the server answers, and the choice is then
        // stored as receivePush in the "user" preferences.
        chat.findViewById(R.id.chat_push_setting).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        await(() -> !sending.isShowing());
        assertTrue(app().getSharedPreferences("user", 0).getBoolean("receivePush", false));

        // A new chat screen restores the checkbox from that preference.
        ChatActivity again = openChat();
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.chat_push_setting)).isChecked());
    }

    @Test
    public void theServiceLinksOpenCallMobileInTheChatWebView() throws Exception {
        ChatActivity chat = openChat();
        // Button i opens ChatWebView on CallMobile with eventid i+1, from history (1) to manual
        // (5), along with the user id, push token and mid.
        int[] links = {R.id.history_button, R.id.group_button, R.id.setting_button, R.id.service_button, R.id.manual_button};
        for (int i = 0; i < links.length; i++) {
            chat.findViewById(links[i]).performClick();
            ChatWebView web = Robolectric.buildActivity(ChatWebView.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            assertEquals("http://chat.example:8080/gtracks/CallMobile?userid=101&tokenid=" + MainActivity.regId
                    + "&mid=5001&eventid=" + (i + 1), shadowOf(web.myWebView1).getLastLoadedUrl());
        }
    }

    @Test
    public void thePanelsShowOneAtATime() throws Exception {
        ChatActivity chat = openChat();
        View commands = chat.findViewById(R.id.command_grid_layout);
        View links = chat.findViewById(R.id.paygrid_layout);
        View pay = chat.findViewById(R.id.webView1);
        // Opening one panel hides the other; pay_command toggles the pay web view.
        chat.findViewById(R.id.chat_button).performClick();
        assertEquals(View.VISIBLE, commands.getVisibility());
        chat.findViewById(R.id.link_button).performClick();
        assertEquals(View.VISIBLE, links.getVisibility());
        assertEquals(View.GONE, commands.getVisibility());
        chat.findViewById(R.id.pay_command).performClick();
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals(View.GONE, links.getVisibility());
        chat.findViewById(R.id.pay_command).performClick();
        assertEquals(View.GONE, pay.getVisibility());
        // Hiding the pay panel also loads about:blank into it.
        assertEquals("about:blank", shadowOf((android.webkit.WebView) pay).getLastLoadedUrl());

        chat.findViewById(R.id.chat_button).performClick();
        // Sending a command from the grid closes the command panel.
        chat.findViewById(R.id.cbutton2).performClick();
        assertEquals(View.GONE, commands.getVisibility());
    }

    @Test
    public void backHidesTheCommandListFirst() throws Exception {
        ChatActivity chat = openChat();
        // Back is handled (returns true) and hides the command list view instead of leaving the
        // screen.
        assertTrue(chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.chat_command_list_view).getVisibility());
    }

    @Test
    public void theCallButtonCallsTheServiceNumber() throws Exception {
        ChatActivity chat = openChat();
        chat.findViewById(R.id.call_button).performClick();
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:020000000", call.getDataString());
    }

    @Test
    public void aPhotoBubbleOpensItsPreviewWhoseSaveQueuesADownload() throws Exception {
        takePhoto();
        ChatActivity chat = openChat();
        // The preview is started from the photo bubble; its save button queues one DownloadManager
        // request for the photo URL and shows the saveimage text.
        chat.adapter.getView(1, null, chat.list).findViewById(R.id.imageView_msg).performClick();
        PreviewImage_Chat preview = Robolectric.buildActivity(PreviewImage_Chat.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.save_button).performClick();

        DownloadManager downloads = preview.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(PHOTO, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals(preview.getString(R.string.saveimage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
