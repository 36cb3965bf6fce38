/*
 * Static catalogue of libraries and their licenses, rebuilt from scratch on each getAll call. Each
 * entry pairs a license title resource with the matching license text resource from StringRes.
 */
package com.zenbefen.android.model.license;

import com.zenbefen.android.AppResources.StringRes;

import java.util.LinkedList;
import java.util.List;

public final class LibraryList {

    /**
     * Private, and nothing in the class calls it, so the class is only used through the static
     * getAll.
     */
    private LibraryList() {
    }

    public static List<Library> getAll() {
        // A new list is made on every call, so a caller may reorder or edit it without affecting
        // later calls. Entries come back in the order of the add calls below.
        LinkedList<Library> list = new LinkedList<>();
        // The title and text ids must come from the same license pair, for example apache2_title
        // with apache2_description, or the text shown would not match its title.
        list.add(new Library("Android Support", "Copyright (c) 2011 The Android Open Source Project", StringRes.license_apache2_title, StringRes.license_apache2_description));
        list.add(new Library("Facebook Android SDK", "Copyright (c) 2014-present, Facebook, Inc. All rights reserved.\n", StringRes.license_facebook_title, StringRes.license_facebook_description));
        list.add(new Library("Twitter Kit for Android", "", StringRes.license_apache2_title, StringRes.license_apache2_description));
        list.add(new Library("Android Weak Handler", "Copyright (c) 2014 Badoo Development", StringRes.license_mit_title, StringRes.license_mit_description));
        list.add(new Library("OkHttp", "Copyright 2016 Square, Inc.", StringRes.license_apache2_title, StringRes.license_apache2_description));
        list.add(new Library("Retrofit", "Copyright 2013 Square, Inc.", StringRes.license_apache2_title, StringRes.license_apache2_description));
        list.add(new Library("Joda-Time", "", StringRes.license_apache2_title, StringRes.license_apache2_description));
        list.add(new Library("LightBlue Bean SDK for Android", "Copyright (c) 2014 Little Robots", StringRes.license_mit_title, StringRes.license_mit_description));
        list.add(new Library("MPAndroidChart", "Copyright (c) 2015 Alex Sample.", StringRes.license_apache2_title, StringRes.license_apache2_description));
        list.add(new Library("Gson", "Copyright 2008 Google Inc", StringRes.license_apache2_title, StringRes.license_apache2_description));
        list.add(new Library("Gson On Fire", "Copyright (c) 2015 Jordan Example", StringRes.license_apache2_title, StringRes.license_apache2_description));
        list.add(new Library("Secure Preferences", "Copyright (c) 2013, Casey Placeholder, Morgan Testname", StringRes.license_apache2_title, StringRes.license_apache2_description));
        return list;
    }
}
