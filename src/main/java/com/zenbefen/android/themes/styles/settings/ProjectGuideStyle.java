package com.zenbefen.android.themes.styles.settings;

/**
 * Style of the "SharingLink" and "SharingGuide" blocks of the project settings. Their screens use
 * the project settings text styles, so no field is read from here yet.
 */
public class ProjectGuideStyle {
}
