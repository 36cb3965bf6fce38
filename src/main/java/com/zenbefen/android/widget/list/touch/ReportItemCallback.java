package com.zenbefen.android.widget.list.touch;

/**
 * Marks a view holder whose row may be swiped away. Rows whose holder does not implement it
 * (headers, footers, add buttons) never move under a swipe.
 */
public interface ReportItemCallback {
}
