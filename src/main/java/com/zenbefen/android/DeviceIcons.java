package com.zenbefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.model.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceIcons {

    /**
     * Built-in icon names, kept in the order they are added.
     */
    private static final ArrayList<String> defaultIcons = new ArrayList<>();

    static {
        defaultIcons.add("zenbefen://default_device");
        defaultIcons.add("zenbefen://fan");
        defaultIcons.add("zenbefen://lamp");
        defaultIcons.add("zenbefen://lamp_off");
        defaultIcons.add("zenbefen://stand_lamp");
        defaultIcons.add("zenbefen://temp");
        defaultIcons.add("zenbefen://washer");
        defaultIcons.add("zenbefen://bulb");
        defaultIcons.add("zenbefen://chandalier");
        defaultIcons.add("zenbefen://outdoor_pendant");
        defaultIcons.add("zenbefen://table_lamp");
        defaultIcons.add("zenbefen://pump_on");
        defaultIcons.add("zenbefen://pump_off");
        defaultIcons.add("zenbefen://rgb_strip");
    }

    /**
     * List of all default icon names.
     *
     * @return icon names
     */
    public static List<String> getDefaultIcons() {
        // Returns a read-only view over the shared list.
        return Collections.unmodifiableList(defaultIcons);
    }

    /**
     * Current default device icon res.
     */
    private static int defaultIconRes = AppResources.DrawableRes.icn_default_device_new;

    /**
     * Sets custom default device icon res.
     *
     * @param iconRes icon resource
     */
    public static void setDefaultIconRes(int iconRes) {
        defaultIconRes = iconRes;
    }

    /**
     * Returns current default device icon res.
     *
     * @return icon resource
     */
    public static int getDefaultIconRes() {
        return defaultIconRes;
    }

    public static boolean isPairIcon(String iconName) {
        return iconName.startsWith("zenbefen_pair://");
    }

    public static int getPairOnIconRes(String iconName, Context context) {
        iconName = iconName.substring("zenbefen_pair://".length());
        return context.getResources().getIdentifier(String.format("%s_on", iconName),
                "drawable", context.getPackageName());
    }

    public static int getPairOffIconRes(String iconName, Context context) {
        iconName = iconName.substring("zenbefen_pair://".length());
        return context.getResources().getIdentifier(String.format("%s_off", iconName),
                "drawable", context.getPackageName());
    }

    public static int getIconResOrDefault(String iconName, Context context) {
        return resolveIconRes(iconName, context, defaultIconRes);
    }

    public static int resolveIconRes(String iconName, Context context, int defaultIconRes) {
        int iconRes = 0;
        if (iconName != null) {
            if (isPairIcon(iconName)) {
                String offIconName = iconName.substring("zenbefen_pair://".length());
                iconRes = context.getResources().getIdentifier(String.format("%s_off", offIconName),
                        "drawable", context.getPackageName());
            } else if (iconName.startsWith("zenbefen://")) {
                iconName = iconName.substring("zenbefen://".length());
                if (iconName.equals("default_device")) {
                    // Qualified with the class name because the parameter of the same name shadows
                    // the static field here.
                    iconRes = DeviceIcons.defaultIconRes;
                } else {
                    iconRes = context.getResources().getIdentifier(iconName, "drawable",
                            context.getPackageName());
                }
            }
        }

        if (iconRes == 0) {
            iconRes = defaultIconRes;
        }

        return iconRes;
    }

    /**
     * An empty or null icon name picks an icon by board type. Otherwise the name resolves as in
     * resolveIconRes, but with the static default for every fallback.
     */
    public static int getDeviceIconRes(Device device, Context context) {
        int iconRes = 0;
        String deviceIcon = device.getIconName();
        if (TextUtils.isEmpty(deviceIcon)) {
            String boardType = device.getBoardType();
            if (boardType == null) {
                iconRes = defaultIconRes;
            } else {
                iconRes = getBoardTypeIconRes(boardType);
            }
        } else {
            if (deviceIcon == null) {
                iconRes = defaultIconRes;
            } else if (isPairIcon(deviceIcon)) {
                String offIconName = deviceIcon.substring("zenbefen_pair://".length());
                iconRes = context.getResources().getIdentifier(String.format("%s_off", offIconName),
                        "drawable", context.getPackageName());
            } else if (deviceIcon.startsWith("zenbefen://")) {
                deviceIcon = deviceIcon.substring("zenbefen://".length());
                if (deviceIcon.equals("default_device")) {
                    iconRes = defaultIconRes;
                } else {
                    iconRes = context.getResources().getIdentifier(deviceIcon, "drawable",
                            context.getPackageName());
                }

            }
        }

        if (iconRes == 0) {
            iconRes = defaultIconRes;
        }

        return iconRes;
    }

    /**
     * Checks run in order, so a board type that mentions both arduino and sparkfun gets the
     * arduino icon. "esp" must start the name, ignoring case: "ESP8266" matches, but "NodeMCU ESP"
     * does not.
     */
    private static int getBoardTypeIconRes(String boardType) {
        int iconRes;
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(boardType, "arduino")) {
            iconRes = AppResources.DrawableRes.icn_device_arduino;
        } else if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(boardType, "sparkfun")) {
            iconRes = AppResources.DrawableRes.icn_device_sparkfun;
        } else if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(boardType, "particle")) {
            iconRes = AppResources.DrawableRes.icn_device_particle;
        } else if (org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(boardType, "esp")) {
            iconRes = AppResources.DrawableRes.icn_device_espressif;
        } else {
            iconRes = defaultIconRes;
        }

        return iconRes;
    }

}
