/*
 * Email widget holding the recipient address and the body content type. refresh sets the recipient
 * to the user's login and always returns true, while prepareForExport clears it. As a result, an
 * exported widget carries no address until it is refreshed.
 */
package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.RefreshableWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Mail extends ColorNoPinWidget implements RefreshableWidget {

    private String to;
    private ContentType contentType = ContentType.TEXT_HTML;

    public Mail() {
        super(WidgetType.EMAIL);
        setWidth(2);
        setHeight(1);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        this.to = null;
    }

    @Override
    public boolean refresh(User user, Project project) {
        to = user.login;
        return true;
    }

    /**
     * Copies recipient and content type only when the source is also a Mail; otherwise only the
     * parent's fields are taken.
     */
    @Override
    public void copy(Widget another) {
        super.copy(another);
        if (another instanceof Mail) {
            Mail that = (Mail) another;
            this.to = that.to;
            this.contentType = that.contentType;
        }
    }

    public ContentType getContentType() {
        // Falls back to TEXT_HTML when the field is null, for example after deserializing data
        // without it.
        if (contentType == null) {
            return ContentType.TEXT_HTML;
        }
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public enum ContentType {
        TEXT_HTML("text/html"), TEXT_PLAIN("text/plain");

        /**
         * The MIME type string for the content type.
         */
        public final String label;

        ContentType(String label) {
            this.label = label;
        }
    }

}
