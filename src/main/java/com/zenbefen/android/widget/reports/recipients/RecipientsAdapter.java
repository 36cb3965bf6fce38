/*
 * Edits a list of recipient strings, one text field per row. Holders receive the adapter's own
 * list and write each edit straight back at the position they were last bound to, so that position
 * has to follow removals. The list is padded with empty strings to at least minCount entries, and
 * rows can be swiped away only while more than minCount remain.
 */
package com.zenbefen.android.widget.reports.recipients;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.list.touch.DismissableAdapter;
import com.zenbefen.android.widget.list.touch.ReportItemCallback;
import com.zenbefen.android.widget.themed.ThemedEditText;

import java.util.ArrayList;
import java.util.Collections;

public class RecipientsAdapter extends RecyclerView.Adapter<RecipientsAdapter.RecipientViewHolder> implements DismissableAdapter {

    private final ArrayList<String> recipients = new ArrayList<>();

    /**
     * Minimum row count: setRecipients pads up to it, and canDismiss allows a swipe only while the
     * list is longer.
     */
    private int minCount = 1;
    private String themeId;

    private final RecipientListener listener;

    public RecipientsAdapter(RecipientListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemDismiss(int position) {
        // After the removal the rows behind it move up one, so they are rebound to give their
        // holders the new position their text watchers write to. Example: with 4 recipients,
        // dismissing position 1 leaves 3 and rebinds positions 1 and 2.
        notifyItemRemoved(position);

        recipients.remove(position);
        int updateCount = recipients.size() - position;
        if (updateCount > 0) {
            notifyItemRangeChanged(position, updateCount);
        }

        if (listener != null) {
            listener.onRecipientRemoved(position);
        }
    }

    public void setRecipients(String... recipients) {
        this.recipients.clear();
        // A null or empty argument leaves only the padding, so with minCount 1 the result is a
        // single empty row.
        if (recipients != null && recipients.length != 0) {
            Collections.addAll(this.recipients, recipients);
        }

        // Pad with empty entries up to the minimum count
        if (this.recipients.size() < minCount) {
            int emptyCount = minCount - this.recipients.size();
            while (emptyCount > 0) {
                this.recipients.add("");
                emptyCount--;
            }
        }
        notifyDataSetChanged();
    }

    public void addRecipient(String recipient) {
        recipients.add(recipient);
        notifyItemInserted(recipients.size() - 1);
    }

    public ArrayList<String> getRecipients() {
        // Returns a copy, so changes to it do not reach the adapter; it includes empty padding
        // entries and any edited text.
        return new ArrayList<>(recipients);
    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new RecipientViewHolder(inflater.inflate(AppResources.LayoutRes.reports_recipient_item, parent, false), recipients);
    }

    @Override
    public void onBindViewHolder(RecipientViewHolder holder, int position) {
        holder.bind(recipients.get(position), position, themeId);
    }

    @Override
    public int getItemCount() {
        return recipients.size();
    }

    @Override
    public boolean canDismiss() {
        return recipients.size() > minCount;
    }

    public interface RecipientListener {

        void onRecipientRemoved(int position);

    }

    static final class RecipientViewHolder extends RecyclerView.ViewHolder implements ReportItemCallback {

        private ThemedEditText editText;
        /**
         * Adapter position from the last bind; the text watcher writes edits into this slot of the
         * shared list.
         */
        private int position;

        private String themeName;

        private ArrayList<String> recipients;

        // Writes edited text back into the shared recipients list
        private final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                recipients.remove(position);
                recipients.add(position, s.toString());
            }
        };

        RecipientViewHolder(View view, ArrayList<String> recipients) {
            super(view);
            this.editText = (ThemedEditText) view.findViewById(AppResources.IdRes.edit);
            this.recipients = recipients;
        }

        public void bind(String email, int position, String themeId) {
            // The theme is reapplied only when a non-null themeId differs from the name of the
            // last theme applied in this holder.
            if (themeId != null && (themeName == null || !TextUtils.equals(themeId, themeName))) {
                AppTheme theme = ThemeManager.getInstance().getThemeOrDefault(themeId);
                editText.onThemeChanged(theme);
                themeName = theme.getName();
            }

            this.position = position;
            // setText fires the text watcher, so the watcher is detached first to keep a rebind
            // from writing the shown text back into the list.
            editText.removeTextChangedListener(textWatcher);
            editText.setText(email);
            editText.addTextChangedListener(textWatcher);
        }

    }

}
