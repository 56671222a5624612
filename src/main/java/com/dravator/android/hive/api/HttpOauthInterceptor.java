package com.dravator.android.hive.api;

import com.dravator.android.hive.CustomApplication;
import com.dravator.android.hive.model.OAuth;
import com.dravator.android.hive.utils.Utils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Adds "Authorization: Bearer <access token>" to every request while a signed-in user's token is
 * stored (AUTH_PREFERENCE); without one the request goes out unchanged.
 */
public class HttpOauthInterceptor implements Interceptor {

    /**
     * @param client the client this interceptor is added to; nothing is done with it.
     */
    public HttpOauthInterceptor(OkHttpClient client) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        OAuth auth = Utils.retrieveAuthPreference(CustomApplication.getContext());
        if (auth != null) {
            request = request.newBuilder()
                    .header("Authorization", "Bearer " + auth.getAccessToken())
                    .build();
        }
        return chain.proceed(request);
    }
}
