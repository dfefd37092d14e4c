/*
 * Finds links in message text and installs in-app handlers for them. containsLink reports whether
 * a string has an anchor with an href or a bare web address. setLinkedText turns the text into a
 * Spannable in which Html.fromHtml or Linkify has placed URLSpans. Each URLSpan is then replaced
 * by a LinkSpan covering the same range, so a tap starts WebViewActivity with the address.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.calrelor.ginger.ui.webview.WebViewActivity;
import com.calrelor.ginger.ui.webview.WebViewIntentKeys;
import com.calrelor.ginger.util.LogUtils;

import java.util.regex.Pattern;

/**
 * Links in text bubbles: an HTML anchor (&lt;a href="..."&gt;) or a bare web address becomes a
 * tappable span that opens the page in WebViewActivity. The TextView needs a LinkMovementMethod
 * for the taps to arrive.
 */
public class HtmlLinkHelper {
    private static final String TAG = "Ginger.HtmlLinkHelper";

    /**
     * Matches an opening a tag in any case, followed by whitespace, optional other attributes and
     * then href=. It does not check that the tag is closed.
     */
    private static final Pattern ANCHOR = Pattern.compile("<a\\s+[^>]*href\\s*=", Pattern.CASE_INSENSITIVE);

    public static boolean containsLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Linkify marks up a throwaway copy; its return value says whether any web address was
        // found.
        return ANCHOR.matcher(text).find() || Linkify.addLinks(new SpannableString(text), Linkify.WEB_URLS);
    }

    /**
     * Text with an anchor is read as HTML, so its tags do not show; other text keeps its
     * characters and only its web addresses become links.
     */
    public static void setLinkedText(TextView textView, String text) {
        Spannable spannable;
        if (ANCHOR.matcher(text).find()) {
            // fromHtml returns a Spanned. Wrapping it in a SpannableString gives a copy whose
            // spans can be removed and added.
            spannable = new SpannableString(Html.fromHtml(text));
        } else {
            spannable = new SpannableString(text);
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }
        // Each URLSpan is swapped for one that stays in the app.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            // Bounds are read before removal, because getSpanStart returns -1 once a span is gone.
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new LinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    private static class LinkSpan extends ClickableSpan {
        private final String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            LogUtils.debug(TAG, "open link %s", url);
            Context context = widget.getContext();
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewIntentKeys.EXTRA_URL, url);
            context.startActivity(intent);
        }
    }
}
