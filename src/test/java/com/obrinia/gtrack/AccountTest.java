/*
 * Drives the login, register, log-off, push-token and footer flows under Robolectric, with
 * AppRun's HTTP endpoints behind them. Each test starts after a reset stub request, with
 * READ_PHONE_STATE granted. Requests run on real threads, so tests wait with awaitStarted or
 * awaitDialog instead of asserting right after a click. Login state is checked through
 * ManageData's preferences and the "user" SharedPreferences file.
 */
package com.obrinia.gtrack;

import static com.obrinia.gtrack.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.obrinia.gtrack.comutils.MyFirebaseMessagingService;
import com.obrinia.gtrack.onetracklocation.ManageData;
import com.obrinia.gtrack.onetracklocation.MenuTabActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Open the app, log in, register, log off, the push token, the footer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Sends the reset stub request before every test; the device-id test denies the granted
     * permission itself.
     */
    @Before
    public void setUp() throws Exception {
        stub("reset");
        grant(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * With nobody logged in, pressing power-on shows the login form that the helpers below fill
     * in.
     */
    private MainActivity loginForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.login_poweron_button).performClick();
        return main;
    }

    /**
     * Returns as soon as login is pressed; the request finishes on another thread.
     */
    private MainActivity logIn(String user, String password) {
        MainActivity main = loginForm();
        ((EditText) main.findViewById(R.id.login_username_textfield)).setText(user);
        ((EditText) main.findViewById(R.id.login_password_textfield)).setText(password);
        main.findViewById(R.id.login_login_button).performClick();
        return main;
    }

    @Test
    public void opensOnThePowerOnButtonWhenNotLoggedIn() {
        // With no stored user, the screen shows the power-on image, hides the footer and starts
        // nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.bt_power_on, drawable(main.findViewById(R.id.login_poweron_button)));
        assertEquals(View.GONE, main.findViewById(R.id.foot_footer_framelayout).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void opensControlWhenLoggedIn() {
        // loggedIn writes the same preferences a successful login saves, so MainActivity goes
        // straight to Control and finishes itself.
        loggedIn("somchai", "101", "5001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Control.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPaidLoginSavesTheUserAndOpensControlWithThePowerOnSound() throws Exception {
        // Marks this user as paid before logging in, so the login takes the paid path.
        stub("pay?user=somchai");
        // Registers the power_on sound and records every player created from now on, so the later
        // check sees the one Control makes.
        List<ShadowMediaPlayer> players = sounds(R.raw.power_on);
        logIn("somchai", "pass1234");
        // Waits, because the login answer arrives on a worker thread.
        Intent control = awaitStarted();
        assertEquals(Control.class.getName(), control.getComponent().getClassName());
        assertEquals("101", ManageData.retrievePre(app(), "uid"));
        assertEquals("somchai", ManageData.retrievePre(app(), "username"));
        SharedPreferences user = app().getSharedPreferences("user", 0);
        assertEquals("101", user.getString("user_id", null));
        assertEquals("5001", user.getString("mid", null));
        assertEquals("20", user.getString("countSms", null));

        // The sound only plays once Control is actually built from the started intent.
        Robolectric.buildActivity(Control.class, control).setup();
        assertTrue(played(players, R.raw.power_on));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        // awaitDialog(null) accepts the first alert dialog that is not a progress dialog.
        logIn("somchai", "wrong");
        assertEquals("Wrong user name or password", awaitDialog(null));
        // A failed login starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void anUnpaidLoginOpensTheBillingPageAndShowsTheServersMessage() throws Exception {
        // This account's login comes back unpaid: the app opens PostWebView and sets its static
        // plink to the billing page.
        logIn("malee", "malee99");
        Intent billing = awaitStarted();
        assertEquals(PostWebView.class.getName(), billing.getComponent().getClassName());
        assertEquals("https://billing-portal.example/mpay/mpay.aspx?", PostWebView.plink);
        Robolectric.buildActivity(PostWebView.class, billing).setup();
        // The unpaid message is shown by PostWebView, so the dialog is awaited only after that
        // screen is built.
        assertTrue(awaitDialog(null).contains("not been paid"));
        // An unpaid login stores no user id.
        assertEquals("", app().getSharedPreferences("user", 0).getString("user_id", ""));
    }

    @Test
    public void aRequestWithNoServerShowsTheCouldNotConnectDialog() throws Exception {
        // ServiceOperation is driven directly; ac is the activity its dialogs are shown on.
        ServiceOperation service = new ServiceOperation();
        service.ac = loginForm();
        service.url = "http://tracking-api.example:9/itrack/AuthenByIPhone";
        service.beforeExcute("hello1");
        assertEquals("Could not connect to server. please check internet connection", awaitDialog(null));
        // Kept so that the second wait skips this dialog and accepts only a new one.
        AlertDialog noServer = ShadowAlertDialog.getLatestAlertDialog();

        // A loopback socket on a free port (0) with a backlog of 1, which accepts each connection
        // and closes it at once, so the request connects but gets no answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        // The loop ends when closing the socket at the end of the try block makes
                        // accept throw.
                        silent.accept().close();
                    }
                } catch (IOException closed) {
                }
            }).start();
            ServiceOperation dropped = new ServiceOperation();
            dropped.ac = service.ac;
            dropped.url = "http://tracking-api.example:" + silent.getLocalPort() + "/itrack/AuthenByIPhone";
            dropped.beforeExcute("hello1");
            // A refused connection and a silent server end in the same could-not-connect message.
            assertEquals("a server that answers nothing", "Could not connect to server. please check internet connection", awaitDialog(noServer));
        }
    }

    @Test
    public void theDeviceIdNeedsNoPhonePermissionFromAndroid10() {
        // Even with READ_PHONE_STATE denied, getDeviceId returns ANDROID_ID.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String androidId = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId, Data.getDeviceId(app(), loginForm()));
    }

    @Test
    public void registerOpensTheRegisterLinkWithTheEncryptedPhone() throws Exception {
        // The register button opens a VIEW intent whose link ends in param= followed by the
        // encrypted text.
        loginForm().findViewById(R.id.button_regis).performClick();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String link = view.getData().toString();
        String prefix = "http://tracking-api.example:8080/gtracks/RegisterMobile?param=";
        assertTrue(link.startsWith(prefix));

        // The param is Base64-decoded twice, here and again inside doFinal's argument, so the link
        // carries Base64 of Base64 text; MIME decoders are used because Android's Base64.DEFAULT
        // breaks its output into lines.
        byte[] encryptorText = Base64.getMimeDecoder().decode(link.substring(prefix.length()));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Both strings are 16 bytes: an AES-128 key and the 16-byte IV that CBC needs.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"),
                new IvParameterSpec("AES_IV_16_BYTES_".getBytes()));
        String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(encryptorText)), "UTF-8");
        String uuid = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("uuid=" + uuid + "&appkey=APP_KEY_PLACEHOLDER", plain);
    }

    @Test
    public void logOffFromTheFooterClearsTheUserAndReturnsToPowerOn() throws Exception {
        // A countSms value is added so the test can see log-off clear all three keys of the user
        // file.
        loggedIn("somchai", "101", "5001");
        app().getSharedPreferences("user", 0).edit().putString("countSms", "20").commit();
        Control control = Robolectric.buildActivity(Control.class).setup().get();
        // The footer power button goes back to MainActivity, which shows the power-off image while
        // a user is stored.
        control.findViewById(R.id.foot_power_button).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();
        assertEquals(R.drawable.bt_power_off, drawable(main.findViewById(R.id.login_poweron_button)));

        // Pressing power-off clears the stored user and starts MainActivity again, now showing
        // power-on.
        main.findViewById(R.id.login_poweron_button).performClick();
        SharedPreferences user = app().getSharedPreferences("user", 0);
        assertNull(user.getString("user_id", null));
        assertNull(user.getString("mid", null));
        assertNull(user.getString("countSms", null));
        // ManageData's uid reads as empty after log-off, not null.
        assertEquals("", ManageData.retrievePre(app(), "uid"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(R.drawable.bt_power_on, drawable(again.findViewById(R.id.login_poweron_button)));
    }

    @Test
    public void theAppKeepsItsPushTokenAndLogsANewOne() {
        // Clears the static token so the next setup has to fill it.
        MainActivity.regId = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        String token = MainActivity.regId;
        assertFalse(token.isEmpty());
        MainActivity.regId = "";
        // A second start leaves the same token, so it is kept rather than made again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(token, MainActivity.regId);

        // onNewToken is called directly on a created service; only the "Refreshed token" log under
        // the tag ContentValues is checked.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("another");
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream().anyMatch(log -> log.msg.equals("Refreshed token")));
    }

    @Test
    public void theFooterOpensEachScreen() {
        loggedIn("somchai", "101", "5001");
        Control control = Robolectric.buildActivity(Control.class).setup().get();
        // Parallel arrays: pressing buttons[i] should start screens[i].
        int[] buttons = {R.id.foot_power_button, R.id.foot_control_button, R.id.foot_location_button,
                R.id.foot_alert_button, R.id.foot_place_button};
        Class<?>[] screens = {MainActivity.class, Control.class, Location.class, ChatActivity.class, MenuTabActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            control.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(control).getNextStartedActivity();
            // Pressing the control button while on Control starts nothing.
            if (screens[i] == Control.class) {
                assertNull("the screen shown is not started again", started);
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
        // From another screen, the same footer button does start Control.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        chat.findViewById(R.id.foot_control_button).performClick();
        assertEquals(Control.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
