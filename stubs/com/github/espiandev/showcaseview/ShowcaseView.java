// Stand-in for the ShowcaseView library: com.github.espiandev.showcaseview.ShowcaseView (not served).
package com.github.espiandev.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.espiandev.showcaseview.anim.AnimationUtils;

/**
 * A dimmed overlay over the activity's content that rings a target view and shows a title, a
 * detail text and an OK button. OK hides the overlay (and tells the listener). While shown, the
 * overlay takes every touch, so the screen below cannot be used.
 */
public class ShowcaseView extends FrameLayout {

    /** Options for insertShowcaseView. */
    public static class ConfigOptions {
        /** When true the OK button starts hidden; showOkButton() shows it. */
        public boolean noButton = false;
    }

    /** Told when the overlay is shown and when it is hidden. */
    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView showcaseView);

        void onShowcaseViewShow(ShowcaseView showcaseView);
    }

    private static final int GESTURE_DURATION_MS = 1000;
    private static final int HAND_SIZE_DP = 40;

    private final View target;
    private final float density;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView titleView;
    private final TextView detailView;
    private final Button okButton;
    private final View hand;
    private OnShowcaseEventListener listener;

    private ShowcaseView(Context context, View target, ConfigOptions options) {
        super(context);
        this.target = target;
        this.density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        setClickable(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.WHITE);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(24);
        texts.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        texts.addView(titleView);
        detailView = new TextView(context);
        detailView.setTextColor(Color.WHITE);
        detailView.setTextSize(16);
        detailView.setGravity(Gravity.CENTER);
        texts.addView(detailView);
        okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        okButton.setVisibility(options != null && options.noButton ? View.GONE : View.VISIBLE);
        texts.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(texts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ShapeDrawable handShape = new ShapeDrawable(new OvalShape());
        handShape.getPaint().setColor(Color.argb(0xC0, 0xFF, 0xFF, 0xFF));
        hand = new View(context);
        hand.setBackground(handShape);
        hand.setVisibility(View.GONE);
        addView(hand, new FrameLayout.LayoutParams(dp(HAND_SIZE_DP), dp(HAND_SIZE_DP), Gravity.TOP | Gravity.START));
    }

    /** Shows a showcase of the target over the activity's content and returns it. */
    public static ShowcaseView insertShowcaseView(View target, Activity activity, String title, String detail, ConfigOptions options) {
        ShowcaseView showcase = new ShowcaseView(activity, target, options);
        showcase.setTexts(title, detail);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(showcase, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showcase.show();
        return showcase;
    }

    /** As above, with the target found by id in the activity. */
    public static ShowcaseView insertShowcaseView(int viewId, Activity activity, String title, String detail, ConfigOptions options) {
        return insertShowcaseView(activity.findViewById(viewId), activity, title, detail, options);
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener;
    }

    public void showOkButton() {
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Moves a round "finger" from the showcase point plus the start offset to the showcase point
     * plus the end offset, then hides it and tells the listener.
     */
    public void animateGesture(float startOffsetX, float startOffsetY, float endOffsetX, float endOffsetY,
            final AnimationUtils.AnimationEndListener endListener) {
        float[] centre = showcaseCentre();
        float half = dp(HAND_SIZE_DP) / 2f;
        hand.animate().cancel();
        hand.setTranslationX(centre[0] + startOffsetX - half);
        hand.setTranslationY(centre[1] + startOffsetY - half);
        hand.setVisibility(View.VISIBLE);
        hand.animate()
                .translationX(centre[0] + endOffsetX - half)
                .translationY(centre[1] + endOffsetY - half)
                .setDuration(GESTURE_DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hand.setVisibility(View.GONE);
                        if (endListener != null) {
                            endListener.onAnimationEnd();
                        }
                    }
                });
    }

    /** Makes the overlay visible and tells the listener. */
    public void show() {
        setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onShowcaseViewShow(this);
        }
    }

    /** Takes the overlay off the screen and tells the listener. */
    public void hide() {
        if (getVisibility() == View.GONE && getParent() == null) {
            return;
        }
        setVisibility(View.GONE);
        hand.animate().cancel();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onShowcaseViewHide(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target != null && target.getWidth() > 0) {
            float[] centre = showcaseCentre();
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + dp(8);
            canvas.drawCircle(centre[0], centre[1], radius, ringPaint);
        }
    }

    private void setTexts(String title, String detail) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        detailView.setText(detail);
        detailView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
    }

    /** The target's centre in this view's coordinates; the view's centre when there is no target. */
    private float[] showcaseCentre() {
        if (target == null) {
            return new float[] {getWidth() / 2f, getHeight() / 2f};
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        return new float[] {targetLocation[0] - ownLocation[0] + target.getWidth() / 2f,
                targetLocation[1] - ownLocation[1] + target.getHeight() / 2f};
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }
}
