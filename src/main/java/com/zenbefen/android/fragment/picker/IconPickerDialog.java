/*
 * Lets the user pick one icon from the device's default icon set in a five-column grid inside a
 * themed bottom sheet, and returns the chosen icon name together with the caller's tag. createView
 * builds the toolbar and grid. styleView then builds the IconAdapter from the theme.
 * onCreateDialog copies the preselected icon from the arguments into that adapter, so the adapter
 * has to exist before the arguments are read. The selection lives only in the adapter, and tapping
 * the close action reads it and reports it to the activity or parent fragment that implements
 * OnIconSelectedListener.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.fragment.ThemedBottomSheetFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.SquareImageView;
import com.zenbefen.android.widget.themed.ThemedToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public final class IconPickerDialog extends ThemedBottomSheetFragment {

    private ThemedToolbar toolbar;
    private RecyclerView recyclerView;

    private IconAdapter adapter;
    /**
     * Caller-supplied tag, returned unchanged as componentTag with the result, which lets a host
     * that opens several pickers match each answer to its request.
     */
    private String tag;

    /**
     * Both values travel in the fragment arguments, which the fragment keeps across recreation. A
     * null selectedIcon leaves the adapter on its default of the first icon.
     */
    public static IconPickerDialog newInstance(String selectedIcon, String tag) {
        IconPickerDialog dialog = new IconPickerDialog();
        Bundle args = new Bundle(2);
        args.putString("selection", selectedIcon);
        args.putString("tag", tag);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        // The selection goes into the adapter built by styleView. A name that is not in the icon
        // list is still stored but highlights no cell.
        if (args != null) {
            String selection = args.getString("selection");
            if (selection != null) {
                adapter.setSelectedIcon(selection);
            }
            tag = args.getString("tag");
        }
        return bottomSheetDialog;
    }

    @Override
    protected void styleView(View view, AppTheme appTheme) {
        toolbar.onThemeChanged(appTheme);
        view.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));

        ActionMenuItemView closeMenuItem = (ActionMenuItemView) view.findViewById(AppResources.IdRes.action_close);
        ThemeUtils.applyThemeToView(closeMenuItem, appTheme);

        // A new adapter is built here because its colours come from the theme. Each call replaces
        // the previous adapter and resets the selection to the first icon until setSelectedIcon
        // runs again.
        adapter = new IconAdapter(appTheme);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(AppResources.LayoutRes.fr_images_picker, null);

        toolbar = (ThemedToolbar) view.findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitle(AppResources.StringRes.title_choose_icon);
        // The menu supplies the action_close item that the next statement wires to closeListener,
        // the only path in this class that returns a choice.
        toolbar.inflateMenu(AppResources.MenuRes.dialog_ok);

        ((ActionMenuItemView) view.findViewById(AppResources.IdRes.action_close))
                .setOnClickListener(closeListener);


        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.grid);

        // The span count 5 here must match the one given to GridSpacingDecoration, which uses it
        // to find the first and last rows.
        GridLayoutManager manager = new GridLayoutManager(inflater.getContext(), 5);
        recyclerView.setLayoutManager(manager);
        int spacing = DimensionUtils.dpToPx(8.0F, recyclerView.getContext());
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, 5));

        return view;
    }

    /**
     * Notifies the activity if it implements the listener, otherwise the parent fragment, never
     * both, then dismisses even when neither listens. dismissAllowingStateLoss avoids an exception
     * if the click arrives after the host has saved its state.
     */
    private void returnSelection() {
        if (getActivity() instanceof OnIconSelectedListener) {
            ((OnIconSelectedListener) getActivity()).onIconSelected(
                    adapter.getSelectedIcon(), tag);
        } else if (getParentFragment() instanceof OnIconSelectedListener) {
            ((OnIconSelectedListener) getParentFragment()).onIconSelected(
                    adapter.getSelectedIcon(), tag);
        }
        dismissAllowingStateLoss();
    }

    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelection();
        }
    };

    /**
     * Gives every cell a full spacing on its left and right, so neighbouring columns sit two
     * spacings apart while the outer edges get one. Vertical spacing is split so rows meet one
     * spacing apart, with a full spacing above the first row and below the last.
     */
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;
        private final int spanCount;

        GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;

            // Add top margin only for the first row
            if (parent.getChildLayoutPosition(view) < spanCount) {
                // When every icon fits in the first row this branch always wins, so that single
                // row gets only half spacing below it.
                outRect.top = spacing;
                outRect.bottom = spacing / 2;
            } else {
                // Example with 12 icons and a span of 5: 12 % 5 = 2, so positions 10 and 11 form
                // the last row and get the full bottom spacing, while positions 5 to 9 get half
                // spacing above and below. With 15 icons the remainder is 0, so inLastRows becomes
                // 5 and positions 10 to 14 count as the last row.
                int childCount = parent.getAdapter().getItemCount();

                int inLastRows = childCount % spanCount;
                if (inLastRows == 0) {
                    inLastRows = spanCount;
                }

                if (parent.getChildLayoutPosition(view) >= childCount - inLastRows) {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing;
                } else {
                    // The halves use integer division, so an odd spacing such as 21 px gives 10 +
                    // 10 = 20 between interior rows.
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;
                }
            }
        }
    }

    /**
     * Holds the icon names, the one selected name and two theme colours. The icon list comes from
     * DeviceIcons and must not be empty, because its first entry is the initial selection.
     */
    private static final class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {

        private final List<String> icons;
        private String selected;
        private int iconTint;
        private int accentColor;

        IconAdapter(AppTheme appTheme) {
            // Icons are tinted dark on light themes and light on dark themes, and the primary
            // colour fills the selected cell.
            this.iconTint = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
            this.accentColor = appTheme.getPrimaryColor();
            this.icons = DeviceIcons.getDefaultIcons();
            this.selected = icons.get(0);
        }

        String getSelectedIcon() {
            return selected;
        }

        void setSelectedIcon(String iconTag) {
            selected = iconTag;
            // indexOf returns -1 for an unknown name, and the range check keeps that from reaching
            // notifyItemChanged.
            int position = icons.indexOf(iconTag);
            if (position >= 0 && position < icons.size()) {
                notifyItemChanged(position);
            }
        }

        /**
         * Every cell shares itemClickListener and gets a StateListDrawable background whose look
         * follows the view's selected flag, so binding only has to call setSelected.
         */
        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            SquareImageView iconView = new SquareImageView(parent.getContext());
            iconView.setOnClickListener(itemClickListener);

            int iconPadding = DimensionUtils.dpToPx(8.0F, parent.getContext());
            iconView.setPaddingRelative(iconPadding, iconPadding, iconPadding, iconPadding);

            float borderRadius = DimensionUtils.dpToPxExact(3.0F, parent.getContext());
            StateListDrawable background = new StateListDrawable();

            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.RECTANGLE);
            selectedDrawable.setColor(accentColor);
            selectedDrawable.setCornerRadius(borderRadius);

            // StateListDrawable uses the first entry whose state matches, so the selected entry is
            // added before the WILD_CARD entry, which matches any state and serves as the
            // fallback.
            background.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

            GradientDrawable defaultDrawable = new GradientDrawable();
            defaultDrawable.setShape(GradientDrawable.RECTANGLE);
            defaultDrawable.setStroke(0, 0);
            defaultDrawable.setColor(Color.TRANSPARENT);
            defaultDrawable.setCornerRadius(borderRadius);

            background.addState(StateSet.WILD_CARD, defaultDrawable);

            iconView.setBackground(background);

            return new IconViewHolder(iconView);
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            SquareImageView iconView = (SquareImageView) holder.itemView;

            String iconTag = icons.get(position);
            iconView.setImageResource(DeviceIcons.getIconResOrDefault(iconTag, iconView.getContext()));
            // The selected flag drives the accent background. The tag set below is what the click
            // listener reads back to learn which icon was tapped.
            iconView.setSelected(iconTag.equals(selected));
            iconView.setColorFilter(iconTint);
            iconView.setTag(iconTag);
        }

        @Override
        public int getItemCount() {
            return icons.size();
        }

        /**
         * Takes the new selection from the tapped view's tag and redraws both the previously
         * selected cell and the new one, so the old highlight clears and the new one appears.
         * Tapping the current icon redraws that cell twice.
         */
        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();

                int previousPosition = icons.indexOf(selected);

                selected = tag;
                if (previousPosition >= 0 && previousPosition < icons.size()) {
                    notifyItemChanged(previousPosition);
                }

                int position = icons.indexOf(selected);
                if (position >= 0 && position < icons.size()) {
                    notifyItemChanged(position);
                }
            }
        };
    }

    private static final class IconViewHolder extends RecyclerView.ViewHolder {

        SquareImageView iconView;

        IconViewHolder(View itemView) {
            super(itemView);
            this.iconView = (SquareImageView) itemView;
        }
    }

    /**
     * tag is the chosen icon name, and componentTag is the tag given to newInstance, returned
     * unchanged.
     */
    public interface OnIconSelectedListener {
        void onIconSelected(String tag, String componentTag);
    }

}
