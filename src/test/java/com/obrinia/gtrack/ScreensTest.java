package com.obrinia.gtrack;

import static com.obrinia.gtrack.AppRun.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 27: the other screens open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void checkAlertLoginAndShowWebOpen() {
        grant(Manifest.permission.READ_PHONE_STATE);
        Check check = Robolectric.buildActivity(Check.class).setup().get();
        assertEquals(R.drawable.menu5, drawable(check.findViewById(R.id.footer_menu_imageview)));
        Alert alert = Robolectric.buildActivity(Alert.class).setup().get();
        assertNotNull(alert.findViewById(R.id.foot_power_button));
        assertFalse(Robolectric.buildActivity(Login.class).setup().get().isFinishing());
        ShowWeb web = Robolectric.buildActivity(ShowWeb.class).setup().get();
        assertTrue(web.findViewById(R.id.weblink) instanceof WebView);
    }
}
