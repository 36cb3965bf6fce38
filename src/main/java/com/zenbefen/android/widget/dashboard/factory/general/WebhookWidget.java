package com.zenbefen.android.widget.dashboard.factory.general;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.factory.IconTitleWidget;

/**
 * Shows an icon with a title. All behavior comes from IconTitleWidget.
 */
public class WebhookWidget extends IconTitleWidget {

    public WebhookWidget() {
        super(WidgetType.WEBHOOK);
    }

}
