package com.dravator.android.hive.api;

import com.dravator.android.hive.model.BadRequestException;
import com.dravator.android.hive.model.ImageInfo;

/**
 * Answer of {@link ImageUploadManager#uploadImage(ImageUploadCallback)}, on the main thread.
 */
public interface ImageUploadCallback {

    void success(ImageInfo imageInfo);

    void failure(BadRequestException e);
}
