package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * Stand-in for zzhoujay's RichText: from(html) ... into(textView) sets the TextView's text to the
 * HTML as android.text.Html renders it, with the images left out (so border, size, binding and
 * the image cache have nothing to act on and are only accepted).
 */
public class RichText {

    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    /** Nothing is cached, as no image is loaded. */
    public static void initCacheDir(Context context) {
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public RichText bind(Object tag) {
        return this;
    }

    public RichText showBorder(boolean showBorder) {
        return this;
    }

    public RichText size(int width, int height) {
        return this;
    }

    public void into(TextView textView) {
        Spanned spanned = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        for (ImageSpan image : images) {
            int start = text.getSpanStart(image);
            int end = text.getSpanEnd(image);
            text.removeSpan(image);
            text.delete(start, end);
        }
        textView.setText(text);
    }
}
