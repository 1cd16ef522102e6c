package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.InfoHubActivity;
import com.ixledor.application.fragments.CardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** The info hub's nearby police, hospitals, gas stations and pharmacies, and calling one. */
public class InfoHubTest extends AppTestBase {
    private static final Set<String> POLICE = Set.of("Central Police Station", "Kilimani Police Station", "Parklands Police Post");

    @Test
    public void nearbyPoliceAreMarkedAndTheNearestIsCalled() throws Exception {
        InfoHubActivity hub = openInfoHubNearTheCentre();
        GoogleMap police = map(hub, R.id.mapPolice);
        waitFor(() -> uploaded("police").size() == 3 && markers(police, true).size() == 3);
        assertEquals("-1.2921", server.requests("get_custom_places").get(0).get("user_lat"));
        assertEquals(POLICE, markers(police, true));
        assertEquals(POLICE, markers(police, false));
        assertEquals(POLICE, uploaded("police"));

        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        hub.findViewById(R.id.phone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+254200000101", call.getDataString());
    }

    /** Each tab shows its nearest place; the police tab tapped again stays on police. */
    @Test
    public void eachTabShowsItsNearestPlace() throws Exception {
        InfoHubActivity hub = openInfoHubNearTheCentre();
        waitFor(() -> server.requests("upload_places").size() == 12);
        String[][] tabs = {{"hospital", "City Hospital", "+254200000201", "Hospital Rd"},
                {"gas_station", "Uhuru Fuel Station", "+254200000301", "Uhuru Highway"},
                {"drugstore", "Moi Avenue Pharmacy", "+254200000401", "Moi Ave"},
                {"police", "Central Police Station", "+254200000101", "University Way"}};
        for (String[] tab : tabs) {
            hub.findViewById(hub.getResources().getIdentifier(tab[0], "id", hub.getPackageName())).performClick();
            waitFor(() -> text(hub, R.id.placeName).equals(tab[1]));
            assertEquals(tab[2], text(hub, R.id.placePhone));
            assertEquals(tab[3], text(hub, R.id.placeAddress));
        }
        hub.findViewById(R.id.police).performClick();
        assertEquals(0, ((ViewPager) hub.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** A place from the places search carries no number: the call button says so and dials nothing. */
    @Test
    public void aPlaceWithoutANumberIsNotCalled() throws Exception {
        InfoHubActivity hub = openInfoHubNearTheCentre();
        GoogleMap police = map(hub, R.id.mapPolice);
        waitFor(() -> markers(police, false).size() == 3);
        Marker searched = police.getMarkers().stream().filter(marker -> marker.getSnippet() == null).findFirst().get();
        police.getOnMarkerClickListener().onMarkerClick(searched);
        hub.findViewById(R.id.phone).performClick();
        assertEquals("No contact available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    /** A tab tapped while the fix's marker still loads: its places come once it has, nothing crashes. */
    @Test
    public void aTabTappedBeforeTheMarkerLoadsShowsItsPlacesAfterIt() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        InfoHubActivity hub = openInfoHubNearTheCentre();
        hub.findViewById(R.id.hospital).performClick();
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        runTasks(tasks);
        GoogleMap hospital = map(hub, R.id.mapHospital);
        waitFor(() -> markers(hospital, true).size() == 3);
        hub.findViewById(R.id.police).performClick(); // the tab the hub opens on next time
    }

    /** The hub closed while the places search runs: the late answer is dropped, nothing crashes. */
    @Test
    public void closingTheHubDuringTheSearchDropsItsAnswer() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.infohub).performClick();
        ActivityController<InfoHubActivity> hub = Robolectric.buildActivity(InfoHubActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        setLocation(-1.2921, 36.8219);
        runTasks(tasks);
        waitFor(() -> hub.get().getSupportFragmentManager().getFragments().stream()
                .allMatch(card -> ((CardFragment) card).relativeLoader.getVisibility() == View.INVISIBLE));
        hub.pause().stop().destroy();
        runTasks(tasks);
        runTasks(tasks);
        assertEquals(0, server.requests("upload_places").size());
    }

    /** Runs the queued background tasks on a worker, then what they hand back to the main thread. */
    private static void runTasks(List<Runnable> tasks) throws InterruptedException {
        List<Runnable> queued = new ArrayList<>(tasks);
        tasks.clear();
        Thread worker = new Thread(() -> queued.forEach(Runnable::run));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private InfoHubActivity openInfoHubNearTheCentre() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.infohub).performClick();
        InfoHubActivity hub = next(home, InfoHubActivity.class);
        setLocation(-1.2921, 36.8219);
        return hub;
    }

    /** The map of the card holding this map id. */
    private static GoogleMap map(InfoHubActivity hub, int mapId) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        for (Fragment card : hub.getSupportFragmentManager().getFragments()) {
            SupportMapFragment mapFragment = (SupportMapFragment) card.getChildFragmentManager().findFragmentById(mapId);
            if (mapFragment != null) {
                mapFragment.getMapAsync(map::set);
            }
        }
        shadowOf(hub.getMainLooper()).idle();
        return map.get();
    }

    /** Titles of the app's own places (they carry a number) or of the places search's (they carry none). */
    private static Set<String> markers(GoogleMap map, boolean own) {
        return map.getMarkers().stream().filter(marker -> own ? marker.getSnippet() != null && !marker.getSnippet().isEmpty()
                : marker.getSnippet() == null).map(Marker::getTitle).collect(Collectors.toCollection(TreeSet::new));
    }

    private Set<String> uploaded(String type) {
        return server.requests("upload_places").stream().filter(place -> place.get("type").equals(type))
                .map(place -> place.get("name")).collect(Collectors.toCollection(TreeSet::new));
    }

    private static String text(InfoHubActivity hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }
}
