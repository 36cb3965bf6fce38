/*
 * Dashboard tile screen that opens a type-specific edit screen when a Twitter, email, video or RTC
 * widget is tapped. When that edit screen returns RESULT_OK with a widget id, it redraws that
 * widget and sends an UpdateWidgetAction carrying the project's current copy of it. The single
 * request code ties each edit launch to the result handling in onActivityResult.
 */
package cc.zenbefen.export.activity;

import android.content.Intent;

import cc.zenbefen.export.activity.settings.MailEditActivity;
import cc.zenbefen.export.activity.settings.RTCEditActivity;
import cc.zenbefen.export.activity.settings.TwitterEditActivity;
import cc.zenbefen.export.activity.settings.VideoEditActivity;

import com.zenbefen.android.activity.DeviceTileActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.RTC;

import java.util.Arrays;
import java.util.List;

public class DeviceTilesTileActivity extends DeviceTileActivity {

    /**
     * Request code shared by all four edit launches, so onActivityResult treats a result from any
     * of them the same way.
     */
    private static final int REQ_EDIT = 3000;

    @Override
    protected List<WidgetType> onAddEnergy() {
        // Fixed list of five widget types handed back to the parent class for this screen.
        return Arrays.asList(WidgetType.TWITTER, WidgetType.EMAIL, WidgetType.VIDEO, WidgetType.RTC,
                WidgetType.DEVICE_TILES);
    }

    @Override
    protected void onWidgetClicked(Widget widget) {
        // Each case casts the widget to the model class for its type, so getType must agree with
        // the runtime class or the cast throws. Any other type, DEVICE_TILES included, does
        // nothing on click.
        switch (widget.getType()) {
            case TWITTER: {
                Intent editIntent = TwitterEditActivity.createIntent(getBaseContext(), projectId, (Twitter) widget);
                startActivityForResult(editIntent, REQ_EDIT);
                break;
            }
            case EMAIL: {
                Intent editIntent = MailEditActivity.createIntent(getBaseContext(), projectId, (Mail) widget);
                startActivityForResult(editIntent, REQ_EDIT);
                break;
            }
            case VIDEO: {
                Intent editIntent = VideoEditActivity.createIntent(getBaseContext(), projectId, (Video) widget);
                startActivityForResult(editIntent, REQ_EDIT);
                break;
            }
            case RTC: {
                Intent editIntent = RTCEditActivity.createIntent(getBaseContext(), projectId, (RTC) widget);
                startActivityForResult(editIntent, REQ_EDIT);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored unless they come from an edit launch, end with RESULT_OK and carry
        // data. A missing id extra defaults to -1 and also stops here, as does any negative id.
        if (requestCode == REQ_EDIT && resultCode == RESULT_OK && data != null) {
            int id = data.getIntExtra("id", -1);
            if (id >= 0) {
                // The on-screen widget is refreshed first, then looked up in the project. A widget
                // that is no longer in the project is only redrawn, and no UpdateWidgetAction is
                // sent for it.
                getDashboardLayout().refreshWidget(id);

                Widget widget = project.getWidget(id);
                if (widget != null) {
                    sendAction(new UpdateWidgetAction(projectId, widget));
                }
            }
        }
    }

}
