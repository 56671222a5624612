package com.dravator.android.hive.api;

import com.dravator.android.hive.utils.PreProPreferences;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Adds the PREPRO cookie stored by PreProPreferences to every request while PREPRO is active.
 * Unlike ImageUrlClient, the preference is read on each request.
 */
public class HttpCookieInterceptor implements Interceptor {

    /**
     * @param client the client this interceptor is added to; nothing is done with it.
     */
    public HttpCookieInterceptor(OkHttpClient client) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (PreProPreferences.isActive() && PreProPreferences.getApiCookie() != null) {
            request = request.newBuilder()
                    .addHeader("Cookie", PreProPreferences.getApiCookie())
                    .build();
        }
        return chain.proceed(request);
    }
}
