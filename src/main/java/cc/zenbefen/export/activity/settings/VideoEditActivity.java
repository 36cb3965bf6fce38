/*
 * Edits a video widget's custom URL in a single URI-typed text field. onWidgetLoaded copies the
 * stored URL into the field, and applyChanges writes the trimmed field text back without checking
 * it.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import cc.zenbefen.export.R;

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.widget.themed.ThemedEditText;

/**
 * The video edit activity.
 *
 */
public final class VideoEditActivity extends AbstractEditWidgetActivity {

    private ThemedEditText editText;

    private Video video;

    @Override
    protected void initScrollView() {
        super.initScrollView();

        TextView title = findViewById(R.id.title_edit);
        title.setText(R.string.title_video_custom_url);

        editText = findViewById(R.id.edit);
        editText.setHint(R.string.hint_video_edit);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_video;
    }

    @Override
    protected void onWidgetLoaded(Widget typedEditWidget) {
        super.onWidgetLoaded(typedEditWidget);
        // Casts the loaded widget passed in, unlike the screens that call getWidget().
        this.video = (Video) typedEditWidget;

        this.editText.setText(video.getUrl());
    }

    @Override
    protected void applyChanges() {
        String url = editText.getText().toString().trim();
        this.video.setUrl(url);
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.VIDEO;
    }

    /**
     * Only the widget id and energy (as "projId") are put into the intent.
     */
    public static Intent createIntent(Context context, int energy, Video video) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("projId", energy);
        intent.putExtra("id", video.getId());
        return intent;
    }

}
