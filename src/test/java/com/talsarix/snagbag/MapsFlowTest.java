/*
 * Exercises the oath and map screens end to end under Robolectric. A server is started once for
 * the class, and before each test a new user is registered through MultipartUtility and stored in
 * MyPref as logged in, so every test has its own user_id. Network failure is forced for a single
 * tap by pointing http.proxyPort at port 1, and waitUntil turns the main looper while request
 * threads finish. Sizzles are found by name in the screen's alJsObj list and their markers by a
 * tag equal to that index, so a sizzle must be loaded before it can be tapped.
 */
package com.talsarix.snagbag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import snagapi.SnagApiServer;

/**
 * The oath and the map screen against the API stand-in (stubs/server), reached through the proxy
 * settings in the pom, and the Play services stand-in (stubs/gms).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsFlowTest.StreetGeocoder.class)
public class MapsFlowTest {

    /** The device's geocoder: every point is on Snag Street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Replaces the device geocoder for every test in this class: any point and any maxResults
         * give one address whose first line is "12 Snag Street", which the add form is expected to
         * copy into its address field.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "12 Snag Street");
            return Collections.singletonList(address);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MapsActivity> controller;
    private MapsActivity maps;
    private GoogleMap map;
    private String userId;

    @BeforeClass
    public static void startApi() throws Exception {
        // Started once for the class on the port in the api.port system property, the same
        // property restoreApi uses for the proxy port.
        SnagApiServer.start(Integer.getInteger("api.port"));
    }

    @Before
    public void signIn() throws Exception {
        // Granted first so that location calls made by the screens under test are permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The first reply line is parsed as JSON to get the new user's user_id; the name contains
        // "snag".
        userId = new JSONObject(post("snag-create-user/", "username", "Tester snag").get(0)).getString("user_id");
        // These keys make the screens treat the tester as the new, logged-in user, and commit
        // writes them before any activity starts.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("user_name", "Tester snag").putString("IsLogin", "login").commit();
    }

    @After
    public void restoreApi() {
        // Runs after each test, even one that fails, and puts back the base URL that
        // aFailedLoadShowsTheNetworkErrorToast changes and the proxy port that tapWithApiDown
        // changes.
        Constants.BASE_URL = "http://api.example/";
        System.setProperty("http.proxyPort", System.getProperty("api.port"));
    }

    /** Taps the button while the API can't be reached and waits for the network error toast. */
    private static void tapWithApiDown(Activity activity, int button) throws InterruptedException {
        // Port 1 replaces the proxy port, so requests started by this tap fail and the screen is
        // expected to show its network error toast.
        System.setProperty("http.proxyPort", "1");
        activity.findViewById(button).performClick();
        // The port is restored only after the toast appears, so the failing request has finished
        // before later requests go out.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        System.setProperty("http.proxyPort", System.getProperty("api.port"));
        assertEquals("Network Connection Error", ShadowToast.getTextOfLatestToast());
    }

    /** A multipart post through the app's own MultipartUtility, to be finished by the caller. */
    private MultipartUtility form(String call, String... fields) throws Exception {
        MultipartUtility multipart = new MultipartUtility(Constants.BASE_URL + call, "UTF-8");
        // Every call sends the unique_key string resource first.
        multipart.addFormField("unique_key", app.getString(R.string.uniquekey));
        // The remaining arguments are name, value pairs, so ("user_id", "7", "name", "Bob") adds
        // two fields; an odd count throws on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            multipart.addFormField(fields[i], fields[i + 1]);
        }
        return multipart;
    }

    private List<String> post(String call, String... fields) throws Exception {
        return form(call, fields).finish();
    }

    private String addSizzle(String name) throws Exception {
        return addSizzle(name, null);
    }

    private String addSizzle(String name, File photo) throws Exception {
        MultipartUtility multipart = form("snag-create-post/", "user_id", userId, "name", name, "address", "1 Main St",
                "details", "onions", "latitude", "-33.87", "longitude", "151.21");
        if (photo != null) {
            multipart.addFilePart("photo", photo);
        }
        // The first reply line is the created sizzle as JSON, and its id is what ratings and
        // comments are posted against.
        return new JSONObject(multipart.finish().get(0)).getString("id");
    }

    /** Runs the main looper, its clock moving on 20 ms a turn (Volley batches image answers). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 500 turns, each moving looper time by 20 ms and sleeping 20 ms of real
        // time, so about 10 seconds of each before the test fails.
        for (int i = 0; i < 500; i++) {
            // Advancing the clock, not just idling, lets main-thread work that was posted with a
            // delay run.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives the request threads time to finish and post their results to
            // the main looper.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private void openMap() {
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        maps = controller.get();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map = googleMap);
        // The map callback stores the GoogleMap for marker checks; idling runs the main-thread
        // work still pending, so the field is expected to be set when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int indexOf(String name) {
        // Returns the sizzle's position in the screen's loaded list, or -1 while it is not there
        // yet, which is what the waits poll on.
        for (int i = 0; i < maps.alJsObj.size(); i++) {
            if (((JSONObject) maps.alJsObj.get(i)).optString("name").equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void openMapShowing(String name) throws InterruptedException {
        openMap();
        waitUntil(() -> indexOf(name) >= 0);
    }

    private Marker markerTagged(int tag) {
        for (Marker marker : map.getMarkers()) {
            // Comparing from the Integer side copes with markers that have no tag; a match needs
            // an Integer tag of the same value.
            if (Integer.valueOf(tag).equals(marker.getTag())) {
                return marker;
            }
        }
        // Null when no marker carries the tag.
        return null;
    }

    private String text(int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    private void tapSizzle(String name) {
        // Markers are tagged with their sizzle's index in alJsObj, as
        // mapPutsOneMarkerPerSizzleAndRefreshReloads checks, so the sizzle must already be loaded.
        map.tapMarker(markerTagged(indexOf(name)));
    }

    @Test
    public void oathRegistersTheUserAndOpensTheMap() throws Exception {
        // Cleared so that no user_id exists before the oath; the failed tap must then leave it
        // absent and the screen open.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().clear().commit();
        SnagOathActivity oath = Robolectric.buildActivity(SnagOathActivity.class,
                new Intent(app, SnagOathActivity.class).putExtra("signedName", "Oath snag")).setup().get();
        assertTrue(((TextView) oath.findViewById(R.id.txtOath)).getText().toString().contains("Oath snag"));
        android.content.SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        tapWithApiDown(oath, R.id.btnOath);
        assertFalse(oath.isFinishing());
        assertFalse(prefs.contains("user_id"));
        oath.findViewById(R.id.btnOath).performClick();
        waitUntil(oath::isFinishing);
        assertEquals(MapsActivity.class.getName(), shadowOf(oath).getNextStartedActivity().getComponent().getClassName());
        // The oath's registration is expected to create the user right after the one made in
        // signIn, so its id is one higher, e.g. 41 then 42.
        assertEquals(Integer.parseInt(userId) + 1, Integer.parseInt(prefs.getString("user_id", "")));
        assertEquals("Oath snag", prefs.getString("user_name", ""));
        assertEquals("login", prefs.getString("IsLogin", ""));
    }

    @Test
    public void mapPutsOneMarkerPerSizzleAndRefreshReloads() throws Exception {
        addSizzle("Load sizzle");
        openMapShowing("Load sizzle");
        // One marker per loaded sizzle, each at that sizzle's lat and lng.
        assertEquals(maps.alJsObj.size(), map.getMarkers().size());
        for (int i = 0; i < maps.alJsObj.size(); i++) {
            Marker marker = markerTagged(i);
            JSONObject sizzle = (JSONObject) maps.alJsObj.get(i);
            assertEquals(new LatLng(sizzle.getDouble("lat"), sizzle.getDouble("lng")), marker.getPosition());
        }
        addSizzle("Refresh sizzle");
        // A sizzle added after the screen opened appears only once refresh reloads the list.
        maps.findViewById(R.id.btnRefresh).performClick();
        waitUntil(() -> indexOf("Refresh sizzle") >= 0);
        assertEquals(maps.alJsObj.size(), map.getMarkers().size());
    }

    @Test
    public void addingASizzleWithAPhotoPostsItAndShowsItsMarker() throws Exception {
        openMap();
        // The add button arms the map, so the next long press opens the add form at the pressed
        // point with the geocoded street filled in.
        maps.findViewById(R.id.btnaddBtn).performClick();
        LatLng where = new LatLng(-27.47, 153.02);
        map.longPress(where);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.llAddSizzle).getVisibility());
        assertEquals("12 Snag Street", text(R.id.etAddress));

        maps.findViewById(R.id.imgCamera).performClick();
        Intent camera = shadowOf(maps).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 40 by 30 bitmap in its data extra, which the screen is
        // expected to save as a non-empty .jpg file.
        shadowOf(maps).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        File taken = maps.f;
        assertTrue(taken.getName().endsWith(".jpg") && taken.length() > 0);

        ((EditText) maps.findViewById(R.id.etSName)).setText("Added sizzle");
        ((EditText) maps.findViewById(R.id.etDesciption)).setText("Snags in bread");
        // A failed post must keep the form open with its text intact, so the user can retry
        // without retyping.
        tapWithApiDown(maps, R.id.btnSnag);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.llAddSizzle).getVisibility());
        assertEquals("Snags in bread", text(R.id.etDesciption));
        maps.findViewById(R.id.btnSnag).performClick();
        waitUntil(() -> indexOf("Added sizzle") >= 0);
        JSONObject added = (JSONObject) maps.alJsObj.get(indexOf("Added sizzle"));
        assertEquals("12 Snag Street", added.getString("address"));
        assertEquals(where, markerTagged(indexOf("Added sizzle")).getPosition());
        // The photo served from the sizzle's img address must match the file kept in taken, byte
        // for byte.
        try (InputStream photo = new URL(added.getString("img")).openStream()) {
            assertArrayEquals(Files.readAllBytes(taken.toPath()), photo.readAllBytes());
        }

        maps.findViewById(R.id.btnaddBtn).performClick();
        map.longPress(where);
        ((EditText) maps.findViewById(R.id.etSName)).setText("Photoless sizzle");
        ((EditText) maps.findViewById(R.id.etDesciption)).setText("No photo taken");
        maps.findViewById(R.id.btnSnag).performClick();
        waitUntil(() -> indexOf("Photoless sizzle") >= 0);
        // Without a photo, the stored img is expected to read as the text "null".
        assertEquals("null", ((JSONObject) maps.alJsObj.get(indexOf("Photoless sizzle"))).getString("img"));
    }

    @Test
    public void tappingAMarkerShowsTheSizzleWithItsAveragesAndComments() throws Exception {
        // A real JPEG for the photo part, made from a blank 40 by 30 bitmap.
        File photo = File.createTempFile("sizzle", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        String id = addSizzle("Viewed sizzle", photo);
        post("snag-create-rating/", "user_id", userId, "sizzle_id", id, "onion", "4.0", "sauce", "3.0", "sausage", "5.0", "bread", "2.0");
        post("snag-create-comment/", "user_id", userId, "sizzle_id", id, "comment", "Good snags");
        addSizzle("Photoless viewed sizzle");
        // A second sizzle without a photo is loaded too, for the image check at the end.
        openMapShowing("Photoless viewed sizzle");
        tapSizzle("Viewed sizzle");
        assertEquals(View.VISIBLE, maps.findViewById(R.id.llComments).getVisibility());
        assertEquals("Viewed sizzle", text(R.id.tvSizzleName));
        assertEquals("1 Main St", text(R.id.tvAddressComm));
        assertEquals("4.0/5", text(R.id.tvOnionAvg));
        assertEquals("3.0/5", text(R.id.tvSauceAvg));
        assertEquals("5.0/5", text(R.id.tvSausageAvg));
        assertEquals("2.0/5", text(R.id.tvBreadAvg));
        // The overall figure is the mean of the four scores: (4 + 3 + 5 + 2) / 4 = 3.5.
        assertEquals("3.5/5", text(R.id.tvAvgRatingComment));
        ListAdapter comments = ((ListView) maps.findViewById(R.id.lvComments)).getAdapter();
        assertEquals(1, comments.getCount());
        assertEquals("Good snags", ((JSONObject) comments.getItem(0)).getString("comment"));
        ImageView image = maps.findViewById(R.id.imageView);
        // The photo arrives through Volley, so the test waits for a drawable to be set.
        waitUntil(() -> image.getDrawable() != null);
        tapSizzle("Photoless viewed sizzle");
        // Tapping a sizzle with no photo is expected to clear the previous picture, leaving a
        // drawable with no bitmap.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void aCommentIsPostedAndAppendedToTheOpenList() throws Exception {
        addSizzle("Commented sizzle");
        openMapShowing("Commented sizzle");
        tapSizzle("Commented sizzle");
        ((EditText) maps.findViewById(R.id.etComment)).setText("Best onions");
        ListView list = maps.findViewById(R.id.lvComments);
        // A failed comment post must not add a row.
        tapWithApiDown(maps, R.id.btnComment);
        assertEquals(0, list.getAdapter().getCount());
        maps.findViewById(R.id.btnComment).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tester snag", ((TextView) row.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("Best onions", ((TextView) row.findViewById(R.id.tvComment)).getText().toString());
        // The new row shows today's date in yyyy/MM/dd form and the user name stored in signIn.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), ((TextView) row.findViewById(R.id.tvDate)).getText().toString());

        // After a reload, the server's copy must hold the same comment.
        maps.findViewById(R.id.btnRefresh).performClick();
        waitUntil(() -> indexOf("Commented sizzle") >= 0);
        assertEquals("Best onions", ((JSONObject) maps.alJsObj.get(indexOf("Commented sizzle")))
                .getJSONArray("comments").getJSONObject(0).getString("comment"));
    }

    @Test
    public void aRatingIsPostedAndMergedWithTheStoredAverage() throws Exception {
        String id = addSizzle("Rated sizzle");
        post("snag-create-rating/", "user_id", userId, "sizzle_id", id, "onion", "4", "sauce", "4", "sausage", "4", "bread", "4");
        openMapShowing("Rated sizzle");
        tapSizzle("Rated sizzle");
        maps.findViewById(R.id.btnRate).performClick();
        assertEquals(View.VISIBLE, maps.findViewById(R.id.llRate).getVisibility());
        assertEquals("1.0/5", text(R.id.tvOverAllScore));
        ((RatingBar) maps.findViewById(R.id.rbOnion)).setRating(4);
        ((RatingBar) maps.findViewById(R.id.rbSauce)).setRating(3);
        ((RatingBar) maps.findViewById(R.id.rbSausage)).setRating(5);
        ((RatingBar) maps.findViewById(R.id.rbBread)).setRating(2);
        tapWithApiDown(maps, R.id.btnDoneRating);
        // A failed rating post leaves the stored bread score at 4.
        assertEquals(4.0, ((JSONObject) maps.alJsObj.get(indexOf("Rated sizzle"))).getJSONObject("rating").getDouble("bread"), 1e-6);
        maps.findViewById(R.id.btnDoneRating).performClick();
        waitUntil(() -> maps.findViewById(R.id.llRate).getVisibility() == View.GONE);
        JSONObject merged = ((JSONObject) maps.alJsObj.get(indexOf("Rated sizzle"))).getJSONObject("rating");
        // Each score is the mean of the stored and new ratings: onion (4+4)/2 = 4, sauce 3.5,
        // sausage 4.5 and bread 3. Their mean, (4+3.5+4.5+3)/4, is 3.75.
        assertEquals(3.75, merged.getDouble("aggregate_rating"), 1e-6);
        assertEquals(3.0, merged.getDouble("bread"), 1e-6);
        assertEquals(4.5, merged.getDouble("sausage"), 1e-6);

        // The reloaded list must hold the same merged values, so the server stored them as well.
        maps.findViewById(R.id.btnRefresh).performClick();
        waitUntil(() -> indexOf("Rated sizzle") >= 0);
        JSONObject stored = ((JSONObject) maps.alJsObj.get(indexOf("Rated sizzle"))).getJSONObject("rating");
        assertEquals(3.0, stored.getDouble("bread"), 1e-6);
        assertEquals(3.75, stored.getDouble("aggregate_rating"), 1e-6);
    }

    @Test
    public void theLocationButtonMarksTheCurrentLocation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-34.93);
        here.setLongitude(138.6);
        here.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        openMap();
        maps.findViewById(R.id.btnCurrentLocation).performClick();
        // The marker with this tag is the one titled Current Location, and the camera is expected
        // to centre on it.
        Marker current = markerTagged(21212112);
        assertEquals(new LatLng(-34.93, 138.6), current.getPosition());
        assertEquals(current.getPosition(), map.getCameraTarget());
        map.tapMarker(current);
        assertEquals("Current Location", current.getTitle());
        assertTrue(current.isInfoWindowShown());

        Location moved = new Location(here);
        moved.setLatitude(-35.0);
        locations.simulateLocation(moved);
        // Idling delivers the simulated fix on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-35.0, maps.mCurrentLocation.getLatitude(), 1e-9);

        // While the screen is stopped, fixes must not change mCurrentLocation; once it is resumed,
        // they must change it again.
        controller.pause().stop();
        moved.setLatitude(-36.0);
        // Each later fix carries a later elapsed time than the one before.
        moved.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(2));
        locations.simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-35.0, maps.mCurrentLocation.getLatitude(), 1e-9);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        moved.setLatitude(-37.0);
        moved.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(4));
        locations.simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-37.0, maps.mCurrentLocation.getLatitude(), 1e-9);
    }

    @Test
    public void withoutAConnectionNothingIsRequestedAndTheUserIsTold() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector reports offline, so the oath tap is expected
        // to show the no-connection dialog and stay open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SnagOathActivity oath = Robolectric.buildActivity(SnagOathActivity.class).setup().get();
        oath.findViewById(R.id.btnOath).performClick();
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(oath.isFinishing());

        // Cleared so the next check sees only a dialog shown by the map screen.
        ShadowAlertDialog.reset();
        openMap();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(maps.alJsObj.isEmpty());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void theAddFormChecksNameThenAddressThenDescription() throws Exception {
        openMap();
        maps.findViewById(R.id.btnaddBtn).performClick();
        map.longPress(new LatLng(-31.95, 115.86));
        ((EditText) maps.findViewById(R.id.etAddress)).setText("");
        View snag = maps.findViewById(R.id.btnSnag);
        snag.performClick();
        assertEquals("Sizzle Name can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) maps.findViewById(R.id.etSName)).setText("Checked sizzle");
        snag.performClick();
        assertEquals("Address can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) maps.findViewById(R.id.etAddress)).setText("3 Snag Lane");
        snag.performClick();
        assertEquals("Description can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.llAddSizzle).getVisibility());
    }

    @Test
    public void anEmptyCommentIsRefusedAndAnUnratedSizzleShowsNotApplicable() throws Exception {
        addSizzle("Unrated sizzle");
        openMapShowing("Unrated sizzle");
        tapSizzle("Unrated sizzle");
        assertEquals("n/a", text(R.id.tvOnionAvg));
        assertEquals("n/a", text(R.id.tvAvgRatingComment));
        maps.findViewById(R.id.btnComment).performClick();
        assertEquals("Comment can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) maps.findViewById(R.id.lvComments)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadShowsTheNetworkErrorToast() throws Exception {
        // A path the API does not serve, so the screen's load fails; restoreApi puts the base URL
        // back.
        Constants.BASE_URL = "http://api.example/gone/";
        openMap();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network Connection Error", ShadowToast.getTextOfLatestToast());
        // The loading dialog must be dismissed on failure too.
        assertFalse(maps.dialog.isShowing());
        assertTrue(map.getMarkers().isEmpty());
    }
}
