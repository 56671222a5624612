package com.dravator.android.hive.api;

import com.dravator.android.hive.api.client.PelicanApiClient;
import com.dravator.android.hive.model.BadRequestException;
import com.dravator.android.hive.model.ImageInfo;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Uploads one image to the image service (PelicanApiClient): either a file, optionally cropped,
 * or the image found at a URL, which the service fetches itself.
 */
public class ImageUploadManager {

    private String imageUrl;
    private TypedFile file;
    private Integer x;
    private Integer y;
    private Integer width;
    private Integer height;

    public ImageUploadManager(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The crop values may be null, which uploads the whole image.
     */
    public ImageUploadManager(TypedFile file, Integer x, Integer y, Integer width, Integer height) {
        this.file = file;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Starts the upload; the callback is called on the main thread.
     */
    public void uploadImage(final ImageUploadCallback callback) {
        RestCallback<ImageInfo> restCallback = new RestCallback<ImageInfo>() {
            @Override
            public void success(ImageInfo imageInfo, Response response) {
                callback.success(imageInfo);
            }

            @Override
            public void failure(BadRequestException e) {
                callback.failure(e);
            }
        };

        if (file != null) {
            PelicanApiClient.getInstance().request().uploadImage(file, x, y, width, height, restCallback);
        } else {
            PelicanApiClient.getInstance().request().uploadImageUrl(imageUrl, restCallback);
        }
    }
}
