/*
 * A project action that carries a retry limit and a retry counter, both parcelled after the
 * project fields.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

@SuppressLint("ParcelCreator")
public class RetryProjectServerAction extends ProjectServerAction {
    /**
     * The limit a new instance starts with unless a subclass changes it.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 3;

    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;

    /**
     * Starts at 1, not 0; callers change it through setRetryCount.
     */
    private int retryCount = 1;

    public RetryProjectServerAction(int projectId, short actionId) {
        super(projectId, actionId);
    }

    protected RetryProjectServerAction(Parcel in) {
        super(in);

        // The read order, limit then counter, must match writeToParcel, or the two values would be
        // swapped.
        maxRetryCount = in.readInt();
        retryCount = in.readInt();
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * Protected, so only subclasses can change the limit.
     */
    protected void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(maxRetryCount);
        dest.writeInt(retryCount);
    }

}
