/*
 * Screen that shows AcknowledgementsFragment under a title with back navigation. It returns false
 * from both of AbstractActivity's service hooks, shouldBindService and isConnectRequired, so it
 * asks neither for a service binding nor for a connection.
 */
package com.zenbefen.android.activity;

import android.os.Bundle;

import com.zenbefen.android.R;
import com.zenbefen.android.fragment.AcknowledgementsFragment;

/**
 * Hosts the licence list of AcknowledgementsFragment, opened from the About screen. The fragment
 * opens its links in WebViewActivity.
 */
public final class AcknowledgementsActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_acknowledgements);

        setTitle(R.string.title_acknowledgements);
        enableBackNavigation();

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace rather than add, so the container holds only this fragment.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_fr, new AcknowledgementsFragment())
                    .commit();
        }
    }

    @Override
    protected boolean shouldBindService() {
        return false;
    }

    @Override
    protected boolean isConnectRequired() {
        return false;
    }
}
