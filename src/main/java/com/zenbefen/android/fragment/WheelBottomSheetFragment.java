/*
 * Bottom sheet with a toolbar and a single wheel picker. Subclasses supply the title, the adapter,
 * the initial selection index and what to do with the chosen item. createView builds the wheel
 * through createWheelView, then finds the toolbar, sets its title and lets setupToolbar add the
 * close menu item. styleView themes the toolbar and close item and relies on createView having set
 * toolbar. Pressing close reads the wheel's selection, passes the item on and dismisses the sheet.
 */
package com.zenbefen.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.widget.themed.ThemedToolbar;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

public abstract class WheelBottomSheetFragment<T> extends PickerBottomSheetFragment {

    protected WheelAdapter<T> adapter;
    protected WheelRecyclerView wheel;
    protected ThemedToolbar toolbar;

    @Override
    protected View createView(@NonNull LayoutInflater inflater) {
        View rootView = createWheelView(inflater);
        toolbar = (ThemedToolbar) rootView.findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitle(getTitle());

        setupToolbar(toolbar);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void styleView(@NonNull View rootView, @NonNull AppTheme appTheme) {
        super.styleView(rootView, appTheme);

        toolbar.onThemeChanged(appTheme);
        ActionMenuItemView closeItem = (ActionMenuItemView) rootView.findViewById(AppResources.IdRes.action_close);
        ThemeUtils.applyThemeToView(closeItem, appTheme);
    }

    protected View createWheelView(@NonNull LayoutInflater inflater) {
        // The root is null because the view becomes the dialog's content through setContentView.
        View rootView = inflater.inflate(AppResources.LayoutRes.dlg_bottomsheet_onewheel, null);
        wheel = (WheelRecyclerView) rootView.findViewById(AppResources.IdRes.wheel);
        // The adapter is created and attached before getSelectionIndex is called with it, so the
        // selection index can come from the adapter's data.
        adapter = createAdapter(inflater.getContext());
        wheel.setAdapter(adapter);
        wheel.setSelection(getSelectionIndex(adapter));
        return rootView;
    }

    @NonNull
    protected abstract String getTitle();

    protected abstract int getSelectionIndex(@NonNull WheelAdapter<T> adapter);

    @NonNull
    protected abstract WheelAdapter<T> createAdapter(@NonNull Context context);

    protected abstract void onItemSelected(T item, int position);

    protected void setupToolbar(@NonNull Toolbar toolbar) {
        toolbar.inflateMenu(AppResources.MenuRes.bottomsheet_dialog);
        ActionMenuItemView closeItem = (ActionMenuItemView) toolbar.findViewById(AppResources.IdRes.action_close);
        closeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item skips onItemSelected, but the sheet is still dismissed.
                int selectedIndex = wheel.getSelection();
                T item = adapter.getItem(selectedIndex);
                if (item != null) {
                    onItemSelected(item, selectedIndex);
                }
                // Dismissing while allowing state loss lets the click close the sheet even after
                // the state has been saved.
                dismissAllowingStateLoss();
            }
        });
    }

}
