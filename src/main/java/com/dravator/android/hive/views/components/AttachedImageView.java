/*
 * Shows an image the user attaches and turns it into a file for upload. addImage loads the Uri
 * through the shared Picasso instance, scaled down to fit 2048 by 2048, into an inflated layout,
 * and adds that layout to the given parent. setEditedImage swaps in an edited bitmap. getTypedFile
 * writes either the edited bitmap or the image reloaded without resizing to a file on a background
 * task, then passes the TypedFile, or null on failure, to the listener's setImageFile. addImage
 * must run first, since it sets imageUri and the extension used for the file name and format.
 */
package com.dravator.android.hive.views.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravator.android.hive.R;
import com.dravator.android.hive.api.client.ImageUrlClient;
import com.dravator.android.hive.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import retrofit.mime.TypedFile;

public class AttachedImageView extends View {

    Context context;

    Uri imageUri;
    Bitmap imageBitmap;

    /**
     * When non-null, this bitmap rather than the Uri is what getTypedFile writes out.
     */
    Bitmap editedImageBitmap;
    /**
     * Set only in addImage and only for a non-null Uri. If still null, the file name ends in
     * ".null" through string concatenation.
     */
    String imageExtension;

    ImageView imageView;
    View view;

    protected IAttachedImage listener;

    public void setListener(IAttachedImage listener) {
        this.listener = listener;
    }

    public AttachedImageView(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public AttachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public AttachedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so nothing is attached yet; addImage sets its layout params
        // and adds it to a parent.
        view = inflater.inflate(R.layout.view_attached_image, null);
        imageView = (ImageView) view.findViewById(R.id.image);
    }

    /**
     * Returns nothing: the file reaches the listener later, either from
     * ProcessImageTask.onPostExecute or from originalImageTarget on a load failure.
     */
    public void getTypedFile () {
        if (editedImageBitmap != null) {
            ProcessImageTask task = new ProcessImageTask(editedImageBitmap);
            task.execute();
        } else {
            // No resize here, unlike addImage, so the file is built from the image at its decoded
            // size.
            ImageUrlClient.getInstance().picasso().load(imageUri).into(originalImageTarget);
        }
    }

    private Target originalImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ProcessImageTask task = new ProcessImageTask(bitmap);
            task.execute();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The listener receives null, as when the bitmap could not be written to a file.
            Toast.makeText(getContext(), R.string.notification_image_errorLoading, Toast.LENGTH_LONG).show();
            if (listener != null)
                listener.setImageFile(null);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Passing null clears the edited image, so getTypedFile falls back to reloading imageUri.
     */
    public void setEditedImage (Bitmap editedImage) {
        this.editedImageBitmap = editedImage;
        imageView.setImageBitmap(this.editedImageBitmap);
    }

    private void removeImage() {
        imageView.setImageBitmap(null);
    }

    public void addImage(ViewGroup parentView, Uri imageUri) {
        this.imageUri = imageUri;

        if (imageUri != null)
            this.imageExtension = Utils.getFileExtension(getContext(), imageUri);

        // The load is asynchronous: the layout is added to the parent at once and shows the bitmap
        // when picassoTarget gets it. onlyScaleDown with centerInside keeps the aspect ratio, so a
        // 4000 by 3000 image becomes 2048 by 1536, while a 1000 by 800 image is left as it is.
        ImageUrlClient.getInstance().picasso().load(imageUri).resize(2048, 2048).onlyScaleDown().centerInside().into(picassoTarget);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        parentView.addView(view);
    }

    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Assigns the outer field, not the ProcessImageTask field of the same name.
            imageBitmap = bitmap;
            imageView.setImageBitmap(imageBitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.d("ERROR", "onBitmapFailed");
            // No listener call here, unlike a failure in originalImageTarget; only a toast is
            // shown.
            Toast.makeText(context, R.string.notification_image_errorLoading, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    /**
     * Writes the bitmap to disk on a background thread and reports the result on the main thread.
     */
    class ProcessImageTask extends AsyncTask<Void,Void,TypedFile> {
        private Bitmap imageBitmap;

        public ProcessImageTask(Bitmap imageBitmap) {
            this.imageBitmap = imageBitmap;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected TypedFile doInBackground(Void... args) {
            // A fixed name, so each call overwrites the last file; with extension "jpg" the path
            // is the files directory followed by "/temp314.jpg".
            String imageName = "/temp314." + imageExtension;

            TypedFile typedFile = null;
            String imageFilePath = context.getFilesDir().getPath() + imageName;
            // A null result counts as failure and yields a null TypedFile.
            File imageFile = Utils.processBitmapToFile(imageBitmap, imageFilePath, imageExtension);

            if (imageFile != null)
                typedFile = new TypedFile("image/*", imageFile);

            return typedFile;
        }

        @Override
        protected void onPostExecute(TypedFile typedFile) {
            // The listener receives the file, or null when writing failed; without a listener the
            // result is dropped.
            if (typedFile != null && listener != null)
                listener.setImageFile(typedFile);
            else if (listener != null)
                listener.setImageFile(null);
        }
    }

    /**
     * Of these callbacks, this class itself calls only setImageFile.
     */
    public interface IAttachedImage {
        void onEditImage (Bitmap image);
        void setImageFile(TypedFile imageFile);
        void onRemoveView();
    }
}
