/*
 * Base for fragments that want server responses from the hosting activity. It registers itself
 * with an AbstractActivity host on resume and unregisters on pause, so callbacks arrive only while
 * it is resumed. onError does nothing unless a subclass overrides it. sendAction hands actions to
 * AbstractActivity.dispatchAction with this fragment as the listener.
 */
package com.zenbefen.android.fragment;

import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;

public abstract class CommunicationFragment extends BaseFragment
        implements CommunicationService.ServerResponseListener {

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).addServerResponseListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).removeServerResponseListener(this);
        }
    }

    @Override
    public void onError(int transportId, int transportKind, int statusCode) {

    }

    protected void sendAction(ServerAction action) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            AbstractActivity.dispatchAction(action, this);
        }
    }

}
