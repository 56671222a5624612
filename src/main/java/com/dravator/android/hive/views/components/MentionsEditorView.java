package com.dravator.android.hive.views.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravator.android.hive.model.Mention;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsListBuilder;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An edit text with a suggestions list below it. The '@' word before the cursor is handed to the
 * QueryTokenReceiver; suggestions received for that same word are listed, and a picked one
 * replaces the word with its primary text, marked as a mention.
 */
public class MentionsEditorView extends RelativeLayout implements SuggestionsResultListener {

    private static final char EXPLICIT_CHAR = '@';

    /**
     * Marks an inserted mention in the text. It is dropped once the marked text is edited.
     */
    private static class MentionSpan {
        final Suggestible suggestible;

        MentionSpan(Suggestible suggestible) {
            this.suggestible = suggestible;
        }
    }

    private EditText mEditText;
    private ListView mSuggestionsList;
    private QueryTokenReceiver mQueryTokenReceiver;
    private SuggestionsListBuilder mSuggestionsListBuilder;
    private String mCurrentTokenString = "";
    private List<? extends Suggestible> mSuggestions = new ArrayList<>();

    public MentionsEditorView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public MentionsEditorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MentionsEditorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Builds the edit text and the hidden suggestions list. Runs from every constructor, before a
     * subclass's fields are set.
     */
    public void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        mEditText = new EditText(context);
        mEditText.setId(View.generateViewId());
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSuggestionsList = new ListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Inside a scroll view a list gets the height of one row; this one shows all rows.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        mSuggestionsList.setVisibility(GONE);
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.addRule(BELOW, mEditText.getId());
        addView(mSuggestionsList, listParams);

        mSuggestionsList.setAdapter(mSuggestionsAdapter);
        mSuggestionsList.setOnItemClickListener((parent, view, position, id) -> insertMention(mSuggestions.get(position)));
        mEditText.addTextChangedListener(mTokenWatcher);
    }

    public void setQueryTokenReceiver(QueryTokenReceiver queryTokenReceiver) {
        mQueryTokenReceiver = queryTokenReceiver;
    }

    public void setSuggestionsListBuilder(SuggestionsListBuilder suggestionsListBuilder) {
        mSuggestionsListBuilder = suggestionsListBuilder;
    }

    public void setEditTextShouldWrapContent(boolean wrapContent) {
        mEditText.getLayoutParams().height = wrapContent ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        mEditText.requestLayout();
    }

    public void displaySuggestions(boolean display) {
        mSuggestionsList.setVisibility(display ? VISIBLE : GONE);
    }

    /**
     * The '@' word being typed, '@' included, or "" when there is none.
     */
    @NonNull
    public String getCurrentTokenString() {
        return mCurrentTokenString;
    }

    /**
     * Lists the suggestions only when they answer the word still being typed.
     */
    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        if (!result.getQueryToken().getTokenString().equals(mCurrentTokenString)) {
            return;
        }
        mSuggestions = result.getSuggestions();
        mSuggestionsAdapter.notifyDataSetChanged();
        displaySuggestions(!mSuggestions.isEmpty());
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    /**
     * The text as shown; each mention is the user's name at the offset its Mention gives.
     */
    public String getTextForServerSide() {
        return getText().toString();
    }

    /**
     * The inserted mentions in text order, each with the user's id, name, offset and length.
     */
    public List<Mention> getMentionsForServerSide() {
        Editable text = getText();
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        List<Mention> mentions = new ArrayList<>();
        for (MentionSpan span : spans) {
            int start = text.getSpanStart(span);
            mentions.add(new Mention(String.valueOf(span.suggestible.getSuggestibleId()),
                    span.suggestible.getSuggestiblePrimaryText(), start, text.getSpanEnd(span) - start));
        }
        return mentions;
    }

    /**
     * Replaces the '@' word before the cursor with the suggestion's primary text and a space.
     */
    private void insertMention(Suggestible suggestible) {
        Editable text = getText();
        int end = mEditText.getSelectionEnd();
        int start = end - mCurrentTokenString.length();
        String name = suggestible.getSuggestiblePrimaryText();
        text.replace(start, end, name + " ");
        text.setSpan(new MentionSpan(suggestible), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Private, so a subclass that is itself the QueryTokenReceiver cannot replace it: it drops
     * edited mentions, finds the '@' word before the cursor and hands it to the receiver.
     */
    private final TextWatcher mTokenWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (MentionSpan span : s.getSpans(0, s.length(), MentionSpan.class)) {
                String marked = s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
                if (!marked.equals(span.suggestible.getSuggestiblePrimaryText())) {
                    s.removeSpan(span);
                }
            }

            int end = mEditText.getSelectionEnd();
            int start = end;
            while (start > 0 && !Character.isWhitespace(s.charAt(start - 1))) {
                start--;
            }
            String word = end < 0 ? "" : s.subSequence(start, end).toString();

            if (word.length() > 0 && word.charAt(0) == EXPLICIT_CHAR) {
                mCurrentTokenString = word;
                mQueryTokenReceiver.onQueryReceived(new QueryToken(word, EXPLICIT_CHAR));
            } else {
                mCurrentTokenString = "";
                mSuggestions = new ArrayList<>();
                mSuggestionsAdapter.notifyDataSetChanged();
                displaySuggestions(false);
            }
        }
    };

    /**
     * Rows come from the SuggestionsListBuilder.
     */
    private final BaseAdapter mSuggestionsAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mSuggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return mSuggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mSuggestionsListBuilder.getView(mSuggestions.get(position), convertView, parent,
                    getContext(), LayoutInflater.from(getContext()), getResources());
        }
    };
}
