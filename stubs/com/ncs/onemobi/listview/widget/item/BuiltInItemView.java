// Part of the stand-in for the maker library's list items (com.ncs.onemobi.listview.widget.item):
// the row view of the built-in item kinds, built in code (an optional picture, a main line and an
// optional second line), styled per kind.
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

class BuiltInItemView extends LinearLayout implements ItemView {

    static final int STYLE_TEXT = 0;
    static final int STYLE_SUBTITLE = 1;
    static final int STYLE_SUBTEXT = 2;
    static final int STYLE_DESCRIPTION = 3;
    static final int STYLE_SEPARATOR = 4;
    static final int STYLE_LONG_TEXT = 5;
    static final int STYLE_DRAWABLE = 6;

    private final int style;
    private ImageView imageView;
    private TextView textView;
    private TextView secondView;

    BuiltInItemView(Context context, int style) {
        super(context);
        this.style = style;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    @Override
    public void prepareItemView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        if (style == STYLE_SEPARATOR) {
            setPadding(dp(10), dp(4), dp(10), dp(4));
            setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        } else {
            setPadding(dp(10), dp(8), dp(10), dp(8));
            setMinimumHeight(dp(style == STYLE_DESCRIPTION ? 32 : 48));
        }

        if (style == STYLE_DRAWABLE) {
            imageView = new ImageView(getContext());
            LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            imageParams.rightMargin = dp(8);
            addView(imageView, imageParams);
        }

        LinearLayout lines = new LinearLayout(getContext());
        lines.setOrientation(VERTICAL);
        addView(lines, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        textView = new TextView(getContext());
        lines.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        switch (style) {
            case STYLE_SEPARATOR:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case STYLE_DESCRIPTION:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(Color.DKGRAY);
                break;
            case STYLE_LONG_TEXT:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                break;
        }

        if (style == STYLE_SUBTITLE || style == STYLE_SUBTEXT) {
            secondView = new TextView(getContext());
            secondView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style == STYLE_SUBTITLE ? 14 : 12);
            secondView.setTextColor(Color.GRAY);
            lines.addView(secondView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setObject(Item item) {
        TextItem textItem = (TextItem) item;
        showText(textView, textItem.text);

        if (secondView != null) {
            String second = null;
            if (item instanceof SubtitleItem) {
                second = ((SubtitleItem) item).subtitle;
            } else if (item instanceof SubtextItem) {
                second = ((SubtextItem) item).subtext;
            }
            showText(secondView, second);
        }

        if (imageView != null) {
            int drawableId = ((DrawableItem) item).drawableId;
            if (drawableId != 0) {
                imageView.setImageResource(drawableId);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
