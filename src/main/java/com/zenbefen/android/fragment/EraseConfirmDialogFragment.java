/*
 * Shows a themed confirmation before erasing data, with a message, a warning line and erase and
 * cancel buttons, and tells the host activity through EraseListener only when erase is pressed.
 * Two static helpers build the message from plural resources for a count of datastreams or
 * devices. newInstance stores the message and tag in the arguments. onCreateView finds the views
 * and wires one click listener to both buttons, and onViewCreated fills the message from saved
 * state or arguments. The applyTheme override uses the view fields set in onCreateView to colour
 * the icon and warning.
 */
package com.zenbefen.android.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

public final class EraseConfirmDialogFragment extends ProjectThemedDialogFragment {

    public static String getDatastreamsEraseMessage(Context context, int count) {
        Resources resources = context.getResources();
        // count both picks the plural form and fills its placeholder; for example, 3 selects the
        // plural entry for 3 with "3" inserted, and that phrase is then placed into
        // format_be_erased.
        String what = resources.getQuantityString(AppResources.PluralsRes.datastreams,
                count,
                count);
        return resources.getString(AppResources.StringRes.format_be_erased, what);
    }

    /**
     * Same construction as the datastream message, using the devices plurals.
     */
    public static String getDevicesEraseMessage(Context context, int count) {
        Resources resources = context.getResources();
        String what = resources.getQuantityString(AppResources.PluralsRes.devices,
                count,
                count);
        return resources.getString(AppResources.StringRes.format_be_erased, what);
    }

    public static EraseConfirmDialogFragment newInstance(String message, String tag) {
        EraseConfirmDialogFragment fragment = new EraseConfirmDialogFragment();

        Bundle arguments = new Bundle(2);
        arguments.putString("msg", message);
        arguments.putString("tag", tag);
        fragment.setArguments(arguments);

        return fragment;
    }

    private TextView messageView;
    private TextView undoneView;
    private ImageView iconView;
    private ThemedButton eraseButton;
    private ThemedButton cancelButton;

    /**
     * Restored in onViewCreated and written back in onSaveInstanceState, so the text and tag
     * survive recreation.
     */
    private String message;
    private String tag;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutRes.dlg_confirm_erase_report_data, container, false);
        messageView = (TextView) root.findViewById(AppResources.IdRes.message);
        undoneView = (TextView) root.findViewById(AppResources.IdRes.undone);
        iconView = (ImageView) root.findViewById(AppResources.IdRes.icon);
        eraseButton = (ThemedButton) root.findViewById(AppResources.IdRes.action_erase);
        cancelButton = (ThemedButton) root.findViewById(AppResources.IdRes.action_cancel);
        eraseButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes precedence; the arguments are used only on first creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            message = savedInstanceState.getString("msg");
            tag = savedInstanceState.getString("tag");
        }

        messageView.setText(message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("msg", message);
        outState.putString("tag", tag);
    }

    @Override
    protected void applyTheme(@NonNull View root,
                              @NonNull AppTheme theme,
                              @NonNull ProjectStyle projectStyle) {
        super.applyTheme(root, theme, projectStyle);

        ThemeManager.getInstance();

        // The text style is borrowed from the purchases low-energy alert section.
        Purchases.LowEnergyAlertStyle alert = theme.purchases.lowEnergyAlert;

        int criticalColor = theme.getCriticalColor();
        // SRC_ATOP tints only the icon's opaque pixels with the critical colour.
        iconView.setColorFilter(criticalColor, PorterDuff.Mode.SRC_ATOP);

        eraseButton.onThemeChanged(theme);
        cancelButton.onThemeChanged(theme);

        ThemedTextView.applyStyle(messageView, theme.getTextStyle(alert.messageTextStyle));
        ThemedTextView.applyStyle(undoneView, theme.getTextStyle(alert.messageTextStyle));
        // Set after applyStyle so the critical colour overrides the style's text colour.
        undoneView.setTextColor(criticalColor);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            // Only the erase button notifies the activity; cancel, or any other view, just closes
            // the dialog.
            if (view.getId() == AppResources.IdRes.action_erase) {
                if (activity instanceof EraseListener) {
                    ((EraseListener) activity).onErase(tag);
                }
            }
            dismiss();
        }
    };

    public interface EraseListener {
        void onErase(String tag);
    }
}
