/*
 * Lists the ways a stream's Y axis can be scaled and maps each to its prompt string resource.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.AppResources;

public enum YAxisScale {
    AUTO, MINMAX, HEIGHT, DELTA, UNSET;

    /**
     * UNSET and AUTO both fall to the default branch and return the auto prompt.
     */
    public int getScaleDescription() {
        switch (this) {
            case MINMAX:
                return AppResources.StringRes.prompt_scale_minmax;
            case HEIGHT:
                return AppResources.StringRes.prompt_scale_height;
            case DELTA:
                return AppResources.StringRes.prompt_scale_delta;
            default:
                return AppResources.StringRes.prompt_scale_auto;
        }
    }
}
