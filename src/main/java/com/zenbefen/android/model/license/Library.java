package com.zenbefen.android.model.license;

public final class Library {

    private final String title;

    private final String copyright;

    /**
     * licenseTitle and licenseText are StringRes ids (see LibraryList), not the text itself.
     */
    private final int licenseTitle;

    private final int licenseText;

    /**
     * Package-private, so only the license package creates entries.
     */
    @SuppressWarnings("WeakerAccess")
    Library(String title, String copyright, int licenseTitle, int licenseText) {
        this.title = title;
        this.copyright = copyright;
        this.licenseTitle = licenseTitle;
        this.licenseText = licenseText;
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public int getLicenseTitle() {
        return licenseTitle;
    }

    public int getLicenseText() {
        return licenseText;
    }
}
