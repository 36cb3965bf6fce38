/*
 * Lists the stacking modes a graph can offer, each holding the string resource id of its displayed
 * title.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.AppResources;

public enum Stacking {

    NO_STACKING(AppResources.StringRes.prompt_stacking_disabled),
    STACK(AppResources.StringRes.prompt_stacking_enabled),
    STACK_100(AppResources.StringRes.prompt_stacking_enabled_100);

    private final int titleResId;

    Stacking(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

}
