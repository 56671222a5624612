package com.dravator.android.hive.views.components.imageSheetPicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravator.android.hive.utils.SharedObjects;

import java.io.File;

/**
 * Dialog that offers the camera (request code REQUEST_CAMERA) and the gallery (REQUEST_GALLERY),
 * and hands the chosen Item to the listener. The camera writes its photo to a new file in the
 * app's external pictures folder, whose URI getCurrentPhotoPath returns.
 */
public class ImageSheetPicker {

    private final Activity activity;
    private final IImagePickerSheetListener listener;
    private String currentPhotoPath;

    public ImageSheetPicker(Activity activity, IImagePickerSheetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Each showing names a new camera output file.
     */
    public void show() {
        File photoFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri photoUri = Uri.fromFile(photoFile);
        currentPhotoPath = photoUri.toString();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        final Item[] items = {
                new Item(ContextCompat.getDrawable(activity, android.R.drawable.ic_menu_camera), "Camera", cameraIntent, SharedObjects.REQUEST_CAMERA),
                new Item(ContextCompat.getDrawable(activity, android.R.drawable.ic_menu_gallery), "Gallery", galleryIntent, SharedObjects.REQUEST_GALLERY)
        };
        // Each row shows the item's title with its drawable on the left.
        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(activity, android.R.layout.select_dialog_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(items[position].getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(items[position].getDrawable(), null, null, null);
                return row;
            }
        };

        new AlertDialog.Builder(activity)
                .setAdapter(adapter, (dialog, which) -> listener.onItemSelected(items[which]))
                .show();
    }

    /**
     * The URI string of the last camera output file.
     */
    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }
}
