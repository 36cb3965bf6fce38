// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.Callback (the kit is not served
// by the registry): the result callback of an asynchronous Twitter Kit call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
