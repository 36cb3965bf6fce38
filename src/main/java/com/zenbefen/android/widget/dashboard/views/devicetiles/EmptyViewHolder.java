/*
 * Holds a padding cell view with no binding logic of its own.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class EmptyViewHolder extends RecyclerView.ViewHolder {

    EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
