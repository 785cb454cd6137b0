package com.obrinia.gtrack;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.obrinia.gtrack.onetracklocation.ManageData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the tests share: requests only tests send to the stand-in server, the user saved as logged
 * in, and waiting for the app's requests, which run on real threads.
 */
public final class AppRun {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A /stub/ request of the stand-in server: reset, pay?user=..., survey?up=0 or 1. */
    public static void stub(String request) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://tracker.example:8080/stub/" + request).openConnection();
        assertTrue(request, c.getResponseCode() == 200);
        c.disconnect();
    }

    /** The user saved as logged in, as MainActivity saves a PASS. */
    public static void loggedIn(String username, String userId, String mid) {
        ManageData.savePre(app(), "uid", userId);
        ManageData.savePre(app(), "username", username);
        app().getSharedPreferences("user", 0).edit().putString("user_id", userId).putString("mid", mid).commit();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Runs the main looper until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static Intent awaitStarted() throws InterruptedException {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The message of the next alert dialog, not a progress dialog, shown after previous. */
    public static String awaitDialog(AlertDialog previous) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The phone's sounds, registered so that MediaPlayer.create finds them; returns the players made. */
    public static List<ShadowMediaPlayer> sounds(int... rawIds) {
        for (int id : rawIds) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    public static boolean played(List<ShadowMediaPlayer> players, int rawId) {
        return players.stream().anyMatch(p -> p.getSourceResId() == rawId && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** The map that a screen's MapFragment hands over. */
    public static GoogleMap mapOf(Activity screen, int fragmentId) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    public static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
