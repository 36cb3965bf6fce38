/*
 * Edits a location metafield made of address text inputs and a map that follows the device's
 * current position. bindLocationField hides each input whose flag on the field is off, fills the
 * others, attaches a shared watcher that raises changed, and embeds a map when location is
 * enabled. While the fragment is resumed, fused location updates feed locationCallback, which
 * stores latitude and longitude on the field and moves the map camera. collectFields copies the
 * enabled inputs back into the field, and getMetaField returns that result.
 */
package com.zenbefen.android.fragment.metafield;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.LocationMetaField;
import com.zenbefen.android.util.LocationUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class LocationFragment extends IconMetaFieldFragment {

    public static LocationFragment newInstance(int projectId, int deviceId, LocationMetaField metaField) {
        LocationFragment fragment = new LocationFragment();

        // This Bundle has no size hint but holds the same three entries as the other metafield
        // fragments.
        Bundle args = new Bundle();
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Each address part has a separator, a label and an input, which are hidden together when that
     * part is disabled.
     */
    private Separator siteNameSeparator;
    private ThemedTextView siteNameLabel;
    private ThemedEditText siteNameEdit;

    private Separator buildingSeparator;
    private ThemedTextView buildingLabel;
    private ThemedEditText buildingEdit;

    private Separator unitSeparator;
    private ThemedTextView unitLabel;
    private ThemedEditText unitEdit;

    private Separator streetSeparator;
    private ThemedTextView streetLabel;
    private ThemedEditText streetEdit;

    private Separator roomSeparator;
    private ThemedTextView roomLabel;
    private ThemedEditText roomEdit;

    private Separator floorSeparator;
    private ThemedTextView floorLabel;
    private ThemedEditText floorEdit;

    private Separator zoneSeparator;
    private ThemedTextView zoneLabel;
    private ThemedEditText zoneEdit;

    private Separator citySeparator;
    private ThemedTextView cityLabel;
    private ThemedEditText cityEdit;

    private Separator stateSeparator;
    private ThemedTextView stateLabel;
    private ThemedEditText stateEdit;

    private Separator zipSeparator;
    private ThemedTextView zipLabel;
    private ThemedEditText zipEdit;

    private Separator countrySeparator;
    private ThemedTextView countryLabel;
    private ThemedEditText countryEdit;

    /**
     * Set in onMapReady and null until then, so camera moves are skipped before the map exists.
     */
    private GoogleMap map;
    /**
     * Latest fix from the callback; onMapReady uses it to center the map when a fix arrived before
     * the map was ready.
     */
    private Location lastLocation;
    /**
     * Once true, onResume stops asking for location permission for the rest of this fragment
     * instance's life.
     */
    private boolean permissionDenied;

    @Override
    protected void bindField(MetaField metaField) {
        // The metafield is cast, so this fragment must only be given a LocationMetaField.
        bindLocationField((LocationMetaField) metaField);
    }

    @Override
    public MetaField getMetaField() {
        // Reading the field first copies the current input text into it.
        return collectFields();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fr_device_metafield_location;
    }

    /**
     * Looks up the separator, label and input of all eleven parts; the layout must contain all
     * thirty-three ids, or later calls on a missing view fail.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        siteNameSeparator = view.findViewById(R.id.separator_sitename);
        siteNameLabel = view.findViewById(R.id.label_sitename);
        siteNameEdit = view.findViewById(R.id.edit_sitename);

        streetSeparator = view.findViewById(R.id.separator_street);
        streetLabel = view.findViewById(R.id.label_street);
        streetEdit = view.findViewById(R.id.edit_street);

        citySeparator = view.findViewById(R.id.separator_city);
        cityLabel = view.findViewById(R.id.label_city);
        cityEdit = view.findViewById(R.id.edit_city);

        stateSeparator = view.findViewById(R.id.separator_state);
        stateLabel = view.findViewById(R.id.label_state);
        stateEdit = view.findViewById(R.id.edit_state);

        zipSeparator = view.findViewById(R.id.separator_zip);
        zipLabel = view.findViewById(R.id.label_zip);
        zipEdit = view.findViewById(R.id.edit_zip);

        countrySeparator = view.findViewById(R.id.separator_country);
        countryLabel = view.findViewById(R.id.label_country);
        countryEdit = view.findViewById(R.id.edit_country);

        floorSeparator = view.findViewById(R.id.separator_floor);
        floorLabel = view.findViewById(R.id.label_floor);
        floorEdit = view.findViewById(R.id.edit_floor);

        roomSeparator = view.findViewById(R.id.separator_room);
        roomLabel = view.findViewById(R.id.label_room);
        roomEdit = view.findViewById(R.id.edit_room);

        zoneSeparator = view.findViewById(R.id.separator_zone);
        zoneLabel = view.findViewById(R.id.label_zone);
        zoneEdit = view.findViewById(R.id.edit_zone);

        buildingSeparator = view.findViewById(R.id.separator_building);
        buildingLabel = view.findViewById(R.id.label_building);
        buildingEdit = view.findViewById(R.id.edit_building);

        unitSeparator = view.findViewById(R.id.separator_unit);
        unitLabel = view.findViewById(R.id.label_unit);
        unitEdit = view.findViewById(R.id.edit_unit);
    }

    /**
     * Writes only the inputs whose part is enabled, and disabled parts keep their stored values.
     * With location off or a null field nothing is written, and the field, possibly null, is
     * returned.
     */
    public LocationMetaField collectFields() {
        if (metaField != null) {
            if (((LocationMetaField) metaField).isLocationEnabled()) {
                // Site name is gated by the street-address flag, matching how bindLocationField
                // shows or hides its input.
                if (((LocationMetaField) metaField).isStreetAddressEnabled()) {
                    ((LocationMetaField) metaField).setSiteName(siteNameEdit.getText().toString());
                }
                if (((LocationMetaField) metaField).isBuildingNameEnabled()) {
                    ((LocationMetaField) metaField).setBuildingName(buildingEdit.getText().toString());
                }
                if (((LocationMetaField) metaField).isUnitEnabled()) {
                    ((LocationMetaField) metaField).setUnit(unitEdit.getText().toString());
                }
                if (((LocationMetaField) metaField).isStreetAddressEnabled()) {
                    ((LocationMetaField) metaField).setStreetAddress(streetEdit.getText().toString());
                }
                if (((LocationMetaField) metaField).isRoomEnabled()) {
                    ((LocationMetaField) metaField).setRoom(roomEdit.getText().toString());
                }
                // Floor is the only numeric part; its text is parsed with 0 passed as the fallback
                // value.
                if (((LocationMetaField) metaField).isFloorEnabled()) {
                    ((LocationMetaField) metaField).setFloor(NumberParser.parseInt(floorEdit.getText().toString(), 0));
                }
                if (((LocationMetaField) metaField).isZoneEnabled()) {
                    ((LocationMetaField) metaField).setZone(zoneEdit.getText().toString());
                }
                if (((LocationMetaField) metaField).isCityEnabled()) {
                    ((LocationMetaField) metaField).setCity(cityEdit.getText().toString());
                }
                if (((LocationMetaField) metaField).isStateEnabled()) {
                    ((LocationMetaField) metaField).setState(stateEdit.getText().toString());
                }
                if (((LocationMetaField) metaField).isZipEnabled()) {
                    ((LocationMetaField) metaField).setZip(zipEdit.getText().toString());
                }
                if (((LocationMetaField) metaField).isCountryEnabled()) {
                    ((LocationMetaField) metaField).setCountry(countryEdit.getText().toString());
                }
            }
        }

        return (LocationMetaField) metaField;
    }

    /**
     * Must run after bindViews, because it uses the views found there. A part is shown only when
     * location and that part's flag are both on.
     */
    protected void bindLocationField(LocationMetaField metaField) {
        super.bindField(metaField);

        // Read once and reused by every visibility check below.
        boolean isEnabled = metaField.isLocationEnabled();

        if (!isEnabled || !metaField.isStreetAddressEnabled()) {
            siteNameSeparator.setVisibility(View.GONE);
            siteNameLabel.setVisibility(View.GONE);
            siteNameEdit.setVisibility(View.GONE);
        } else {
            // The text is set before the watcher is attached, so filling in stored values does not
            // mark the field as changed.
            siteNameEdit.setText(metaField.getSiteName());
            siteNameEdit.addTextChangedListener(locationTextWatcher);
        }

        // Building, unit, room, zone, city, state, zip and country follow the same pattern, each
        // with its own flag.
        if (!isEnabled || !metaField.isBuildingNameEnabled()) {
            buildingSeparator.setVisibility(View.GONE);
            buildingLabel.setVisibility(View.GONE);
            buildingEdit.setVisibility(View.GONE);
        } else {
            buildingEdit.setText(metaField.getBuildingName());
            buildingEdit.addTextChangedListener(locationTextWatcher);
        }

        if (!isEnabled || !metaField.isUnitEnabled()) {
            unitSeparator.setVisibility(View.GONE);
            unitLabel.setVisibility(View.GONE);
            unitEdit.setVisibility(View.GONE);
        } else {
            unitEdit.setText(metaField.getUnit());
            unitEdit.addTextChangedListener(locationTextWatcher);
        }

        // Street repeats the site-name check, so both inputs appear or disappear together.
        if (!isEnabled || !metaField.isStreetAddressEnabled()) {
            streetSeparator.setVisibility(View.GONE);
            streetLabel.setVisibility(View.GONE);
            streetEdit.setVisibility(View.GONE);
        } else {
            streetEdit.setText(metaField.getStreetAddress());
            streetEdit.addTextChangedListener(locationTextWatcher);
        }

        if (!isEnabled || !metaField.isRoomEnabled()) {
            roomSeparator.setVisibility(View.GONE);
            roomLabel.setVisibility(View.GONE);
            roomEdit.setVisibility(View.GONE);
        } else {
            roomEdit.setText(metaField.getRoom());
            roomEdit.addTextChangedListener(locationTextWatcher);
        }

        if (!isEnabled || !metaField.isFloorEnabled()) {
            floorSeparator.setVisibility(View.GONE);
            floorLabel.setVisibility(View.GONE);
            floorEdit.setVisibility(View.GONE);
        } else {
            // Floor is an int on the field, so it is shown as its decimal string, e.g. 3 becomes
            // "3".
            floorEdit.setText(String.valueOf(metaField.getFloor()));
            floorEdit.addTextChangedListener(locationTextWatcher);
        }

        if (!isEnabled || !metaField.isZoneEnabled()) {
            zoneSeparator.setVisibility(View.GONE);
            zoneLabel.setVisibility(View.GONE);
            zoneEdit.setVisibility(View.GONE);
        } else {
            zoneEdit.setText(metaField.getZone());
            zoneEdit.addTextChangedListener(locationTextWatcher);
        }

        if (!isEnabled || !metaField.isCityEnabled()) {
            citySeparator.setVisibility(View.GONE);
            cityLabel.setVisibility(View.GONE);
            cityEdit.setVisibility(View.GONE);
        } else {
            cityEdit.setText(metaField.getCity());
            cityEdit.addTextChangedListener(locationTextWatcher);
        }

        if (!isEnabled || !metaField.isStateEnabled()) {
            stateSeparator.setVisibility(View.GONE);
            stateLabel.setVisibility(View.GONE);
            stateEdit.setVisibility(View.GONE);
        } else {
            stateEdit.setText(metaField.getState());
            stateEdit.addTextChangedListener(locationTextWatcher);
        }

        if (!isEnabled || !metaField.isZipEnabled()) {
            zipSeparator.setVisibility(View.GONE);
            zipLabel.setVisibility(View.GONE);
            zipEdit.setVisibility(View.GONE);
        } else {
            zipEdit.setText(metaField.getZip());
            zipEdit.addTextChangedListener(locationTextWatcher);
        }

        if (!isEnabled || !metaField.isCountryEnabled()) {
            countrySeparator.setVisibility(View.GONE);
            countryLabel.setVisibility(View.GONE);
            countryEdit.setVisibility(View.GONE);
        } else {
            countryEdit.setText(metaField.getCountry());
            countryEdit.addTextChangedListener(locationTextWatcher);
        }

        if (metaField.isLocationEnabled()) {
            // The map is added only when location is on, with its toolbar and compass turned off.
            SupportMapFragment mapFragment = SupportMapFragment.newInstance(
                    new GoogleMapOptions()
                            .mapToolbarEnabled(false)
                            .mapType(GoogleMap.MAP_TYPE_NORMAL)
                            .compassEnabled(false));
            // getMapAsync delivers the map to mapReadyCallback asynchronously, which then stores
            // it in map.
            mapFragment.getMapAsync(mapReadyCallback);
            // Replacing rather than adding keeps a single map fragment in R.id.layout_map if
            // binding runs again.
            getChildFragmentManager().beginTransaction().replace(R.id.layout_map, mapFragment).commit();
        }
    }

    /**
     * One watcher is shared by all inputs, so an edit in any of them marks the field changed.
     */
    private final TextWatcher locationTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changed = true;
        }
    };

    /**
     * Covers a fix that came before the map: the camera centers on lastLocation three levels below
     * the map's maximum zoom, e.g. a maximum of 21 gives 18.
     */
    private final OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Kept so that later fixes can recenter the map from locationCallback.
            map = googleMap;
            if (lastLocation != null) {
                map.animateCamera(
                        CameraUpdateFactory
                                .newCameraPosition(
                                        CameraPosition
                                                .fromLatLngZoom(
                                                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                                                        googleMap.getMaxZoomLevel() - 3
                                                )
                                ));
            }
        }
    };

    /**
     * Location updates run only while the fragment is resumed, and onPause removes them. Without
     * permission, and unless it was denied before, coarse and fine location are requested with
     * code 100, which onRequestPermissionsResult handles.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (metaField != null) {
            if (((LocationMetaField) metaField).isLocationEnabled()) {
                if (LocationUtils.isLocationPermissionGranted(getContext())) {
                    requestLocationUpdates();
                } else if (!permissionDenied) {
                    // Both permissions go in one request, and their order sets the result indices
                    // read in onRequestPermissionsResult.
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        // Intervals are in milliseconds: updates come about every 15 s, no faster than every 10 s,
        // and may be batched for up to 60 s, at balanced power accuracy.
        LocationRequest locationRequest = new LocationRequest()
                .setFastestInterval(10000)
                .setInterval(15000)
                .setMaxWaitTime(60000)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(getContext());
        // Callbacks run on the main looper, so locationCallback can touch the map directly.
        client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is called first so the base fragment also sees the result; only code 100, the code
        // onResume uses, is handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Results follow the request order, with index 0 for coarse and index 1 for fine;
            // either one granted is enough to start updates.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                // If nothing is granted, including the empty result of a cancelled request, denial
                // is recorded so onResume does not ask again.
                permissionDenied = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (metaField != null) {
            if (((LocationMetaField) metaField).isLocationEnabled()) {
                // Removes the same callback instance that requestLocationUpdates registered. The
                // location check mirrors onResume.
                LocationServices.getFusedLocationProviderClient(getContext()).removeLocationUpdates(locationCallback);
            }
        }
    }

    /**
     * Each fix is stored in lastLocation, moves the camera if the map exists, and is written onto
     * the field as latitude and longitude when location is enabled.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // getLastLocation can be null when the result holds no fix, which is why the check
            // below is needed.
            lastLocation = locationResult.getLastLocation();
            if (lastLocation != null) {
                if (map != null) {
                    // Uses the same zoom rule as onMapReady, so each new fix recenters the map.
                    map.animateCamera(
                            CameraUpdateFactory
                                    .newCameraPosition(
                                            CameraPosition
                                                    .fromLatLngZoom(
                                                            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                                                            map.getMaxZoomLevel() - 3
                                                    )
                                    ));
                }
                if (metaField != null) {
                    // Coordinates are written straight to the field and do not raise changed.
                    if (((LocationMetaField) metaField).isLocationEnabled()) {
                        ((LocationMetaField) metaField).setLatitude(lastLocation.getLatitude());
                        ((LocationMetaField) metaField).setLongitude(lastLocation.getLongitude());
                    }
                }
            }
        }
    };

}
