package com.dravator.android.hive.api;

import com.dravator.android.hive.model.BadRequestException;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Callback of every asynchronous request. Failures reach {@link #failure(BadRequestException)}
 * as a BadRequestException that is never null: the one HttpErrorHandler made from a 400 body, or
 * else one carrying the message of the failed request.
 */
public abstract class RestCallback<T> implements Callback<T> {

    @Override
    public final void failure(RetrofitError error) {
        // Retrofit wraps whatever HttpErrorHandler returned as the cause of the error it hands on.
        Throwable cause = error.getCause();
        if (cause instanceof BadRequestException) {
            failure((BadRequestException) cause);
        } else {
            // The broadcast exceptions wrap the RetrofitError of the request, whose message
            // ("500 Internal Server Error", the network failure) is the readable one.
            RetrofitError origin = error;
            if (cause != null && cause.getCause() instanceof RetrofitError) {
                origin = (RetrofitError) cause.getCause();
            }
            failure(new BadRequestException(origin.getMessage(), null, origin));
        }
    }

    public abstract void failure(BadRequestException e);
}
