/*
 * Drives the Control activity under Robolectric and checks the car commands, GPS safe mode, the
 * SMS and photo counters and the account-expiry notice through its views, dialogs, stored values
 * and the sounds it plays. Each test starts from setUp, which logs in somchai and grants the
 * phone-state permission. Each test then opens the screen through open(), which waits for a new
 * gpsStatusconnect debug log entry so that assertions run only after the screen's resume work has
 * answered. The small readers below join three TextViews into one counter string such as "019", so
 * counters are compared as text.
 */
package com.obrinia.gtrack;

import static com.obrinia.gtrack.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.TextView;

import com.obrinia.gtrack.onetracklocation.ManageData;

import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The car's commands, GPS safe mode, the counters and the expiry notice. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * Players returned by sounds() for the four command sounds; played() searches them after a
     * command.
     */
    private List<ShadowMediaPlayer> players;

    @Before
    public void setUp() throws Exception {
        stub("reset");
        stub("pay?user=somchai");
        // Tests that switch to malee call loggedIn and stub again, so somchai is only the default
        // account for each test.
        loggedIn("somchai", "101", "5001");
        grant(Manifest.permission.READ_PHONE_STATE);
        players = sounds(R.raw.door_lock, R.raw.door_unlock, R.raw.engine_freeze, R.raw.engine_unfreeze);
    }

    /** Control once its resume's requests are answered; the GPS state, which Control logs, comes last. */
    private Control open() throws Exception {
        // Takes the count of GPS answers before the activity is built, so the wait needs one more
        // than before. A plain non-zero check would pass at once on the second open() in
        // theGpsButtonTogglesSafeModeAndResumeReadsIt, because the first open() already logged an
        // answer.
        long answered = gpsAnswers();
        Control control = Robolectric.buildActivity(Control.class).setup().get();
        await(() -> gpsAnswers() > answered);
        return control;
    }

    private static long gpsAnswers() {
        // Counts the "debug" log entries whose message starts with gpsStatusconnect; open()
        // compares this count before and after building the activity.
        return ShadowLog.getLogsForTag("debug").stream().filter(log -> log.msg.startsWith("gpsStatusconnect")).count();
    }

    private static String digits(Control c, int a, int b, int d) {
        // The leading "" turns the expression into string concatenation of the three
        // CharSequences, so the digit texts 0, 1 and 9 become "019".
        return "" + ((TextView) c.findViewById(a)).getText() + ((TextView) c.findViewById(b)).getText() + ((TextView) c.findViewById(d)).getText();
    }

    private static String sms(Control c) {
        // The SMS counter reads its digits from three, two and one in that order, so the hundreds
        // digit sits in R.id.three.
        return digits(c, R.id.three, R.id.two, R.id.one);
    }

    private static String photos(Control c) {
        // The photo counter reads text_one, text_two and text_three in rising order, the reverse
        // of the SMS views.
        return digits(c, R.id.text_one, R.id.text_two, R.id.text_three);
    }

    private static int gpsBackground(Control c) {
        // Reads the resource id that the GPS button's background was created from, so it can be
        // compared with R.drawable.gps_on or gps_off.
        return shadowOf(c.findViewById(R.id.gps_status_img).getBackground()).getCreatedFromResId();
    }

    private static void confirm(Control c, int button) {
        c.findViewById(button).performClick();
        // The key buttons are followed by a dialog, and the command is sent by pressing that
        // latest dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static int image(Control c, int id) {
        return drawable(c.findViewById(id));
    }

    @Test
    public void lockUnlockFreezeAndUnfreezeChangeTheImagesAndCountersAndPlayTheirSounds() throws Exception {
        Control c = open();
        c.findViewById(R.id.control_unlock_button).performClick();
        // The image changes only after the command's answer comes back, so the test waits rather
        // than asserting right after the click.
        await(() -> image(c, R.id.control_lock_image) == R.drawable.bt_unlock);
        assertTrue(played(players, R.raw.door_unlock));
        assertEquals("019", sms(c));

        c.findViewById(R.id.control_lock_button).performClick();
        await(() -> image(c, R.id.control_lock_image) == R.drawable.bt_lock);
        assertTrue(played(players, R.raw.door_lock));

        confirm(c, R.id.control_unkey_button);
        await(() -> image(c, R.id.control_key_image) == R.drawable.bt_key2);
        assertTrue(played(players, R.raw.engine_freeze));
        // The freeze state is stored under "freeze" as "1".
        // resumeShowsTheCountersAndTheSavedKeyState sets the same value and reads it back on
        // resume.
        assertEquals("1", ManageData.retrievePre(app(), "freeze"));

        confirm(c, R.id.control_key_button);
        await(() -> image(c, R.id.control_key_image) == R.drawable.bt_key1);
        assertTrue(played(players, R.raw.engine_unfreeze));
        assertEquals("0", ManageData.retrievePre(app(), "freeze"));
        // Four commands take the SMS counter from 019 after the first to 016 after the fourth, one
        // per command.
        assertEquals("016", sms(c));
    }

    @Test
    public void theTrunkAndAPhotoAreConfirmedAndCounted() throws Exception {
        Control c = open();
        c.findViewById(R.id.open_back).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The trunk question's text is the qtrunk string resource.
        assertEquals(c.getString(R.string.qtrunk), shadowOf(question).getMessage());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Open Complete", awaitDialog(question));

        AlertDialog opened = ShadowAlertDialog.getLatestAlertDialog();
        c.findViewById(R.id.take_photo).performClick();
        assertEquals("Capture Complete", awaitDialog(opened));
        // One photo makes the photo counter 001. The trunk and photo commands together leave the
        // SMS counter at 018, one lower than after the single unlock in the test above.
        assertEquals("001", photos(c));
        assertEquals("018", sms(c));
    }

    @Test
    public void aCommandTheServerRefusesShowsItsRemark() throws Exception {
        loggedIn("malee", "102", "5003");
        stub("pay?user=malee");
        Control c = open();
        // malee starts at 001, so the lock takes the counter to 000 and the unlock after it is
        // refused with the server's remark.
        assertEquals("001", sms(c));
        c.findViewById(R.id.control_lock_button).performClick();
        await(() -> sms(c).equals("000"));
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        c.findViewById(R.id.control_unlock_button).performClick();
        assertEquals("No SMS left", awaitDialog(previous));
        // The refused unlock leaves the lock image at bt_lock.
        assertEquals(R.drawable.bt_lock, image(c, R.id.control_lock_image));
    }

    @Test
    public void theGpsButtonTogglesSafeModeAndResumeReadsIt() throws Exception {
        Control c = open();
        // Safe mode starts off after a fresh login.
        assertEquals(R.drawable.gps_off, gpsBackground(c));
        c.findViewById(R.id.gps_status_img).performClick();
        assertEquals("GPS safe mode is on", awaitDialog(null));
        assertEquals(R.drawable.gps_on, gpsBackground(c));

        // A second Control opened after the toggle shows gps_on, so the state outlives the first
        // activity and is read again on resume.
        Control resumed = open();
        assertEquals(R.drawable.gps_on, gpsBackground(resumed));
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        resumed.findViewById(R.id.gps_status_img).performClick();
        assertEquals("GPS safe mode is off", awaitDialog(previous));
        assertEquals(R.drawable.gps_off, gpsBackground(resumed));
    }

    @Test
    public void resumeShowsTheCountersAndTheSavedKeyState() throws Exception {
        // Sends command 008 for mid 5001 straight to the server before the screen opens. After
        // that single call, resume shows an SMS count of 019 and a photo count of 001.
        new URL("http://tracker.example:8080/itrack/GetCommand?mid=5001&commid=008&uuid=x").openStream().close();
        // Storing freeze as "1" before opening gives the key image bt_key2, the same image that a
        // confirmed freeze sets.
        ManageData.savePre(app(), "freeze", "1");
        Control c = open();
        assertEquals("019", sms(c));
        assertEquals("001", photos(c));
        assertEquals(R.drawable.bt_key2, image(c, R.id.control_key_image));
    }

    @Test
    public void anUnpaidAccountIsToldWhenItExpires() throws Exception {
        loggedIn("malee", "102", "5003");
        // No click is made here: the expiry dialog appears from setup alone.
        Robolectric.buildActivity(Control.class).setup();
        String message = awaitDialog(null);
        // The notice is the expdate string, a yyyy-MM-dd date, " , " and the payexp string. The
        // date is not fixed, so only its shape is matched.
        assertTrue(message, message.matches(app().getString(R.string.expdate) + " \\d{4}-\\d\\d-\\d\\d , " + app().getString(R.string.payexp)));
    }
}
