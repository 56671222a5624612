/*
 * Builds a preview card for a shared link from its OG data and adds it to a parent view.
 * addLinkView picks a video or plain link layout, fills in the title, site and description, and
 * lets a next button cycle through the OG images. The index of the image last shown is kept in
 * selectedImageIndex, which can be read back through the getters along with the uri, OG data and
 * video flag. Each call to addLinkView overwrites these fields.
 */
package com.dravator.android.hive.views.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravator.android.hive.R;
import com.dravator.android.hive.api.client.ImageUrlClient;
import com.dravator.android.hive.model.wolf.OG;

public class AttachedLinkView extends View {

    Context context;
    /**
     * Index of the image currently shown in the card, set on each click of next.
     */
    int selectedImageIndex;
    String uri;
    OG og;
    /**
     * Only ever set to true, never back to false.
     */
    boolean isVideo;

    protected IAttachedLink listener;

    public void setListener(IAttachedLink listener) {
        this.listener = listener;
    }

    View view;

    /**
     * No layout is inflated here; addLinkView inflates one on each call.
     */
    public AttachedLinkView(Context context) {
        super(context);
        this.context = context;
    }

    public String getUri() {
        return uri;
    }

    public int selectedImageIndex() {
        return selectedImageIndex;
    }

    public OG getOG() {
        return og;
    }

    public boolean isVideo (){
        return isVideo;
    }

    public void addLinkView(ViewGroup parentView, OG og, String uri) {
        this.og = og;
        this.uri = uri;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The video layout is used only for a "video" type from YouTube or Vimeo, with the site
        // name matched ignoring case. Without a type or site name the link layout is used.
        if (og.getType() != null && og.getType().contains("video") && ("youtube".equalsIgnoreCase(og.getSiteName()) || "vimeo".equalsIgnoreCase(og.getSiteName()))) {
            isVideo = true;
            view = inflater.inflate(R.layout.view_attached_videolink, null);
        } else {
            view = inflater.inflate(R.layout.view_attached_link, null);
        }

        final ImageView image = (ImageView) view.findViewById(R.id.image_url);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView site = (TextView) view.findViewById(R.id.site);
        TextView description = (TextView) view.findViewById(R.id.description);
        ImageButton next = (ImageButton) view.findViewById(R.id.next);

        // A one-element array so the anonymous click listener can update it; it holds the index of
        // the next image to show.
        final int[] index = {0};

        if (og.getImages() != null && og.getImages().size() > 0) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wraps round: with 3 images, clicks show 0, 1 and 2, then index 3 is reset to
                    // 0.
                    if (index[0] > og.getImages().size() - 1) index[0] = 0;
                    String urlImage = og.getImages().get(index[0]).getUrl();
                    selectedImageIndex = index[0];
                    ImageUrlClient.getInstance().picasso()
                            .load(urlImage)
                            .fit().centerCrop()
                            .placeholder(R.drawable.img_default)
                            .into(image);
                    index[0] = index[0] + 1;
                }
            });
            // Shows the first image at once and leaves index at 1 for the next click.
            next.performClick();
            // With one image there is nothing to cycle to, so the button is hidden after that
            // image is shown.
            if (og.getImages().size() < 2) next.setVisibility(View.GONE);
        } else {
            // With no images, selectedImageIndex is left unchanged.
            image.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }

        title.setText(og.getTitle());
        site.setText(og.getSiteName());
        description.setText(og.getDescription());

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        parentView.addView(view);
    }

    public interface IAttachedLink {
        void onRemoveView();
    }
}
