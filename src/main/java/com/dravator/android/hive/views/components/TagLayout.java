package com.dravator.android.hive.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravator.android.hive.R;
import com.dravator.android.hive.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagLayout extends RelativeLayout implements Serializable {

    private static final int THEME_LIGHT = 1;
    private static final int THEME_DARK = 2;

    private LayoutInflater mInflater;                   // Inflater class
    private List<Tag> mTags = new ArrayList<>();        // Tags list
    private Tag.OnTagClickListener mClickListener;      // Tag view click listener
    private boolean mInitialized = false;               // This view was initialized

    private Tag.OnTagDeleteListener mDeleteListener;    // Tag delete listener
    private Tag.OnSeeMoreClickListener mSeeMoreListener;// See more listener
    private int mWidth;                                 // Measured tag layout view
    /**
     * These defaults are raw pixels. The setters take dp and store pixels, and layoutWidthOffset
     * is converted where it is used.
     */
    private int lineMargin = 5;                         // Line margin
    private int tagMargin = 5;                          // Horizontal margin
    private int textPaddingLeft = 4;                    // Text padding
    private int textPaddingRight = 4;                   // Text padding
    private int textPaddingTop = 2;                     // Text padding
    private int textPaddingBottom = 4;                  // Text padding
    private int layoutWidthOffset = 2;                  // Layout width offset (in DP)
    private float textSize = 11f;                       // Tag text size
    private int radius = 2;                             // Corner radius for background
    private int backgroundColor;                        // Layout background
    private int pressBackgroundColor;                   // Background on touch mode
    private int borderColor;                            // Border color
    private float borderSize;                           // Border size (in DP)
    private int textColor;                              // The color of the text
    private int theme;                                  // See constants in this class
    private boolean deletableByDefault;                 // If all tags are deletables by default
    private boolean addSeeMoreTag;                      // If the last tag is the "more" tag
    private String initialTag;                          // If the attribute is set than a tag is drawn at first position with initial tag string
    private transient Drawable background;              // Drawable background

    private String deleteIcon = "x";
    private int deleteIndicatorColor = Color.parseColor("#666666");
    private float deleteIndicatorSize = 14f;            // Delete size in SP



    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public TagLayout(Context context) {
        super(context, null);
        initialize(context, null, 0);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public TagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * Save the size of the view
     *
     * @param width
     * @param height
     * @param oldWidth
     * @param oldHeight
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mWidth = width;
    }

    /**
     * Initialize the width of the view
     *
     * @param widthMeasureSpec  width measured
     * @param heightMeasureSpec height measured
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();

        // A zero measured width is ignored so an earlier positive width is not lost.
        if (w > 0) mWidth = w;
    }

    /**
     * Draw the tags for this view
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw pass removes all child views and rebuilds them from mTags.
        drawTags();
    }

    /**
     * Add a tag to the list
     *
     * @param tag Tag text to create
     */
    public void addTag(Tag tag) {
        // New ordinary tags go in front of the last entry so the see-more tag stays last, e.g.
        // [first, +] plus A gives [first, A, +]. This requires the see-more tag to be in the list
        // already.
        if (isAddSeeMoreTag() && !tag.isSeeMore() && !tag.isFirstTag()) {
            int nextToLast = mTags.size() - 1;
            mTags.add(nextToLast, tag);
        } else {
            mTags.add(tag);
        }

        drawTags();
    }

    /**
     * Delete the current list and create a new one
     *
     * @param tags Each new tag in the list
     */
    public void newTagsList(List<Tag> tags) {

        // A null list changes nothing. An empty one still clears down to the first and see-more
        // tags.
        if (tags != null) {
            if (tags.size() == 0) {
                drawTags();
            }

            clearList();
            for (Tag item : tags) addTag(item);
        }

    }

    /**
     * Get the current tags
     *
     * @return The current tags
     */
    public List<Tag> getTags() {
        // This returns the internal list itself; changes show on the next drawTags.
        return mTags;
    }

    /**
     * Remove a tag
     *
     * @param position Tag position to remove
     */
    public void remove(int position) {

        // Positions past the end are ignored. Positions count the first and see-more tags too.
        if (position < mTags.size()) {
            mTags.remove(position);
            drawTags();
        }

    }

    /**
     * Remove all the tag views
     */
    public void removeAll() {
        // Only the views are removed; mTags is kept, so the next drawTags brings them back.
        removeAllViews();
    }

    /**
     * Set an listener for when any tag is clicked
     *
     * @param listener Click listener
     */
    public void setOnTagClickListener(Tag.OnTagClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Set an listener for when a tag will be deleted
     *
     * @param listener
     */
    public void setOnTagDeleteListener(Tag.OnTagDeleteListener listener) {
        mDeleteListener = listener;
    }

    /**
     * Set an listener for when the see more tag is clicked
     *
     * @param listener
     */
    public void setOnSeeMoreClickListener(Tag.OnSeeMoreClickListener listener) {
        mSeeMoreListener = listener;
    }

    /**
     * Line margin
     *
     * @return line margin
     */
    public int getLineMargin() {
        return lineMargin;
    }

    /**
     * Set the line margin (parameter in dp)
     *
     * @param mLineMargin line margin
     */
    public void setLineMargin(float mLineMargin) {
        // The new margin applies only from the next drawTags.
        lineMargin = Utils.dpToPixels(getContext(), mLineMargin);
    }

    /**
     * Tag margin
     *
     * @return tag margin
     */
    public int getTagMargin() {
        return tagMargin;
    }

    /**
     * Set tag margin (parameter in dp)
     *
     * @param mTagMargin tag margin
     */
    public void setTagMargin(float mTagMargin) {
        tagMargin = Utils.dpToPixels(getContext(), mTagMargin);
    }

    /**
     * Left text padding
     *
     * @return left text padding
     */
    public int getTextPaddingLeft() {
        return textPaddingLeft;
    }

    /**
     * Set the left text padding (parameter in dp)
     *
     * @param mTextPaddingLeft left text padding
     */
    public void setTextPaddingLeft(float mTextPaddingLeft) {
        textPaddingLeft = Utils.dpToPixels(getContext(), mTextPaddingLeft);
    }

    /**
     * Right text padding
     *
     * @return right text padding
     */
    public int getTextPaddingRight() {
        return textPaddingRight;
    }

    /**
     * Set the right text padding (parameter in dp)
     *
     * @param mTextPaddingRight right text padding
     */
    public void setTextPaddingRight(float mTextPaddingRight) {
        textPaddingRight = Utils.dpToPixels(getContext(), mTextPaddingRight);
    }

    /**
     * Top text padding
     *
     * @return top text padding
     */
    public int getTextPaddingTop() {
        return textPaddingTop;
    }

    /**
     * Set the top text padding (parameter in dp)
     *
     * @param mTextPaddingTop top text padding
     */
    public void setTextPaddingTop(float mTextPaddingTop) {
        textPaddingTop = Utils.dpToPixels(getContext(), mTextPaddingTop);
    }

    /**
     * Bottom text padding
     *
     * @return bottom text padding
     */
    public int getTextPaddingBottom() {
        return textPaddingBottom;
    }

    /**
     * Set the bottom text padding (parameter in dp)
     *
     * @param mTextPaddingBottom bottom text padding
     */
    public void setTextPaddingBottom(float mTextPaddingBottom) {
        textPaddingBottom = Utils.dpToPixels(getContext(), mTextPaddingBottom);
    }

    /**
     * Theme set to the view
     *
     * @return theme
     */
    public int getTheme() {
        return theme;
    }

    /**
     * Set the theme for the view
     *
     * @param mTheme theme
     */
    public void setTheme(int mTheme) {
        theme = mTheme;
    }

    /**
     * Check if deletable by default
     *
     * @return deletable by default
     */
    public boolean isDeletableByDefault() {
        return deletableByDefault;
    }

    /**
     * Set that all tags are deletable by default
     *
     * @param mTypeDeletable deletable by default
     */
    public void setDeletableByDefault(boolean mTypeDeletable) {
        deletableByDefault = mTypeDeletable;
    }

    /**
     * Return if the view set the see more tag
     *
     * @return See more tag set
     */
    public boolean isAddSeeMoreTag() {
        return addSeeMoreTag;
    }

    /**
     * Choose if a see more tag will be added.
     *
     * @param addSeeMoreTag True for see more tag false otherwise
     */
    public void setAddSeeMoreTag(boolean addSeeMoreTag) {
        this.addSeeMoreTag = addSeeMoreTag;
    }

    /**
     * Return the tag drawable background
     *
     * @return View Background
     */
    @Override
    public Drawable getBackground() {
        return background;
    }

    /**
     * Set a custom drawable for background selector
     *
     * @param background View Background
     */
    @Override
    public void setBackground(Drawable background) {
        // The drawable is kept for the tag backgrounds instead of being applied to the layout.
        this.background = background;
    }

    /**
     * Initialize method
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        // Light is the default theme.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TagLayout, defStyle, defStyle);
        setTheme(typeArray.getInt(R.styleable.TagLayout_tagTheme, THEME_LIGHT));
        setAddSeeMoreTag(typeArray.getBoolean(R.styleable.TagLayout_tagAddSeeMore, false));
        setDeletableByDefault(typeArray.getBoolean(R.styleable.TagLayout_tagDeletable, false));
        initialTag = typeArray.getString(R.styleable.TagLayout_tagInitial);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewTreeObserver mViewTreeObserver = getViewTreeObserver();

        // This fires on every layout but draws only the first time; later redraws come from onDraw
        // and list changes.
        mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!mInitialized) {
                    mInitialized = true;
                    drawTags();
                }
            }

        });

        // Colors are set only here, so calling setTheme later changes only the stored value.
        if (getTheme() == THEME_DARK) {
            initDark();
        } else {
            initLight();
        }

        // The first tag is added before the see-more tag, so the list starts as [first, +].
        chooseInitialTag("followers");

        if (isAddSeeMoreTag()) {
            addSeeMoreTag("+");
        }

        typeArray.recycle();
    }

    /**
     * Add the see more tag
     * @param seeMoreText the see more text
     */
    private void addSeeMoreTag(String seeMoreText) {
        Tag seeMoreTag = new Tag(seeMoreText, null);
        seeMoreTag.setSeeMore(true);
        seeMoreTag.setDeletable(false);

        addTag(seeMoreTag);
    }

    /**
     * Insert the default tag if exists, or the tag with a default setted string.
     * @param tagDefault default string, if not default tag setted.
     */
    private void chooseInitialTag(String tagDefault) {
        Tag firstTag;

        if (initialTag != null) {
            firstTag = new Tag(initialTag, null);
        } else {
            // Without the attribute, a "followers" tag with its icon shown is used.
            firstTag = new Tag(tagDefault, null);
            firstTag.setIconified(true);
        }

        firstTag.setDeletable(false);
        firstTag.setFirstTag(true);
        addTag(firstTag);
    }

    /**
     * Dark values
     */
    private void initDark() {
        backgroundColor = Color.TRANSPARENT;
        pressBackgroundColor = Color.TRANSPARENT;
        textColor = Color.parseColor("#ffffff");
        borderSize = 2;
        borderColor = Color.parseColor("#ffffff");
    }

    /**
     * Light values
     */
    private void initLight() {
        backgroundColor = Color.parseColor("#dddddd");
        pressBackgroundColor = Color.parseColor("#cccccc");
        textColor = Color.parseColor("#666666");
        borderSize = 0;
        borderColor = Color.parseColor("#ffffff");
    }


    /**
     * Draw each tag in the correct position
     */
    private void drawTags() {
        // Nothing is drawn before the first global layout, because line breaking needs mWidth;
        // tags added earlier are only stored.
        if (!mInitialized) return;
        removeAllViews();

        float total = getPaddingLeft() + getPaddingRight();        // The width of all tokens added plus his margin
        int indexSolve = 1;                                        // This index is used to know the item before no breaklines
        int indexBottom = 1;                                       // This index is used to know the top element in relation with the maximum width tags
        int indexId = 1;                                           // Id to know the current tag position
        Tag tagPre = null;

        /********************* MAIN LOOP FOR DRAW THE TAG ***************************************/
        for (final Tag tag : mTags) {
            // position is zero-based for listeners. View ids start at 1 because RelativeLayout
            // reads an anchor of 0 as no anchor.
            final int position = indexId - 1;

            // Inflate the view for this tag
            View view = mInflater.inflate(R.layout.view_tag_item, null);
            adaptStyle(tag, view);
            view.setId(indexId);
            view.setBackgroundDrawable(getSelector(tag));
            TextView textViewTag = (TextView) view.findViewById(R.id.tag_item_content);
            textViewTag.setText(tag.getText());
            textViewTag.setTextColor(textColor);
            textViewTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // See-more clicks go only to mSeeMoreListener, never to the tag click
                    // listener.
                    if (tag.isSeeMore()) {
                        if (mSeeMoreListener != null) {
                            mSeeMoreListener.onSeeMoreClick();
                        }
                    } else if (mClickListener != null) {
                        mClickListener.onTagClick(tag, position);
                    }

                }
            });

            // Estimated width is text width + left padding + right padding twice + 26 px. E.g.
            // text 50, paddings 4 and 4 gives 50 + 4 + 8 + 26 = 88.
            float widthView = textViewTag.getPaint().measureText(tag.getText()) + getTextPaddingLeft() + getTextPaddingRight() * 2 + 26;

            widthView = deletingTagConfig(widthView, view, tag, position);

            RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // A tag starts a new line when total + its width + layoutWidthOffset (in pixels)
            // reaches mWidth. E.g. mWidth 300, total 200, width 88, offset 4 gives 292, so it
            // stays.
            lpView.bottomMargin = getLineMargin();

            // Check if it fits in the actual line
            if (mWidth <= (total + widthView + Utils.dpToPixels(getContext(), layoutWidthOffset))) {
                // It doesnt fits in the actual line so line break, the view is aligned with the bottom most
                lpView.addRule(RelativeLayout.BELOW, indexBottom);

                // New line, new width so we reset it
                total = getPaddingLeft() + getPaddingRight();

                // This is now the first index of line break
                indexSolve = indexId;

                // This is now the most bottom element, the same as indexSolve
                indexBottom = indexId;
            } else {
                // The tag can be put on the right side
                lpView.addRule(RelativeLayout.ALIGN_TOP, indexSolve);

                // This is an intermediate View in this line
                if (indexId != indexSolve) {
                    // Later tags in a line sit to the right of the previous id, and the tag margin
                    // is added to the running total.
                    lpView.addRule(RelativeLayout.RIGHT_OF, indexId - 1);
                    lpView.leftMargin = getTagMargin();
                    total += getTagMargin();

                    // A tag with bigger text than the previous one becomes the most bottom element
                    if (tagPre != null && tagPre.getTagTextSize() < tag.getTagTextSize()) {
                        indexBottom = indexId;
                    }
                }
            }

            // Add the width of the actual view to the total
            total += widthView;

            addView(view, lpView);

            // This element was the last
            tagPre = tag;

            indexId++;
        }
    }

    /**
     * Configure of deletable tag
     * @param widthView view size
     * @param view
     * @param tag
     * @param position
     * @return the view size, with the delete marker when it is shown
     */
    private float deletingTagConfig(float widthView, View view, final Tag tag, final int position) {

        TextView textViewDelete = (TextView) view.findViewById(R.id.tag_item_delete);

        // Set deletable if the layout have a deletable tag by default and if the tag is deletable
        if (isDeletableByDefault() && tag.isDeletable()) {
            textViewDelete.setVisibility(VISIBLE);
            textViewDelete.setText(deleteIcon);
            textViewDelete.setTextColor(deleteIndicatorColor);
            textViewDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, deleteIndicatorSize);
            final View.OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only notifies the listener; removing the tag, e.g. by remove(position),
                    // is up to the handler.
                    if (mDeleteListener != null)
                        mDeleteListener.onTagDeleted(TagLayout.this, tag, position);

                }
            };
            textViewDelete.setOnClickListener(clickListener);
            widthView += textViewDelete.getPaint().measureText(deleteIcon) + getTextPaddingLeft() + getTextPaddingRight();
        } else {
            // INVISIBLE keeps the marker's space in the tag row.
            textViewDelete.setVisibility(INVISIBLE);
        }
        return widthView;
    }

    /**
     * Hide the line of the see more tag or show the icon of an iconified tag
     *
     * @param tag
     * @param view
     */
    private void adaptStyle(Tag tag, View view) {
        if (tag.isSeeMore()) {
            View line = view.findViewById(R.id.tag_line);
            line.setBackgroundColor(Color.TRANSPARENT);
        } else if (tag.isIconified()) {
            ImageView imgTag = (ImageView) view.findViewById(R.id.img_tag);
            imgTag.setVisibility(VISIBLE);
        }
    }

    /**
     * Return the selector for press mode
     *
     * @return Drawable selector
     */
    private Drawable getSelector(Tag tag) {
        // When a custom background is set, each tag gets its own copy of that Drawable.
        if (getBackground() != null) {
            return getBackground().getConstantState().newDrawable();
        }

        StateListDrawable drawable = new StateListDrawable();

        GradientDrawable gd_normal = new GradientDrawable();
        gd_normal.setColor(backgroundColor);
        gd_normal.setCornerRadius(radius);

        // A stroke is drawn only for a positive border, so light (0) has none and dark gets 2 dp.
        if (borderSize > 0) {
            gd_normal.setStroke(Utils.dpToPixels(getContext(), borderSize), borderColor);
        }

        GradientDrawable gd_press = new GradientDrawable();
        gd_press.setColor(pressBackgroundColor);
        gd_press.setCornerRadius(radius);

        // The pressed entry must come before the empty state set, because StateListDrawable uses
        // the first match and {} matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, gd_press);

        drawable.addState(new int[]{}, gd_normal);

        return drawable;
    }

    /**
     * Clear the current list
     */
    private void clearList() {
        // The list must not be empty. The first entry is kept and, with see-more on, the last.
        // Both are re-added through addTag in that order.
        Tag searchTag = mTags.get(0);
        Tag seeMoreTag = null;

        // Extract the tag and see more tag
        if (isAddSeeMoreTag())
            seeMoreTag = mTags.get(mTags.size() - 1);

        // Create new list
        mTags = new ArrayList<>();

        // Add each tag and see more
        addTag(searchTag);
        if (seeMoreTag != null)
            addTag(seeMoreTag);

    }
}
