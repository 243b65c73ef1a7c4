// Stand-in for com.github.mahimrocky:ShowMoreText (library not served here): a TextView that cuts its text
// to the set number of lines, ending it with "... <show more>"; tapping that shows the whole text
// followed by "<show less>", which collapses it again.
package com.skyhope.showmoretextview;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public class ShowMoreTextView extends AppCompatTextView {
    private CharSequence fullText; // the text as set by the caller
    private boolean expanded, shortening;
    private int showingLine; // 0: no limit
    private String showMoreText = "Show more", showLessText = "Show less";
    private int showMoreColor = Color.BLUE, showLessColor = Color.BLUE;

    public ShowMoreTextView(Context context) {
        super(context);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!shortening) {
            fullText = text;
            expanded = false;
        }
        super.setText(text, type);
        if (!shortening && showingLine > 0) post(this::shorten);
    }

    public void setShowingLine(int lines) {
        showingLine = lines;
        post(this::shorten);
    }

    public void addShowMoreText(String text) {
        showMoreText = text;
        post(this::shorten);
    }

    public void addShowLessText(String text) {
        showLessText = text;
        post(this::shorten);
    }

    public void setShowMoreColor(int color) {
        showMoreColor = color;
        post(this::shorten);
    }

    public void setShowLessTextColor(int color) {
        showLessColor = color;
        post(this::shorten);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) post(this::shorten);
    }

    /** Shows fullText cut to showingLine lines (or whole when expanded), with its link. */
    private void shorten() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (fullText == null || showingLine <= 0 || width <= 0) return;
        Layout layout = layout(fullText, width);
        CharSequence shown = fullText;
        if (layout.getLineCount() > showingLine) {
            if (expanded) {
                shown = new SpannableStringBuilder(fullText).append(" ").append(link(showLessText, showLessColor, false));
            } else {
                int start = layout.getLineStart(showingLine - 1);
                int end = layout.getLineEnd(showingLine - 1);
                do {
                    while (end > start && Character.isWhitespace(fullText.charAt(end - 1))) end--;
                    shown = new SpannableStringBuilder(fullText, 0, end).append("... ")
                            .append(link(showMoreText, showMoreColor, true));
                    end--;
                } while (end > start && layout(shown, width).getLineCount() > showingLine);
            }
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        shortening = true;
        setText(shown);
        shortening = false;
    }

    private Layout layout(CharSequence text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
    }

    private CharSequence link(String text, int color, boolean expand) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                expanded = expand;
                shorten();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(false);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }
}
