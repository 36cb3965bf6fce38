/*
 * Row holder for a prompt text row; it only applies the current theme to its PromptTextView, once,
 * at creation.
 */
package com.zenbefen.android.widget.reporting.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.themed.text.PromptTextView;

class PromptHolder extends RecyclerView.ViewHolder {

    PromptHolder(View view) {
        super(view);
        ((PromptTextView) view).onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

}
