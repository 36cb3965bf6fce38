/*
 * Shows a Google map inside a dashboard widget, with the widget's points drawn as tinted markers
 * and, when the model allows it, a location marker with a circle whose size depends on zoom.
 * onBind stores the view, project and widget, starts the MapView and asks for the map
 * asynchronously. onMapReady sets up the map, runs onWidgetUpdate with the stored objects, then
 * either restores the camera saved in AppCache or fits all markers once the view has a size. Each
 * time the camera goes idle, zoom, target and bearing are saved to AppCache under the project and
 * widget ids. onUnbind removes the map objects, saves the MapView state into a Bundle that the
 * next onBind reuses, and drops the view references.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.graphics.ColorUtils;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.interfaces.map.Point;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.MapStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.map.RoundedMapLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class MapWidget extends BaseWidget implements OnMapReadyCallback {

    private RoundedMapLayout mapLayout;
    private OffsetImageButton myLocationButton;
    private OffsetImageButton showPinsButton;
    private MapView mapView;

    /**
     * Null until onMapReady and again after onUnbind; each method that touches the map checks it
     * first.
     */
    private GoogleMap googleMap;
    private Marker myLocationMarker;
    private Circle myLocationCircle;

    /**
     * Held softly so the tinted marker bitmap can be reclaimed under memory pressure;
     * getMarkerBitmap rebuilds it when the reference has been cleared.
     */
    private SoftReference<Bitmap> cachedBitmap;

    /**
     * Copied from the model in onWidgetUpdate; moveMyLocationMarker and updateMyLocationCircle do
     * nothing while it is false.
     */
    private boolean myLocationSupported;

    private int projectId;
    private int widgetId;
    /**
     * Pixel margin around the marker bounds when the camera fits all markers; set to 48dp in
     * onBind.
     */
    private int padding;

    @ColorInt
    private int userLocationColor;
    @ColorInt
    private int markerColor;
    @ColorInt
    private int backgroundColor, activeBackgroundColor;

    /**
     * Used in onMapReady to poll until the MapView has been laid out.
     */
    private WeakHandler handler;

    /**
     * Keyed by Point.index, so markers with open info windows can be found again after
     * onWidgetUpdate rebuilds them.
     */
    private SparseArray<Marker> markers;

    // passed to onWidgetUpdate once the map is ready
    private View view;
    /**
     * project and widget are kept only until onMapReady, which clears them; view is kept until
     * onUnbind.
     */
    private Project project;
    private Widget widget;

    /**
     * MapsInitializer runs at most once for each instance, on the first bind.
     */
    private boolean mapsInitialized = false;
    /**
     * Filled by onUnbind and passed to mapView.onCreate on the next bind; null on the first bind.
     */
    private Bundle savedState = null;

    private final class ShowPinsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            zoomToMarkers(true);
        }

    }

    private final class MyLocationClickListener implements View.OnClickListener {

        /**
         * Set to the model's lat/lon on each onWidgetUpdate; until then it is null and clicks do
         * nothing.
         */
        LatLng location;

        @Override
        public void onClick(View v) {
            if (googleMap != null && location != null) {
                // Zoom is five levels below the map's maximum, e.g. a maximum of 21 gives 16.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, googleMap.getMaxZoomLevel() - 5));
            }
        }
    }

    public MapWidget() {
        super(AppResources.LayoutRes.control_map);

        this.markers = new SparseArray<>();

        // Defaults used until onApplyTheme replaces the colors with theme values.
        this.userLocationColor = Color.GREEN;
        this.markerColor = Color.BLACK;
        this.padding = 0;

        this.handler = new WeakHandler();
    }

    @Override
    public Animator createDeactivateAnimator(Context context, View widgetView, AppTheme theme, boolean editMode) {
        AnimatorSet set = new AnimatorSet();
        Animator superAnimator = super.createDeactivateAnimator(context, widgetView, theme, editMode);
        RoundedMapLayout layout = widgetView.findViewById(AppResources.IdRes.layout_map);
        // Shows the start colour of the fade on the layout before the first animation frame.
        layout.setParentBackgroundColor(activeBackgroundColor);

        // ArgbEvaluator blends each channel separately; plain int interpolation of packed colours
        // would give wrong intermediate colours. The listener pushes each value into the layout
        // and lets go of the layout when the fade ends or is cancelled.
        ValueAnimator colorAnim = ValueAnimator.ofInt(activeBackgroundColor, backgroundColor);
        colorAnim.setEvaluator(new ArgbEvaluator());
        BackgroundColorAnimationListener backgroundColorAnimationListener = new BackgroundColorAnimationListener(layout);
        colorAnim.addUpdateListener(backgroundColorAnimationListener);
        colorAnim.addListener(backgroundColorAnimationListener);

        // The base widget animation and the background fade run in parallel as one animator.
        set.playTogether(superAnimator, colorAnim);
        return set;
    }

    @Override
    public Animator createActivateAnimator(Context context, View widgetView, AppTheme theme, boolean editMode) {
        AnimatorSet set = new AnimatorSet();
        Animator superAnimator = super.createActivateAnimator(context, widgetView, theme, editMode);
        RoundedMapLayout layout = widgetView.findViewById(AppResources.IdRes.layout_map);
        // Mirrors the deactivate animator, fading from the inactive colour to the active one.
        layout.setParentBackgroundColor(backgroundColor);

        ValueAnimator colorAnim = ValueAnimator.ofInt(backgroundColor, activeBackgroundColor);
        colorAnim.setEvaluator(new ArgbEvaluator());
        BackgroundColorAnimationListener backgroundColorAnimationListener = new BackgroundColorAnimationListener(layout);
        colorAnim.addUpdateListener(backgroundColorAnimationListener);
        colorAnim.addListener(backgroundColorAnimationListener);

        set.playTogether(superAnimator, colorAnim);
        return set;
    }

    @Override
    protected void onBind(Context appContext, View widgetView, Project project, Widget widget) {
        mapLayout = widgetView.findViewById(AppResources.IdRes.layout_map);

        myLocationButton = widgetView.findViewById(AppResources.IdRes.button_my_location);
        myLocationButton.setOnClickListener(new MyLocationClickListener());

        showPinsButton = widgetView.findViewById(AppResources.IdRes.button_show_pins);
        showPinsButton.setOnClickListener(new ShowPinsClickListener());

        this.projectId = project.getId();
        this.widgetId = widget.getId();

        // Padding that zoomToMarkers leaves around the bounds of all markers.
        this.padding = DimensionUtils.dpToPxInt(48, widgetView.getContext());

        this.mapView = widgetView.findViewById(AppResources.IdRes.mapview);

        // Stored so onMapReady, which runs later, can pass them to onWidgetUpdate.
        this.view = widgetView;
        this.project = project;
        this.widget = widget;

        if (!mapsInitialized) {
            MapsInitializer.initialize(appContext);
            mapsInitialized = true;
        }

        // onCreate must come before getMapAsync. onResume is called right away so the map renders
        // while bound. savedState restores the camera and other state saved by the previous
        // onUnbind.
        this.mapView.onCreate(savedState);
        this.mapView.getMapAsync(this);
        this.mapView.onResume();
    }

    @Override
    public void setEnabledRecursive(View rootView, Project project, Widget widget, boolean isActive) {
        super.setEnabledRecursive(rootView, project, widget, isActive);
        mapLayout.setEnabled(isActive);
        // Keeps the map's rounded corners matching the project background for the current active
        // state.
        mapLayout.setParentBackgroundColor(isActive ? activeBackgroundColor : backgroundColor);
    }

    @Override
    public void onWidgetUpdate(View rootView, Project project, Widget widget) {
        // Returns before the cast when there is no model; the button colours and location are then
        // not updated.
        if (widget == null) {
            return;
        }
        // The widget model is expected to be a Map; any other type makes this cast throw.
        Map mapWidget = (Map) widget;
        if (googleMap != null) {
            googleMap.setMapType(mapWidget.isSatelliteMode ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);

            ArrayList<Point> points = mapWidget.points;
            // Markers are rebuilt from scratch on every update, so the ids of those showing an
            // info window are saved first and their windows reopened below.
            LinkedList<Integer> openedInfoWindowMarkerIds = new LinkedList<>();
            int size = markers.size();
            for (int i = 0; i < size; i++) {
                Marker marker = markers.valueAt(i);
                if (marker.isInfoWindowShown()) {
                    openedInfoWindowMarkerIds.add(markers.keyAt(i));
                }
                marker.remove();
            }
            markers.clear();

            myLocationSupported = mapWidget.isMyLocationSupported;
            if (mapWidget.isMyLocationSupported) {
                if (myLocationMarker != null) {
                    // The location marker and circle are only recreated when the model's position
                    // differs exactly from the current marker position.
                    if (Double.compare(myLocationMarker.getPosition().latitude, mapWidget.lat) != 0
                            || Double.compare(myLocationMarker.getPosition().longitude, mapWidget.lon) != 0) {
                        moveMyLocationMarker(new LatLng(mapWidget.lat, mapWidget.lon), googleMap.getCameraPosition().zoom, rootView.getContext());
                    }
                } else {
                    moveMyLocationMarker(new LatLng(mapWidget.lat, mapWidget.lon), googleMap.getCameraPosition().zoom, rootView.getContext());
                }

                myLocationButton.setVisibility(View.VISIBLE);
            } else {
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                    myLocationMarker = null;
                }
                if (myLocationCircle != null) {
                    myLocationCircle.remove();
                    myLocationCircle = null;
                }
                // INVISIBLE keeps the button's space in the layout while hiding it.
                myLocationButton.setVisibility(View.INVISIBLE);
            }

            // Nothing is added when there are no points or no marker bitmap could be built; every
            // point shares the same bitmap.
            if (!points.isEmpty()) {
                Bitmap markerBitmap = getMarkerBitmap(rootView.getContext());
                if (markerBitmap != null) {
                    for (Point p : points) {
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(p.lat, p.lon))
                                .title(p.label)
                                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                                .anchor(0.5f, 1.0f));
                        // contains is a linear scan of the saved ids, done once per point.
                        if (openedInfoWindowMarkerIds.contains(p.index)) {
                            marker.showInfoWindow();
                        }
                        // If two points share an index, the later one replaces the earlier in
                        // markers, while both stay on the map.
                        markers.put(p.index, marker);
                    }
                }
            }
        }

        // Runs even before the map is ready, so the button tints and the button's target location
        // are kept up to date in either case.
        myLocationButton.setColorFilter(markerColor, PorterDuff.Mode.SRC_IN);
        ((MyLocationClickListener) myLocationButton.getOnClickListener()).location = new LatLng(mapWidget.lat, mapWidget.lon);
        showPinsButton.setColorFilter(markerColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Replaces the location marker with one at the new position, centred on the point, then
     * redraws its circle.
     */
    private void moveMyLocationMarker(LatLng location, float zoomLevel, Context context) {
        if (googleMap == null || !myLocationSupported) {
            return;
        }
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        myLocationMarker = googleMap.addMarker(
                new MarkerOptions().position(location)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(AppResources.DrawableRes.icn_my_location_center))
                        .title(context.getString(AppResources.StringRes.prompt_my_location)));
        updateMyLocationCircle(zoomLevel, context);
    }

    /**
     * Redraws the accuracy circle around the location marker with a radius that grows as the
     * camera zooms out.
     */
    private void updateMyLocationCircle(float zoomLevel, Context context) {
        if (googleMap == null || myLocationMarker == null || !myLocationSupported) {
            return;
        }
        if (myLocationCircle != null) {
            myLocationCircle.remove();
        }

        // Turns the zoom into a distance from maximum zoom and doubles the factor at each
        // threshold. With a maximum of 21: zoom 18 gives 3 and radius 3; zoom 11 gives 10, so 20
        // then 40; zoom 6 gives 15, so 30, 60, 120 and 240.
        zoomLevel = googleMap.getMaxZoomLevel() - zoomLevel;
        float radius = zoomLevel;
        if (zoomLevel >= 4) {
            radius = zoomLevel * 2;
        }
        if (zoomLevel >= 8) {
            radius = radius * 2;
        }
        if (zoomLevel >= 12) {
            radius = radius * 2;
        }
        if (zoomLevel >= 14) {
            radius = radius * 2;
        }

        myLocationCircle = googleMap.addCircle(
                new CircleOptions().center(myLocationMarker.getPosition())
                        .radius(context.getResources().getInteger(AppResources.IntegerRes.map_my_loc_around_circle) * radius)
                        .fillColor(ColorUtils.setAlphaComponent(userLocationColor, 122))
                        .strokeWidth(DimensionUtils.dpToPx(1.0f, context))
                        .strokeColor(userLocationColor));
    }

    @Override
    protected void onUnbind(View widgetView) {
        // Map objects can only be removed while the map exists; after the map is released the
        // markers are just dropped with it.
        if (googleMap != null) {
            int size = markers.size();
            for (int i = 0; i < size; i++) {
                int key = markers.keyAt(i);
                markers.get(key).remove();
            }
            markers.clear();
            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
            }
            if (myLocationCircle != null) {
                myLocationCircle.remove();
                myLocationCircle = null;
            }
        }
        // State is saved after onPause and before onDestroy, into a fresh Bundle that the next
        // onBind hands to onCreate.
        if (mapView != null) {
            mapView.onPause();
            savedState = new Bundle();
            mapView.onSaveInstanceState(savedState);
            mapView.onDestroy();
        }

        // Releasing these lets late callbacks (camera idle, the posted layout check) see null and
        // return.
        googleMap = null;
        view = null;
        project = null;
        widget = null;

        if (cachedBitmap != null) {
            // Clears only the referent; getMarkerBitmap sees the null and rebuilds the bitmap on
            // next use.
            cachedBitmap.clear();
        }
        mapLayout = null;
        myLocationButton = null;
        showPinsButton = null;
        mapView = null;
    }

    @Override
    public void onAttach(View widgetView) {
        mapLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetach(View widgetView) {
        mapLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onApplyTheme(Context appContext, View widgetView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        MapStyle theme = appTheme.widget.map;

        this.userLocationColor = appTheme.parseColor(theme.getUserLocationColor());
        this.markerColor = appTheme.parseColor(theme.getMarkerColor());

        // Builds the marker bitmap now if none is cached; a bitmap that is already cached is kept.
        getMarkerBitmap(appContext);

        backgroundColor = appTheme.parseColor(appTheme.projectStyle.getBackgroundColor());
        activeBackgroundColor = appTheme.getProjectActiveBackgroundColor();

        // The theme gives the corner radius in dp; the layout takes pixels.
        int radius = DimensionUtils.dpToPxInt(appTheme.widget.getCornerRadius(), appContext);
        mapLayout.setCornerRadius(radius);
        mapLayout.setParentBackgroundColor(backgroundColor);
    }

    @Override
    protected void applyProjectTheme(Context appContext, View rootView, ThemeManager themeManager, AppTheme appTheme, Project project) {
        super.applyProjectTheme(appContext, rootView, themeManager, appTheme, project);
        // Picks the parent background for the project's current active state, matching
        // setEnabledRecursive.
        mapLayout.setParentBackgroundColor(project.isActive() ? activeBackgroundColor : backgroundColor);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        final UiSettings uiSettings = googleMap.getUiSettings();
        // The built-in map controls are turned off; the widget's own buttons handle recentring and
        // fitting the pins.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition position = googleMap.getCameraPosition();

                AppCache appCache = AppCache.getInstance();
                // Updates the cached state in place when one exists, otherwise creates one, then
                // stores it for this project and widget.
                AppCache.MapState mapState = appCache.getMapState(projectId, widgetId);
                if (mapState == null) {
                    mapState = new AppCache.MapState();
                }
                mapState.zoom = position.zoom;
                mapState.location = position.target;
                mapState.bearing = position.bearing;

                appCache.setMapState(projectId, widgetId, mapState);

                // view is null after onUnbind, and the circle needs a Context to read its radius
                // resource.
                if (view != null) {
                    updateMyLocationCircle(position.zoom, view.getContext());
                }
            }
        });

        // Relies on onBind having stored view, project and widget, since the map callback arrives
        // after binding.
        onWidgetUpdate(view, project, widget);
        AppCache.MapState mapState = AppCache.getInstance().getMapState(projectId, widgetId);
        // No saved camera means this widget is shown for the first time, so the camera fits all
        // markers instead.
        if (mapState == null) {
            // Fitting to bounds needs a laid-out map, so this checks every 50 ms until the MapView
            // has a non-zero width and height.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stops polling once the widget has been unbound.
                    if (mapView == null) {
                        return;
                    }
                    if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
                        handler.postDelayed(this, 50);
                    } else {
                        zoomToMarkers(false);
                    }
                }
            });
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                            .bearing(mapState.bearing)
                            .zoom(mapState.zoom)
                            .target(mapState.location)
                            .build()
            ));
        }

        // Clears the references kept only for the first update; view stays for the camera idle
        // listener.
        project = null;
        widget = null;
    }

    /**
     * Returns the cached tinted marker bitmap, building and caching a new one when there is none
     * or it has been reclaimed.
     */
    private Bitmap getMarkerBitmap(Context context) {
        Bitmap bitmap = null;
        if (cachedBitmap == null) {
            bitmap = createMarkerBitmap(context, AppResources.DrawableRes.map_location_no_label, markerColor);
            cachedBitmap = new SoftReference<>(bitmap);
        } else {
            bitmap = cachedBitmap.get();
            if (bitmap == null) {
                bitmap = createMarkerBitmap(context, AppResources.DrawableRes.map_location_no_label, markerColor);
                cachedBitmap = new SoftReference<>(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Draws the decoded drawable onto a new bitmap of the same size through a SRC_ATOP colour
     * filter, so opaque pixels take the given colour and transparent ones stay transparent.
     */
    private Bitmap createMarkerBitmap(Context context, @DrawableRes int drawableRes, int color) {
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableRes);
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(bitmapResult);
        Paint paint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return bitmapResult;
    }

    private void zoomToMarkers(boolean animate) {
        if (googleMap == null) {
            return;
        }

        int size = markers.size();
        if (size == 0) {
            return;
        } else if (size == 1) {
            LatLng position = markers.valueAt(0).getPosition();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, googleMap.getMaxZoomLevel() - 5));
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < size; i++) {
            builder = builder.include(markers.valueAt(i).getPosition());
        }
        if (animate) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        } else {
            // A 1 ms animation makes the first fit nearly instant; both callbacks are empty.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding),
                    1,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Applies each colour of a fade to the rounded layout and drops the layout once the animation
     * ends or is cancelled.
     */
    private static class BackgroundColorAnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private RoundedMapLayout layout;

        BackgroundColorAnimationListener(RoundedMapLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // After end or cancel the layout is null, so any further updates are ignored.
            if (layout == null) {
                return;
            }
            int color = (int) animation.getAnimatedValue();
            layout.setParentBackgroundColor(color);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            //do nothing
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            this.layout = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            this.layout = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            //do nothing
        }
    }
}
