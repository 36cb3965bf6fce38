/*
 * Holds a product's name and logo URL, merged field by field from devices through update.
 */
package com.zenbefen.android.model;

/**
 * Product name and logo shared by the devices of one product id. UserProfile keeps one per
 * product id and fills devices that lack them.
 */
public class Product {

    private String name;
    private String logoUrl;

    /**
     * Takes the product fields of the device; a null field keeps the current value.
     */
    public void update(Device device) {
        // Each field is checked on its own, so a device that carries only a name leaves an earlier
        // logo in place.
        if (device.getProductName() != null) {
            this.name = device.getProductName();
        }
        if (device.getProductLogoUrl() != null) {
            this.logoUrl = device.getProductLogoUrl();
        }
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

}
