/*
 * Exercises the places feature: the tab menu, the paged and filtered ListInfo, delete, the maps
 * button and sync. It also covers adding a place from a long press on MapMarker through
 * SaveButton, editing through EditData and MapShowMarker, the notes database and the language
 * setting. The database is the static MenuTabActivity.helper, which setUp nulls and then has the
 * menu set again. addPlace writes rows through it with a forced time to fix the list order.
 * Screens are linked as in the app: a test builds the next screen from the intent the last one
 * started, and hands results back with receiveResult.
 */
package com.obrinia.gtrack.onetracklocation;

import static com.obrinia.gtrack.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.obrinia.gtrack.Control;
import com.obrinia.gtrack.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The places menu, list, delete, map, sync, add, edit and setting. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * The places menu built in setUp. Only theMenuHasTheThreeTabsAndTheFooter reads it; the other
     * tests use the static helper it sets.
     */
    private MenuTabActivity menu;

    @Before
    public void setUp() throws Exception {
        stub("reset");
        loggedIn("somchai", "101", "5001");
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Nulling the static helper first lets the menu test's assertNotNull prove that this
        // test's menu set it, not an earlier test.
        MenuTabActivity.helper = null;
        menu = Robolectric.buildActivity(MenuTabActivity.class).setup().get();
    }

    /** A saved place; time orders the list, newest first. */
    private static int addPlace(String name, String image, long time) throws Exception {
        // Every place gets the same fixed fields; only the name, image and time differ between
        // calls.
        MenuTabActivity.helper.adddata(name, "Home", "13.7", "100.5", image, "By the lake", "somchai", "101", "home.jpg", "R-1");
        // getID is read right after adddata to learn the new row's ID.
        int id = MenuTabActivity.helper.getID();
        // The time column is overwritten afterwards so that the list order depends only on the
        // given time.
        MenuTabActivity.helper.getWritableDatabase().execSQL("UPDATE poi_info SET time = ? WHERE ID = ?", new Object[] {time, id});
        return id;
    }

    private static String[] row(int id) {
        // Returns the first row SelectData gives for the ID. Tests read its columns by index: 2
        // name, 3 type, 4 and 5 latitude and longitude, 6 the Y/N sent flag, 7 image URI, 8 image
        // file name, 9 and 10 user and uid, 11 description, 12 reference.
        return MenuTabActivity.helper.SelectData(String.valueOf(id)).get(0);
    }

    private static ListInfo list() {
        return Robolectric.buildActivity(ListInfo.class).setup().get();
    }

    private static View shownRow(int position) {
        // Builds a fresh row view from the list's adapter, so a test can click that row's buttons
        // without the ListView laying it out.
        return ListInfo.lvItemInfo.getAdapter().getView(position, null, ListInfo.lvItemInfo);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The place screen's map, once it has the phone's first fix. */
    private static GoogleMap mapWithFix(Activity screen) {
        // Feeds a fix at 13.7563, 100.5018 to the map's my-location listener; tests then
        // long-press at points measured from it.
        GoogleMap map = mapOf(screen, R.id.map_canvas);
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        map.changeMyLocation(here);
        return map;
    }

    @Test
    public void theMenuHasTheThreeTabsAndTheFooter() {
        assertNotNull(MenuTabActivity.helper);
        String[] tags = {"tabSearch", "tabAdd", "tabSetting"};
        String[] titles = {"Search", "Add", "Setting"};
        Class<?>[] screens = {ListInfo.class, MapMarker.class, Setting.class};
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = shadowOf(menu.getTabHost()).getSpecByTag(tags[i]);
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
            assertEquals(titles[i], ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.title)).getText());
        }
        assertEquals(R.drawable.menu5, drawable(menu.findViewById(R.id.footer_menu_imageview)));
        menu.findViewById(R.id.foot_control_button).performClick();
        assertEquals(Control.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListShowsFivePlacesAPageNewestFirstAndTheFilterNarrowsIt() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve places with times 1000 to 1011, the fourth named Cafe Three so that the
            // filter has one match.
            addPlace(i == 3 ? "Cafe Three" : "Place " + i, "", 1000 + i);
        }
        ListInfo list = list();
        assertEquals("12", text(list, R.id.mtotal));
        // Five rows a page gives three pages for twelve rows: 5, 5 and 2.
        assertEquals("1/3", text(list, R.id.page_start));
        assertEquals("Place 11", ((TextView) shownRow(0).findViewById(R.id.name)).getText());
        list.findViewById(R.id.next_bt).performClick();
        list.findViewById(R.id.next_bt).performClick();
        // The third click is made on the last page and leaves it at 3/3.
        list.findViewById(R.id.next_bt).performClick();
        assertEquals("3/3", text(list, R.id.page_start));
        // The last page holds 12 − 10 = 2 rows.
        assertEquals(2, ListInfo.lvItemInfo.getAdapter().getCount());
        list.findViewById(R.id.prev_bt).performClick();
        assertEquals("2/3", text(list, R.id.page_start));
        // Newest first, page 1 holds times 1011 to 1007, so page 2 starts with Place 6 at time
        // 1006.
        assertEquals("Place 6", ((TextView) shownRow(0).findViewById(R.id.name)).getText());

        ((EditText) list.findViewById(R.id.myFilter)).setText("Cafe");
        assertEquals("1", text(list, R.id.mtotal));
        // Filtering resets the pages to 1/1 for the one match.
        assertEquals("1/1", text(list, R.id.page_start));
        assertEquals("Cafe Three", ((TextView) shownRow(0).findViewById(R.id.name)).getText());
        ((EditText) list.findViewById(R.id.myFilter)).setText("Ca'fe");
        // "Ca'fe" still counts one match, so a quote in the filter text does not break the count.
        assertEquals("1", text(list, R.id.mtotal));
    }

    @Test
    public void deleteAsksThenRemovesThePhotoAndTheRow() throws Exception {
        File photo = new File("target/place-photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        int id = addPlace("Home", "file:///target/place-photo.jpg", 1000);
        ListInfo list = list();

        shownRow(0).findViewById(R.id.btnDelete).performClick();
        // The negative button cancels: the toast is the cancel string and the file stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());

        shownRow(0).findViewById(R.id.btnDelete).performClick();
        // Confirming removes the file and the row, and the total drops to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.delete_d), ShadowToast.getTextOfLatestToast());
        assertFalse(photo.exists());
        assertTrue(MenuTabActivity.helper.SelectData(String.valueOf(id)).isEmpty());
        assertEquals("0", text(list, R.id.mtotal));
    }

    @Test
    public void theMapButtonOpensTheMapsAppAtThePlace() throws Exception {
        addPlace("Home", "", 1000);
        list();
        shownRow(0).findViewById(R.id.map).performClick();
        Intent maps = shadowOf(app()).getNextStartedActivity();
        // Only the destination is given, built from the row's latitude 13.7 and longitude 100.5.
        assertEquals("http://maps.google.com/maps?&daddr=13.7,100.5", maps.getDataString());
        assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
    }

    @Test
    public void syncSetsTheRowSentOrNotSentAndTellsOfNoConnection() throws Exception {
        // Home is newer, so it is row 0 and the unnamed place is row 1.
        int home = addPlace("Home", "", 2000);
        int unnamed = addPlace("", "", 1000);
        ListInfo list = list();
        shownRow(0).findViewById(R.id.btnSyn).performClick();
        // Syncing a named place shows the system string and sets column 6 to Y.
        assertEquals(list.getString(R.string.system), awaitDialog(null));
        assertEquals("Y", row(home)[6]);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog's positive button, row 0's status reads the sendto string.
        assertEquals(list.getString(R.string.sendto), ((TextView) shownRow(0).findViewById(R.id.status)).getText());

        shownRow(1).findViewById(R.id.btnSyn).performClick();
        // The place with an empty name is not sent: the dialog asks to enter it again, and column
        // 6 stays N.
        assertEquals(list.getString(R.string.entersystemagain), awaitDialog(sent));
        assertEquals("N", row(unnamed)[6]);

        // With up=0, the sync gives the sendinfoconnect message and clears Data.STATUS_ONLINE_NET.
        // The finally block puts up=1 back even if an assertion fails, so later tests do not start
        // with it.
        stub("survey?up=0");
        try {
            AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
            shownRow(0).findViewById(R.id.btnSyn).performClick();
            assertEquals(list.getString(R.string.sendinfoconnect), awaitDialog(previous));
            assertFalse(Data.STATUS_ONLINE_NET);
        } finally {
            stub("survey?up=1");
        }
    }

    @Test
    public void aLongPressNearMeDropsAGoalWhoseInfoWindowOpensTheFormThatSavesThePlace() throws Exception {
        MapMarker marker = Robolectric.buildActivity(MapMarker.class).setup().get();
        GoogleMap map = mapWithFix(marker);
        // The camera is centered on the fix from mapWithFix.
        assertEquals(13.7563, map.getCameraPosition().target.latitude, 0);

        // 13.8 lies about 0.044 degrees north of the fix and gives only the distance toast. 13.76,
        // about 0.004 degrees north, is accepted below.
        map.longClick(new LatLng(13.8, 100.5018));
        assertEquals(marker.getString(R.string.msg_map_distance_over), ShadowToast.getTextOfLatestToast());
        map.longClick(new LatLng(13.76, 100.5018));
        // One goal marker appears at the accepted point.
        assertEquals(1, map.getMarkers().size());
        assertEquals(marker.getString(R.string.goal), map.getMarkers().get(0).getTitle());
        map.clickInfoWindow(map.getMarkers().get(0));
        // Clicking the goal's info window starts the form and finishes the map screen.
        assertTrue(marker.isFinishing());

        SaveButton form = Robolectric.buildActivity(SaveButton.class, shadowOf(marker).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.place_name)).setText("Office A");
        ((Spinner) form.findViewById(R.id.place_type)).setSelection(1);
        ((EditText) form.findViewById(R.id.place_desc)).setText("Second floor");
        ((EditText) form.findViewById(R.id.place_refno)).setText("R-7");
        // The photo button starts a capture intent for a result. The reply carries a 4x4 bitmap
        // under "data", which ends up as the image file checked below.
        form.findViewById(R.id.place_take_photo).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        form.findViewById(R.id.place_save).performClick();
        assertTrue(form.isFinishing());

        // Spinner position 1 is stored as Office, and latitude and longitude come from the
        // long-pressed point. The new place starts unsent (N).
        String[] saved = row(1);
        assertArrayEquals(new String[] {"Office A", "Office", "13.76", "100.5018", "N"},
                new String[] {saved[2], saved[3], saved[4], saved[5], saved[6]});
        // Column 7 is a URI whose path must exist, and column 8 is that file's name, matching
        // IMG_, 8 digits, an underscore, 6 digits and .jpg.
        assertTrue(new File(android.net.Uri.parse(saved[7]).getPath()).exists());
        assertEquals(new File(saved[7]).getName(), saved[8]);
        assertTrue(saved[8], saved[8].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(new String[] {"somchai", "101", "Second floor", "R-7"}, new String[] {saved[9], saved[10], saved[11], saved[12]});
        ListInfo list = list();
        assertEquals("1", text(list, R.id.mtotal));
        assertEquals("Office A", ((TextView) shownRow(0).findViewById(R.id.name)).getText());
    }

    @Test
    public void editFillsTheFormTakesAPointFromTheMapAndRewritesTheRow() throws Exception {
        int id = addPlace("Home", "file:///target/home.jpg", 1000);
        ListInfo list = list();
        // Clicking row 0 starts EditData for that place, and the form is built from the started
        // intent.
        ListInfo.lvItemInfo.performItemClick(shownRow(0), 0, 0);
        EditData form = Robolectric.buildActivity(EditData.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Home", ((EditText) form.findViewById(R.id.place_name)).getText().toString());
        assertEquals("R-1", ((EditText) form.findViewById(R.id.place_refno)).getText().toString());

        form.findViewById(R.id.place_pick_point).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The pick intent carries the place ID as the string extra "id".
        assertEquals(String.valueOf(id), pick.getStringExtra("id"));
        MapShowMarker show = Robolectric.buildActivity(MapShowMarker.class, pick).setup().get();
        GoogleMap map = mapWithFix(show);
        map.longClick(new LatLng(13.76, 100.5018));
        map.clickInfoWindow(map.getMarkers().get(0));
        // The long press at 13.76 and the info-window click make MapShowMarker set RESULT_OK. Its
        // result intent is handed to the form as the answer to the pick.
        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(show).getResultIntent());
        // The form shows the picked point as "lat, lng".
        assertEquals("13.76, 100.5018", text(form, R.id.place_point));

        form.findViewById(R.id.place_photo).performClick();
        assertEquals(PreviewImage.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // PreviewImage.pathImage is static, so it can be checked even though PreviewImage is built
        // here without the started intent.
        Robolectric.buildActivity(PreviewImage.class).setup();
        assertEquals("file:///target/home.jpg", PreviewImage.pathImage);

        ((EditText) form.findViewById(R.id.place_name)).setText("Home 2");
        form.findViewById(R.id.place_save).performClick();
        String[] saved = row(id);
        // Saving rewrites the same ID with the new name, the unchanged type, the picked point and
        // the kept image file name home.jpg.
        assertArrayEquals(new String[] {"Home 2", "Home", "13.76", "100.5018", "home.jpg"},
                new String[] {saved[2], saved[3], saved[4], saved[5], saved[8]});
    }

    @Test
    public void theNotesDatabaseReadsItsLoginRowAndUpgradesAllItsTables() {
        // onUpgrade from 1 to 2 on the same database leaves the login table empty, though a login
        // row was inserted just before.
        MenuTabActivity.helper.InsertDataLogin("somchai", "101");
        Cursor login = MenuTabActivity.helper.queryDataLogin();
        assertEquals("101", login.getString(login.getColumnIndexOrThrow("loginuserid")));
        SQLiteDatabase db = MenuTabActivity.helper.getWritableDatabase();
        MenuTabActivity.helper.onUpgrade(db, 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "login"));
    }

    @Test
    public void aPlacesDetailsFileIsWrittenIntoFoldersMadeForIt() throws Exception {
        // createJSON gets a folder that does not exist yet, and readJsonFile reads back folder +
        // name + "/Details.json".
        String folder = new File(app().getFilesDir(), "places").getPath() + "/";
        ManageData.createJSON("Office A", folder, "{\"name\":\"Office A\"}");
        assertEquals("{\"name\":\"Office A\"}", ManageData.readJsonFile(folder + "Office A/Details.json"));
    }

    @Test
    public void theSettingKeepsTheUsersLanguageForListInfo() {
        // With lang null, the setting starts at English.
        ListInfo.lang = null;
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        RadioGroup group = setting.findViewById(R.id.setting_lang);
        assertEquals(R.id.setting_en, group.getCheckedRadioButtonId());
        // Checking Thai sets ListInfo.lang to "th" at once.
        group.check(R.id.setting_th);
        assertEquals("th", ListInfo.lang);

        // Setting lang to "en" by hand does not decide the screen: the next Setting shows Thai and
        // sets lang back to "th", so the choice comes from the helper's row for uid 101.
        ListInfo.lang = "en";
        Setting again = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals(R.id.setting_th, ((RadioGroup) again.findViewById(R.id.setting_lang)).getCheckedRadioButtonId());
        assertEquals("th", ListInfo.lang);
        ((RadioGroup) again.findViewById(R.id.setting_lang)).check(R.id.setting_en);
        // Checking English again leaves a single row for uid 101, with column 1 now "en".
        assertEquals(1, MenuTabActivity.helper.queryDataFromUid("101").getCount());
        assertEquals("en", MenuTabActivity.helper.queryDataFromUid("101").getString(1));
    }
}
