/*
 * Row holder whose label field the constructor leaves null; the code creating the holder must
 * assign it.
 */
package com.zenbefen.android.widget.wheel;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class WheelItemHolder extends RecyclerView.ViewHolder {

    TextView label;

    WheelItemHolder(View view) {
        super(view);
    }

}
