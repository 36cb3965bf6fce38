/*
 * Configures a widget that sends an HTTP request with a URL, method, body and name/value headers.
 * A new instance is a GET with one header, Content-Type application/json. isChanged reports a
 * change as soon as any of these departs from that starting state, and otherwise defers to the
 * parent. updateProperty lets string key/value pairs set the URL and the method.
 */
package com.zenbefen.android.model.widget.other.webhook;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.ArrayList;

import org.apache.commons.validator.routines.UrlValidator;

public class WebHook extends ColorOnePinWidget {

    private static final String PIN_PATTERN = "/pin/";

    private String url;

    private String body;
    private SupportedWebhookMethod method;
    /**
     * putHeader keeps names unique. getHeaders returns this same list, so edits made through it
     * skip that check.
     */
    private ArrayList<Header> headers;

    public WebHook() {
        super(WidgetType.WEBHOOK);
        method = SupportedWebhookMethod.GET;
        headers = new ArrayList<>();

        setWidth(2);
        setHeight(1);
        putHeader("Content-Type", "application/json");

        enablePinsTransparency();
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof WebHook) {
            this.setUrl(((WebHook) widget).getUrl());
            this.setBody(((WebHook) widget).getBody());
            this.setMethod(((WebHook) widget).getMethod());
            // Merges by name. Source values overwrite matching headers, and headers present only
            // here are kept, so the list is not replaced.
            for (Header header : ((WebHook) widget).getHeaders()) {
                this.putHeader(header.name, header.value);
            }
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (method != SupportedWebhookMethod.GET) {
            return true;
        }
        if (!TextUtils.isEmpty(url)) {
            return true;
        }
        // More than one header means something was added beyond the default Content-Type.
        if (headers.size() > 1) {
            return true;
        }
        Header header = getHeader("Content-Type");
        // A missing Content-Type header, or one with any value other than application/json, counts
        // as changed.
        if (header == null || !TextUtils.equals(header.value, "application/json")) {
            return true;
        }

        return super.isChanged(project);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SupportedWebhookMethod getMethod() {
        return method;
    }

    public void setMethod(SupportedWebhookMethod method) {
        this.method = method;
    }

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    /**
     * Compares names exactly and case-sensitively. The first match has its value replaced;
     * otherwise the header is appended.
     */
    public void putHeader(String name, String value) {
        for (Header header : headers) {
            if (TextUtils.equals(name, header.name)) {
                header.value = value;
                return;
            }
        }
        headers.add(new Header(name, value));
    }

    @Override
    public void updateProperty(String key, String value) {
        super.updateProperty(key, value);

        if ("url".equals(key)) {
            this.url = value;
        } else if ("method".equals(key)) {
            try {
                // valueOf needs the exact constant name. An unknown or null value falls back to
                // GET instead of propagating the exception.
                this.method = SupportedWebhookMethod.valueOf(value);
            } catch (IllegalArgumentException | NullPointerException e) {
                this.method = SupportedWebhookMethod.GET;
            }
        }
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Header getHeader(String name) {
        for (Header header : headers) {
            if (TextUtils.equals(name, header.name)) {
                return header;
            }
        }
        return null;
    }

    public static boolean isValidUrl(String url) {
        // The bare "/pin/" path, in any letter case, is accepted even though it is not an absolute
        // URL. Anything else must be a valid http or https URL.
        if (PIN_PATTERN.equalsIgnoreCase(url)) {
            return true;
        }
        String[] schemes = { "http","https" };
        UrlValidator urlValidator = new UrlValidator(schemes);
        return urlValidator.isValid(url);
    }

}
