/*
 * Video widget model: a single-pin widget of 8x4 cells that holds a stream URL and a forceTCP
 * flag. The URL can come from the constructor, the setter or the url property. isValidUrl checks a
 * URL string with Apache Commons UrlValidator.
 */
package com.zenbefen.android.model.widget.displays;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import org.apache.commons.validator.routines.UrlValidator;

public final class Video extends OnePinWidget {

    private String url;
    private boolean forceTCP;

    public Video() {
        super(WidgetType.VIDEO);
        setWidth(8);
        setHeight(4);
    }

    public Video(String url) {
        this();
        this.url = url;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        // Fields are taken only from another Video; other widget types supply only inherited
        // state.
        if (widget instanceof Video) {
            Video video = (Video) widget;
            this.url = video.url;
            this.forceTCP = video.forceTCP;
        }
    }

    /**
     * Any non-empty URL counts as a change; forceTCP alone does not.
     */
    @Override
    public boolean isChanged(Project project) {
        if (!TextUtils.isEmpty(url)) {
            return true;
        }

        return super.isChanged(project);
    }

    public boolean isForceTCP() {
        return forceTCP;
    }

    public void setForceTCP(boolean forceTCP) {
        this.forceTCP = forceTCP;
    }

    /**
     * The superclass handles the property first; a url key then replaces the URL, null included.
     */
    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        if ("url".equals(property)) {
            this.url = value;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Accepts only the http, https and rtsp schemes, and builds a new validator on each call.
     */
    public static boolean isValidUrl(String url) {
        String[] schemes = { "http", "https", "rtsp" };
        UrlValidator urlValidator = new UrlValidator(schemes);
        return urlValidator.isValid(url);
    }
}
