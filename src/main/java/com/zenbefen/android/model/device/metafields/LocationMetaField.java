/*
 * Holds a device location as coordinates, a named site and several address parts, each part with
 * its own flag that turns it on or off. The class is read and written as JSON (latitude and
 * longitude use the keys "lat" and "lon") and is also passed between Android components as a
 * Parcel. validate() and getAsText() look only at the parts whose flag is set, and validate() does
 * nothing unless the location as a whole is turned on. The parcel constructor and writeToParcel
 * must keep the same field order, and each must run the superclass step first.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.google.gson.annotations.SerializedName;

public class LocationMetaField extends MetaField {

    /**
     * Put between parts when getAsText(false) builds one line; multiline output uses a blank line
     * between parts instead.
     */
    private static final String LINE_DELIMITER = ", ";
    private static final String MULTILINE_DELIMITER = "\n\n";

    /**
     * The short keys "lat" and "lon" are the JSON names, so renaming the Java fields does not
     * change the wire format.
     */
    @SerializedName(value = "lat")
    private double latitude;
    @SerializedName(value = "lon")
    private double longitude;

    /**
     * Master switch: when it is false, validate() accepts any contents, and the per-part flags are
     * not checked at all.
     */
    private boolean isLocationEnabled;

    private boolean isCoordinatesEnabled;

    /**
     * siteName is required whenever the location is turned on, and it always leads getAsText()
     * when it is non-empty; neither placeId nor siteName has its own flag.
     */
    private String placeId;
    private String siteName;

    private String streetAddress;
    private boolean isStreetAddressEnabled;

    private String city;
    private boolean isCityEnabled;

    private String state;
    private boolean isStateEnabled;

    private String country;
    private boolean isCountryEnabled;

    private String zip;
    private boolean isZipEnabled;


    private boolean isBuildingNameEnabled;
    private String buildingName;

    private boolean isFloorEnabled;
    /**
     * Primitive int with no null state; getAsText() prints it only when it is zero or more, so a
     * negative value hides the floor line.
     */
    private int floor;

    private boolean isUnitEnabled;
    private String unit;

    private boolean isRoomEnabled;
    private String room;

    private boolean isZoneEnabled;
    private String zone;

    public LocationMetaField() {
        super(MetaFieldType.Location);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not the declaration
     * order. The five address parts come as string then flag, the building, floor, unit, room and
     * zone parts come as flag then value, and the coordinates come last. Any change to one side
     * must be made to the other, or every later field is read from the wrong bytes.
     */
    private LocationMetaField(Parcel in) {
        super(in);
        this.isLocationEnabled = in.readByte() != 0;

        this.streetAddress = in.readString();
        this.isStreetAddressEnabled = in.readByte() != 0;
        this.city = in.readString();
        this.isCityEnabled = in.readByte() != 0;
        this.state = in.readString();
        this.isStateEnabled = in.readByte() != 0;
        this.zip = in.readString();
        this.isZipEnabled = in.readByte() != 0;
        this.country = in.readString();
        this.isCountryEnabled = in.readByte() != 0;

        this.isBuildingNameEnabled = in.readByte() != 0;
        this.buildingName = in.readString();

        this.isFloorEnabled = in.readByte() != 0;
        this.floor = in.readInt();

        this.isUnitEnabled = in.readByte() != 0;
        this.unit = in.readString();

        this.isRoomEnabled = in.readByte() != 0;
        this.room = in.readString();

        this.isZoneEnabled = in.readByte() != 0;
        this.zone = in.readString();

        this.placeId = in.readString();
        this.siteName = in.readString();
        this.isCoordinatesEnabled = in.readByte() != 0;
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    /**
     * Copies only the value fields (address parts, building, floor, unit, room, zone, place id,
     * site name and coordinates). Every enabled flag, including isLocationEnabled, keeps its
     * current value on this object. A field of any other MetaField type is ignored and leaves this
     * object unchanged.
     */
    @Override
    public void copy(MetaField field) {
        if (field instanceof LocationMetaField) {
            LocationMetaField lmf = (LocationMetaField) field;

            this.streetAddress = lmf.streetAddress;
            this.city = lmf.city;
            this.state = lmf.state;
            this.zip = lmf.zip;
            this.country = lmf.country;

            this.buildingName = lmf.buildingName;

            this.floor = lmf.floor;
            this.unit = lmf.unit;
            this.room = lmf.room;
            this.zone = lmf.zone;

            this.placeId = lmf.placeId;
            this.siteName = lmf.siteName;

            this.latitude = lmf.latitude;
            this.longitude = lmf.longitude;
        }
    }

    /**
     * Returns false as soon as an enabled text part is null or empty, and TextUtils.isEmpty treats
     * null and "" the same way. Floor and the coordinates are never checked. For example, with the
     * location on, city enabled and city "", the result is false even if every other part is
     * filled in.
     */
    @Override
    public boolean validate() {
        if (isLocationEnabled) {
            if (isStreetAddressEnabled && TextUtils.isEmpty(streetAddress)) {
                return false;
            }

            if (isCityEnabled && TextUtils.isEmpty(city)) {
                return false;
            }

            if (isStateEnabled && TextUtils.isEmpty(state)) {
                return false;
            }

            if (isZipEnabled && TextUtils.isEmpty(zip)) {
                return false;
            }

            if (isCountryEnabled && TextUtils.isEmpty(country)) {
                return false;
            }

            if (isBuildingNameEnabled && TextUtils.isEmpty(buildingName)) {
                return false;
            }

            if (isUnitEnabled && TextUtils.isEmpty(unit)) {
                return false;
            }

            if (isRoomEnabled && TextUtils.isEmpty(room)) {
                return false;
            }

            if (isZoneEnabled && TextUtils.isEmpty(zone)) {
                return false;
            }

            // The site name is required regardless of any flag, so an object with the location on
            // and no site name never validates.
            if (TextUtils.isEmpty(siteName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the text in a fixed order: site name, street, city, state, zip, country, building,
     * floor, then unit. A part is added only when its flag is set and its value is non-empty, or
     * for the floor, when it is zero or more. Example: site "HQ", city "Austin" and floor 3
     * enabled give "HQ, Austin, Floor: 3" on one line, or "HQ\n\nAustin\n\nFloor: 3" in multiline
     * mode. Room and zone are not part of the text.
     */
    @Override
    public String getAsText(boolean multiline) {
        StringBuilder locationBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(siteName)) {
            locationBuilder.append(siteName);
        }
        if (isStreetAddressEnabled && !TextUtils.isEmpty(streetAddress)) {
            // Adds a delimiter only after some text already exists, so the output never starts
            // with a separator even when the site name is empty.
            if (locationBuilder.length() > 0) {
                locationBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            locationBuilder.append(streetAddress);
        }
        if (isCityEnabled && !TextUtils.isEmpty(city)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            locationBuilder.append(city);
        }
        if (isStateEnabled && !TextUtils.isEmpty(state)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            locationBuilder.append(state);
        }
        if (isZipEnabled && !TextUtils.isEmpty(zip)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            locationBuilder.append(zip);
        }
        if (isCountryEnabled && !TextUtils.isEmpty(country)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            locationBuilder.append(country);
        }

        if (isBuildingNameEnabled && !TextUtils.isEmpty(buildingName)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            locationBuilder.append(buildingName);
        }

        // The floor check is floor >= 0, so floor 0 prints as "Floor: 0" and any negative value is
        // skipped.
        if (isFloorEnabled && floor >= 0) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            locationBuilder.append("Floor: ").append(floor);
        }
        if (isUnitEnabled && !TextUtils.isEmpty(unit)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            locationBuilder.append("Unit: ").append(unit);
        }
        // Returns "" when nothing qualifies, never null.
        return locationBuilder.toString();
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public boolean isStreetAddressEnabled() {
        return isStreetAddressEnabled;
    }

    public void setStreetAddressEnabled(boolean streetAddressEnabled) {
        isStreetAddressEnabled = streetAddressEnabled;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isCityEnabled() {
        return isCityEnabled;
    }

    public void setCityEnabled(boolean cityEnabled) {
        isCityEnabled = cityEnabled;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isStateEnabled() {
        return isStateEnabled;
    }

    public void setStateEnabled(boolean stateEnabled) {
        isStateEnabled = stateEnabled;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public boolean isZipEnabled() {
        return isZipEnabled;
    }

    public void setZipEnabled(boolean zipEnabled) {
        isZipEnabled = zipEnabled;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isCountryEnabled() {
        return isCountryEnabled;
    }

    public void setCountryEnabled(boolean countryEnabled) {
        isCountryEnabled = countryEnabled;
    }

    public boolean isLocationEnabled() {
        return isLocationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        isLocationEnabled = locationEnabled;
    }

    public boolean isBuildingNameEnabled() {
        return isBuildingNameEnabled;
    }

    public void setBuildingNameEnabled(boolean buildingNameEnabled) {
        isBuildingNameEnabled = buildingNameEnabled;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public boolean isFloorEnabled() {
        return isFloorEnabled;
    }

    public void setFloorEnabled(boolean floorEnabled) {
        isFloorEnabled = floorEnabled;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public boolean isUnitEnabled() {
        return isUnitEnabled;
    }

    public void setUnitEnabled(boolean unitEnabled) {
        isUnitEnabled = unitEnabled;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isRoomEnabled() {
        return isRoomEnabled;
    }

    public void setRoomEnabled(boolean roomEnabled) {
        isRoomEnabled = roomEnabled;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public boolean isZoneEnabled() {
        return isZoneEnabled;
    }

    public void setZoneEnabled(boolean zoneEnabled) {
        isZoneEnabled = zoneEnabled;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getSiteName() {
        return siteName;
    }

    /**
     * The parameter name differs from the field name, but the value is stored as siteName.
     */
    public void setSiteName(String placeName) {
        this.siteName = placeName;
    }

    public boolean isCoordinatesEnabled() {
        return isCoordinatesEnabled;
    }

    public void setCoordinatesEnabled(boolean coordinatesEnabled) {
        isCoordinatesEnabled = coordinatesEnabled;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Equality needs the exact same runtime class, the superclass fields and every flag and value
     * here. Strings are compared in a null-safe way, so two nulls match. The coordinates use
     * Double.compare, so NaN equals NaN while 0.0 and -0.0 do not match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) return false;
        LocationMetaField that = (LocationMetaField) o;
        return isLocationEnabled == that.isLocationEnabled &&
                isStreetAddressEnabled == that.isStreetAddressEnabled &&
                isCityEnabled == that.isCityEnabled &&
                isStateEnabled == that.isStateEnabled &&
                isZipEnabled == that.isZipEnabled &&
                isCountryEnabled == that.isCountryEnabled &&
                isBuildingNameEnabled == that.isBuildingNameEnabled &&
                isFloorEnabled == that.isFloorEnabled &&
                floor == that.floor &&
                isUnitEnabled == that.isUnitEnabled &&
                isRoomEnabled == that.isRoomEnabled &&
                isZoneEnabled == that.isZoneEnabled &&
                isCoordinatesEnabled == that.isCoordinatesEnabled &&
                Double.compare(that.latitude, latitude) == 0 &&
                Double.compare(that.longitude, longitude) == 0 &&
                (streetAddress != null ? streetAddress.equals(that.streetAddress) : that.streetAddress == null) &&
                (city != null ? city.equals(that.city) : that.city == null) &&
                (state != null ? state.equals(that.state) : that.state == null) &&
                (zip != null ? zip.equals(that.zip) : that.zip == null) &&
                (country != null ? country.equals(that.country) : that.country == null) &&
                (buildingName != null ? buildingName.equals(that.buildingName) : that.buildingName == null) &&
                (unit != null ? unit.equals(that.unit) : that.unit == null) &&
                (room != null ? room.equals(that.room) : that.room == null) &&
                (zone != null ? zone.equals(that.zone) : that.zone == null) &&
                (placeId != null ? placeId.equals(that.placeId) : that.placeId == null) &&
                (siteName != null ? siteName.equals(that.siteName) : that.siteName == null);
    }

    /**
     * Writes the superclass state first, then this class's fields in the order the parcel
     * constructor reads them back. Booleans are written as one byte, 1 or 0, and the reader treats
     * any non-zero byte as true.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeByte(this.isLocationEnabled ? (byte) 1 : (byte) 0);

        parcel.writeString(this.streetAddress);
        parcel.writeByte(this.isStreetAddressEnabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.city);
        parcel.writeByte(this.isCityEnabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.state);
        parcel.writeByte(this.isStateEnabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.zip);
        parcel.writeByte(this.isZipEnabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.country);
        parcel.writeByte(this.isCountryEnabled ? (byte) 1 : (byte) 0);

        parcel.writeByte(this.isBuildingNameEnabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.buildingName);

        parcel.writeByte(this.isFloorEnabled ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.floor);

        parcel.writeByte(this.isUnitEnabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.unit);

        parcel.writeByte(this.isRoomEnabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.room);

        parcel.writeByte(this.isZoneEnabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.zone);

        parcel.writeString(this.placeId);
        parcel.writeString(this.siteName);

        parcel.writeByte(this.isCoordinatesEnabled ? (byte) 1 : (byte) 0);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<LocationMetaField> CREATOR = new Parcelable.Creator<LocationMetaField>() {
        @Override
        public LocationMetaField createFromParcel(Parcel parcel) {
            return new LocationMetaField(parcel);
        }

        @Override
        public LocationMetaField[] newArray(int i) {
            return new LocationMetaField[i];
        }
    };

}
