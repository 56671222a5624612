package com.dravator.android.hive.api;

import android.content.Context;

import com.dravator.android.hive.api.exceptions.ForbiddenBroadcastException;
import com.dravator.android.hive.api.exceptions.InternalServerErrorBroadcastException;
import com.dravator.android.hive.api.exceptions.NetworkBroadcastException;
import com.dravator.android.hive.api.exceptions.RateLimitBroadcastException;
import com.dravator.android.hive.api.exceptions.UnauthorizedBroadcastException;
import com.dravator.android.hive.api.exceptions.UnknownBroadcastException;
import com.dravator.android.hive.model.BadRequestException;
import com.dravator.android.hive.model.Error;

import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Turns a failed request into the Throwable that Retrofit hands on. A 400 whose body lists
 * errors becomes a {@link BadRequestException} holding them. Anything else becomes the matching
 * broadcast exception, whose constructor sends the broadcast that BaseActivity shows.
 */
public class HttpErrorHandler implements ErrorHandler {

    private final Context context;
    private final boolean withoutSignIn;

    public HttpErrorHandler(Context context) {
        this(context, false);
    }

    /**
     * @param withoutSignIn true for clients whose requests run without a signed-in user (app
     *                      configuration, login, sign-up). A 401 or 403 from them is the request's
     *                      own failure (a wrong password), so it becomes a BadRequestException
     *                      instead of the broadcast that sends the user to the sign-in screen.
     */
    public HttpErrorHandler(Context context, boolean withoutSignIn) {
        this.context = context;
        this.withoutSignIn = withoutSignIn;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {
            return new NetworkBroadcastException(context, cause);
        }
        int status = cause.getResponse() != null ? cause.getResponse().getStatus() : 0;

        if (status == 400) {
            ErrorBody body = readBody(cause);
            if (body != null && body.errors != null) {
                return new BadRequestException(cause.getMessage(), body.errors, cause);
            }
        } else if (withoutSignIn && (status == 401 || status == 403)) {
            ErrorBody body = readBody(cause);
            return new BadRequestException(cause.getMessage(), body != null ? body.errors : null, cause);
        } else if (status == 401) {
            return new UnauthorizedBroadcastException(context, cause);
        } else if (status == 403) {
            return new ForbiddenBroadcastException(context, cause);
        } else if (status == 429) {
            return new RateLimitBroadcastException(context, cause);
        } else if (status >= 500 && status < 600) {
            return new InternalServerErrorBroadcastException(context, cause);
        }
        return new UnknownBroadcastException(context, cause);
    }

    /**
     * The error body, or null when there is none or it is not the JSON of an error list.
     */
    private ErrorBody readBody(RetrofitError cause) {
        try {
            return (ErrorBody) cause.getBodyAs(ErrorBody.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * JSON of an error answer: {"errors":[{"paramName":..,"message":..,"code":..}]}.
     */
    private static class ErrorBody {
        List<Error> errors;
    }
}
