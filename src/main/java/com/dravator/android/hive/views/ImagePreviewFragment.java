package com.dravator.android.hive.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravator.android.hive.R;

/**
 * Shows a picked image with discard and accept. Accept hands the image to the host activity, which
 * must implement ImagePreviewListener; both buttons close the preview by popping the back stack.
 */
public class ImagePreviewFragment extends Fragment {

    /**
     * Held in a field, not in the arguments, so the saved state never carries the bitmap.
     */
    private Bitmap bitmap;

    public interface ImagePreviewListener {
        void onImageAccepted(Bitmap bitmap);
    }

    public static ImagePreviewFragment newInstance(Bitmap bitmap) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.bitmap = bitmap;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        ((ImageView) view.findViewById(R.id.image_preview)).setImageBitmap(bitmap);

        view.findViewById(R.id.image_preview_cancel).setOnClickListener(v -> getFragmentManager().popBackStack());
        view.findViewById(R.id.image_preview_accept).setOnClickListener(v -> {
            getFragmentManager().popBackStack();
            ((ImagePreviewListener) getActivity()).onImageAccepted(bitmap);
        });

        return view;
    }
}
