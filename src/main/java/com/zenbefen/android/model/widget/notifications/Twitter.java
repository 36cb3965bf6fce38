/*
 * Twitter widget storing a token, secret and username. prepareForExport clears all three so none
 * of them appear in an export, and copy takes them from another Twitter widget. isChanged counts
 * only a non-empty username before asking the parent.
 */
package com.zenbefen.android.model.widget.notifications;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Twitter extends NoPinWidget {

    private String token;
    private String secret;
    private String username;

    public Twitter() {
        super(WidgetType.TWITTER);
        setWidth(2);
        setHeight(1);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        this.token = null;
        this.secret = null;
        this.username = null;
    }

    @Override
    public void copy(Widget another) {
        // Fields are copied only when the source is a Twitter widget.
        super.copy(another);
        if (another instanceof Twitter) {
            Twitter that = (Twitter) another;
            this.token = that.token;
            this.secret = that.secret;
            this.username = that.username;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // A token or secret without a username does not count as a change here.
        if (!TextUtils.isEmpty(username)) {
            return true;
        }
        return super.isChanged(project);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
