/*
 * Shows a non-cancelable dialog saying energy is low, with an add button and a not-now button, and
 * reports the choice to the host activity through LowEnergyListener. The energy amount travels
 * under "energy" in the arguments and in saved state. onViewCreated shows a detailed prompt when
 * the amount is positive and a simple one otherwise. applyTheme styles the battery icon and texts
 * from the theme's low-energy alert style, and either button dismisses the dialog after notifying
 * the activity.
 */
package com.zenbefen.android.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

public final class LowEnergyDialogFragment extends ProjectThemedDialogFragment {

    public static LowEnergyDialogFragment newInstance(int energy) {
        LowEnergyDialogFragment fragment = new LowEnergyDialogFragment();

        Bundle arguments = new Bundle(1);
        arguments.putInt("energy", energy);
        fragment.setArguments(arguments);

        return fragment;
    }

    private TextView titleView;
    private TextView energyView;
    private TextView notNowButton;
    private ImageView batteryIcon;

    private ThemedButton addButton;

    /**
     * Zero, whether set here or read from a missing key, selects the simple prompt.
     */
    private int energy = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches do not close the dialog, so it closes only through the buttons'
        // dismiss.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutRes.dlg_low_energy, container, false);
        titleView = (TextView) root.findViewById(AppResources.IdRes.title);
        energyView = (TextView) root.findViewById(AppResources.IdRes.energy);
        notNowButton = (TextView) root.findViewById(AppResources.IdRes.action_not_now);
        batteryIcon = (ImageView) root.findViewById(AppResources.IdRes.battery);
        addButton = (ThemedButton) root.findViewById(AppResources.IdRes.action_add);
        addButton.setOnClickListener(clickListener);
        notNowButton.setOnClickListener(clickListener);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            energy = savedInstanceState.getInt("energy", 0);
        }

        // Only positive amounts get the detailed prompt; zero and negative amounts fall to the
        // simple text.
        if (energy > 0) {
            // The price comes from the application's getPageIndex. The prompt gets the energy, the
            // price and their difference; energy 10 and price 3 give 10, 3 and 7. The difference
            // is not clamped, so energy 2 and price 5 pass -3.
            int price = ((BaseApplication) getActivity().getApplication()).getPageIndex();
            String energyPrompt = getString(AppResources.StringRes.prompt_low_energy, energy, price, (energy - price));
            energyView.setText(energyPrompt);
            energyView.setVisibility(View.VISIBLE);
        } else {
            // This is the resource-id overload of setText, so the simple prompt is resolved from
            // resources.
            energyView.setText(AppResources.StringRes.prompt_low_energy_simple);
            energyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("energy", energy);
    }

    @Override
    protected void applyTheme(@NonNull View root,
                              @NonNull AppTheme theme,
                              @NonNull ProjectStyle projectStyle) {
        super.applyTheme(root, theme, projectStyle);

        Purchases.LowEnergyAlertStyle alert = theme.purchases.lowEnergyAlert;

        batteryIcon.setColorFilter(theme.parseColor(alert.batteryColor), PorterDuff.Mode.SRC_ATOP);

        ThemedTextView.applyStyle(notNowButton, theme.getTextStyle(alert.cancelTextStyle));
        ThemedTextView.applyStyle(titleView, theme.getTextStyle(alert.messageTextStyle));
        ThemedTextView.applyStyle(energyView, theme.getTextStyle(alert.messageTextStyle));
        // Called after applyStyle so the theme's medium size, in sp, replaces the style's text
        // size.
        energyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.getMediumTextSize());
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            if (view.getId() == AppResources.IdRes.action_add) {
                if (activity instanceof LowEnergyListener) {
                    ((LowEnergyListener) activity).onAddEnergy();
                }
            } else {
                if (activity instanceof LowEnergyListener) {
                    ((LowEnergyListener) activity).onNotNow();
                }
            }
            dismiss();
        }
    };

    public interface LowEnergyListener {
        void onAddEnergy();

        void onNotNow();
    }

}
