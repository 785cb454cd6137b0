/*
 * Checks that Check, Alert, Login, ShowWeb and two tab screens build under Robolectric and show a
 * key view. It also checks that the tab screens take a touch even when no view has the focus.
 */
package com.obrinia.gtrack;

import static com.obrinia.gtrack.AppRun.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.obrinia.gtrack.onetracklocation.ListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The other screens open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void checkAlertLoginAndShowWebOpen() {
        grant(Manifest.permission.READ_PHONE_STATE);
        Check check = Robolectric.buildActivity(Check.class).setup().get();
        assertEquals(R.drawable.menu5, drawable(check.findViewById(R.id.footer_menu_imageview)));
        Alert alert = Robolectric.buildActivity(Alert.class).setup().get();
        assertNotNull(alert.findViewById(R.id.foot_power_button));
        // Login must not finish itself right after setup.
        assertFalse(Robolectric.buildActivity(Login.class).setup().get().isFinishing());
        ShowWeb web = Robolectric.buildActivity(ShowWeb.class).setup().get();
        assertTrue(web.findViewById(R.id.weblink) instanceof WebView);
    }

    /** A touch that no view takes hides the keyboard, also when no view has the focus. */
    @Test
    public void aTouchWithNoFocusIsTakenByTheTabScreens() {
        Robolectric.buildActivity(com.obrinia.gtrack.onetracklocation.MenuTabActivity.class).setup();
        Activity[] screens = {Robolectric.buildActivity(Check.MenuTabActivity.class).setup().get(),
                Robolectric.buildActivity(ListInfo.class).setup().get()};
        for (Activity screen : screens) {
            // Clears any focus the screen gave a view during setup, so the touch below runs with
            // no focused view.
            if (screen.getCurrentFocus() != null) {
                screen.getCurrentFocus().clearFocus();
            }
            assertNull(screen.getCurrentFocus());
            // A DOWN event at 10,10 must still return true from onTouchEvent with no focus.
            assertTrue(screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        }
    }
}
