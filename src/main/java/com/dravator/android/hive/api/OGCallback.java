package com.dravator.android.hive.api;

import com.dravator.android.hive.model.BadRequestException;
import com.dravator.android.hive.model.wolf.OG;

/**
 * Answer of {@link OGManager#extractOG(OGCallback)}, on the main thread. The OG may be null when
 * the service answers without a body.
 */
public interface OGCallback {

    void success(OG og);

    void failure(BadRequestException e);
}
