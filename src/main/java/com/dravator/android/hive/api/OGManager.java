package com.dravator.android.hive.api;

import com.dravator.android.hive.api.client.WolfApiClient;
import com.dravator.android.hive.model.BadRequestException;
import com.dravator.android.hive.model.wolf.OG;

import retrofit.client.Response;

/**
 * Reads the Open Graph tags of a web page through the OG service (WolfApiClient).
 */
public class OGManager {

    private String url;

    public OGManager(String url) {
        this.url = url;
    }

    /**
     * Starts the request; the callback is called on the main thread.
     */
    public void extractOG(final OGCallback callback) {
        WolfApiClient.getInstance().request().getOG(url, new RestCallback<OG>() {
            @Override
            public void success(OG og, Response response) {
                callback.success(og);
            }

            @Override
            public void failure(BadRequestException e) {
                callback.failure(e);
            }
        });
    }
}
