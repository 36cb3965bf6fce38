/*
 * Checks the map widget against a GoogleMap built on a java.lang.reflect.Proxy of its delegate
 * interface, handed to the widget through onMapReady in place of a real map. The proxy records
 * each added marker's options in markers and counts camera moves in cameraMoves. All other calls
 * go to answer, which returns zeros, a fixed string or further stubs. Markers are proxies too, so
 * a removed marker leaves the list and the test sees only what is currently on the map.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cc.zenbefen.appexport.DashboardScreen;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.map.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map widget on the dashboard. Google Maps cannot draw here, so the widget is handed a map
 * whose delegate records what the widget asks of it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapWidgetTest {

    private static final int MAP = 46;
    private static final String SEP = "\0";

    /** Markers on the map (removed ones are dropped) and camera moves. */
    private final List<MarkerOptions> markers = new ArrayList<>();
    /**
     * Counts every animateCamera variant and every moveCamera call; the test compares it with a
     * snapshot rather than with an absolute number.
     */
    private int cameraMoves;

    @Test
    public void pointsFromThePinShowAndTheButtonsMoveTheCamera() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // The widget's handler is fetched for the map view so that onMapReady can be called
            // directly with the recording map.
            MapWidget widget = (MapWidget) screen.layout.getHandler(screen.view(MAP));
            widget.onMapReady(recordingMap());
            // Each push carries four SEP-separated fields; the assertion below shows the middle
            // two as latitude and longitude and the last as the marker title.
            screen.host.server.push(1, 0, 'v', 40, "0" + SEP + "52.5" + SEP + "13.25" + SEP + "Brewery");
            screen.host.server.push(1, 0, 'v', 40, "1" + SEP + "48.25" + SEP + "11.5" + SEP + "Taproom");
            screen.host.waitFor("two pins", () -> titles().containsAll(Arrays.asList("Brewery", "Taproom")));
            // Values such as 48.25 and 11.5 are exact in binary floating point, so the LatLng
            // equality holds whether the widget keeps them as float or as double.
            assertEquals(new LatLng(48.25, 11.5), marker("Taproom").getPosition());

            // Earlier camera calls, such as any made while the points loaded, are left out by this
            // snapshot; the button must add exactly one.
            int moves = cameraMoves;
            screen.child(MAP, AppResources.IdRes.button_show_pins).performClick();
            assertEquals(moves + 1, cameraMoves);

            // The phone's own position is a marker of its own, moved as the position changes.
            Map map = screen.widget(MAP);
            // Setting the model's own position and refreshing the widget places the my-location
            // marker, whose title is the prompt_my_location string.
            map.lat = 50.5f;
            map.lon = 8.5f;
            screen.layout.refreshWidget(MAP);
            assertEquals(new LatLng(50.5, 8.5),
                    marker(screen.host.app.getString(AppResources.StringRes.prompt_my_location)).getPosition());
            View myLocation = screen.child(MAP, AppResources.IdRes.button_my_location);
            // The my-location button is visible once a position is set, and its click adds a
            // second camera move on top of the snapshot.
            assertEquals(View.VISIBLE, myLocation.getVisibility());
            myLocation.performClick();
            assertEquals(moves + 2, cameraMoves);
        }
    }

    /**
     * Returns the first marker with that title; when there is none, the AssertionError lists the
     * titles present, which shows what the widget did draw.
     */
    private MarkerOptions marker(String title) {
        for (MarkerOptions marker : markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title + " in " + titles());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Both factories are given stubs before the map is made; each delegate call is then dispatched
     * by its method name.
     */
    private GoogleMap recordingMap() {
        BitmapDescriptorFactory.zza(stub(zze.class));
        CameraUpdateFactory.zza(stub(ICameraUpdateFactoryDelegate.class));
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addMarker":
                            // addMarker records the options and returns a marker proxy tied to
                            // them, so a later remove on that marker drops exactly these options.
                            return marker((MarkerOptions) args[0]);
                        case "animateCamera":
                        case "animateCameraWithCallback":
                        case "animateCameraWithDurationAndCallback":
                        case "moveCamera":
                            cameraMoves++;
                            return null;
                        // Zoom and camera queries get fixed answers instead of the zero the
                        // default would give: a maximum zoom of 21, and a camera at 0,0 with zoom
                        // 10.
                        case "getMaxZoomLevel":
                            return 21f;
                        case "getCameraPosition":
                            return CameraPosition.fromLatLngZoom(new LatLng(0, 0), 10);
                        default:
                            return answer(method.getReturnType());
                    }
                }));
    }

    /**
     * The list holds options, not proxies, so titles() and marker(String) read the MarkerOptions
     * directly.
     */
    private zzt marker(MarkerOptions options) {
        markers.add(options);
        return (zzt) Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class<?>[] {zzt.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "remove":
                            markers.remove(options);
                            return null;
                        case "getPosition":
                            return options.getPosition();
                        // Equality and hash codes go by proxy identity, so two markers made from
                        // equal options still count as different in collections.
                        case "equals":
                            return proxy == args[0];
                        case "hashCodeRemote":
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return answer(method.getReturnType());
                    }
                });
    }

    /** An object of the library's interface that answers every call with a plain value or another stub. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        // equals is answered by identity here because the default answer, false, would make a stub
        // unequal even to itself.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : answer(method.getReturnType()));
    }

    /**
     * Maps a return type to a default: "stub" for String, zero or false for the primitives listed,
     * a fresh stub for any interface, and null for void and every other type. An interface result
     * is built only when a call returns it, so stubs of stubs are never built ahead of use.
     */
    private static Object answer(Class<?> type) {
        if (type == String.class) {
            return "stub";
        } else if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        } else if (type == long.class) {
            return 0L;
        } else if (type.isInterface()) {
            return stub(type);
        }
        return null;
    }
}
