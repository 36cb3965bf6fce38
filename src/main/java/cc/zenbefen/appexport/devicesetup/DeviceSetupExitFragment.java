/*
 * Shows the exit screen of device setup, with two add-device buttons that share one click
 * listener. A click asks the hosting activity to add another device if the activity implements
 * ExitListener. It passes true only when the with-metadata button was pressed. The title and both
 * buttons take the provisioning style and the theme's primary colour, and each button gets a
 * translucent background that reacts to being pressed.
 */
package cc.zenbefen.appexport.devicesetup;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.IconView;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class DeviceSetupExitFragment extends Fragment {

    /**
     * One listener serves both buttons and tells them apart by view id. If the activity does not
     * implement ExitListener, a click does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() instanceof ExitListener) {
                boolean shouldKeepPage = (v.getId() == R.id.action_add_new_device_with_metadata);
                ((ExitListener) getActivity()).onAddDevice(shouldKeepPage);
            }
        }
    };

    private View addDeviceButton;
    private View addDeviceWithMetadataButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_device_setup_exit, container, false);

        addDeviceButton = view.findViewById(R.id.action_add_new_device);
        addDeviceButton.setOnClickListener(clickListener);

        addDeviceWithMetadataButton = view.findViewById(R.id.action_add_new_device_with_metadata);
        addDeviceWithMetadataButton.setOnClickListener(clickListener);

        // This call must come after both button fields are assigned, because applyTheme reads
        // them.
        applyTheme(view);

        return view;
    }

    private void applyTheme(View view) {
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        ProvisioningStyle style = theme.provisioning;

        view.setBackground(style.getBackgroundDrawable(theme));
        ThemedTextView titleView = view.findViewById(R.id.title);
        // The title's text style is used again for both button labels.
        String textStyle = style.getTitleTextStyle();
        titleView.applyTheme(theme, textStyle);

        int primaryColor = theme.getPrimaryColor();

        ThemedTextView textView = addDeviceButton.findViewById(R.id.text);
        textView.applyTheme(theme, textStyle);
        IconView iconView = addDeviceButton.findViewById(R.id.icon);
        iconView.setTextColor(primaryColor);
        // Each button calls createButtonBackground separately, so each gets its own drawable
        // instance.
        addDeviceButton.setBackground(createButtonBackground(theme));

        textView = addDeviceWithMetadataButton.findViewById(R.id.text);
        textView.applyTheme(theme, textStyle);
        iconView = addDeviceWithMetadataButton.findViewById(R.id.icon);
        iconView.setTextColor(primaryColor);
        addDeviceWithMetadataButton.setBackground(createButtonBackground(theme));
    }

    private StateListDrawable createButtonBackground(AppTheme theme) {
        GradientDrawable drawable = new GradientDrawable();
        float cornerRadius = DimensionUtils.dpToPx(theme.widgetSettings.button.getCornerRadius(), getContext());
        drawable.setCornerRadius(cornerRadius);
        int primaryColor = theme.getPrimaryColor();
        drawable.setColor(primaryColor);
        // Alpha is on a 0 to 255 scale. At rest, 100 gives about 39% opacity; the pressed shape's
        // 60 gives about 24%, so a pressed button looks fainter.
        drawable.setAlpha(100);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setColor(primaryColor);
        pressedDrawable.setAlpha(60);

        StateListDrawable stateListDrawable;
        stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match. Pressed and focused therefore
        // come before the wildcard, which matches every state and would otherwise always win.
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, drawable);

        return stateListDrawable;
    }

    /**
     * The hosting activity implements this to receive add-device requests. shouldKeepPage is true
     * for the metadata button and false for the plain one.
     */
    public interface ExitListener {
        void onAddDevice(boolean shouldKeepPage);
    }
}
