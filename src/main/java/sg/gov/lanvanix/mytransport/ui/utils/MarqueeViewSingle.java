/*
 * Scrolls one line of bold text horizontally with a repeating translate animation, but only when
 * the text is wider than this layout. Each layout pass records the layout's width and measures the
 * text with a Paint that uses the text view's size and typeface. A new animation is built only
 * when the derived distance changes. start() then ellipsizes the text at the layout width and, if
 * the text overflows, posts the animation, whose start callback widens the text view to the full
 * text width. Text should be set before start() is called.
 */
package sg.gov.lanvanix.mytransport.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

/**
 * Replacement of marquee view for single text.
 */


public class MarqueeViewSingle extends LinearLayout {
	private TextView textView;
	/**
	 * Null until a changed scroll distance is first computed; an overflowing text gives a positive
	 * distance, so start only posts a built animation.
	 */
	private Animation animation= null;
	/**
	 * Measured width of this layout from the last onLayout, 0 before the first layout.
	 */
	private int viewWidth;
	private boolean textOverflows=false;
	private boolean stopped=false;
	private Paint paint;
	/**
	 * Used only to detect a change between layout passes.
	 */
	private float scrollDistance;
	private Runnable scrollRunnable;
	private float textWidth;
	private String text;
	public ScrollView scrollView;

	public MarqueeViewSingle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MarqueeViewSingle(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setupViews(context);
		
		paint = new Paint();
	    paint.setAntiAlias(true);
	    
	    paint.setStrokeWidth(1);
	    paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	private void resetViewWidth(TextView v) {
		if (v.getWidth() != viewWidth) {
			ViewGroup.LayoutParams lp=v.getLayoutParams();
			lp.width=viewWidth;
			v.setLayoutParams(lp);
		}
	}
	
	private void setViewWidth(TextView v,int w) {
		ViewGroup.LayoutParams lp=v.getLayoutParams();
		lp.width=w;
		v.setLayoutParams(lp);
	}
	
	private void setupViews(Context context) {
		setOrientation(VERTICAL);
		
		// Weight 3 sizes this view against its siblings when the parent is a LinearLayout.
		LinearLayout.LayoutParams llp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 3f);
		setLayoutParams(llp);
		
		setPadding(5,0,0,0);
		
		llp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		scrollView=new ScrollView(context);
		textView=new TextView(context);
		textView.setSingleLine(true);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homeAdhocMsgTextSize));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setEllipsize(null);
		textView.setTypeface(null,Typeface.BOLD);
		scrollView.addView(textView,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView,llp);
	}
	
	private void startScroll() {
		scrollRunnable=new Runnable() {
			@Override
			public void run() {
				textView.startAnimation(animation);
			}			
		};
		
		// A zero delay still runs the animation on a later pass of the UI thread's queue, after
		// start returns.
		postDelayed(scrollRunnable,0);
	}
	
	private void updateScrollState() {
		float oscrollDistance=scrollDistance;
		
		paint.setTextSize(textView.getTextSize());
		Typeface mTypeface = textView.getTypeface();
		paint.setTypeface(mTypeface);
		textWidth = paint.measureText(textView.getText().toString());
		
		textOverflows=(textWidth>viewWidth);
		
		// Example: a view 300 px wide and text 500 px wide give 200 + 500 = 700; text 200 px wide
		// gives 100 + 200 = 300.
		scrollDistance = Math.abs(textWidth - viewWidth) + textWidth;
		
		// Rebuilding only on change keeps repeated layouts from replacing the animation.
		if (oscrollDistance!=scrollDistance) {
			if (textOverflows) {
				setupText1Marquee(textWidth);
			} else {
				setupText1Marquee(viewWidth);
			}
		}
	}
	
	private void setupText1Marquee(float d) {
		final int w=(int)d;
		// 27 ms per pixel: a distance of 500 gives 13500 ms.
		int duration = (int) (d*27);		
		// Overflowing text starts at the right edge (x = viewWidth) and ends fully off the left
		// edge at -d.
		if (viewWidth<d) {
			animation = new TranslateAnimation(viewWidth, -d, 0, 0);
		} else {
			animation = new TranslateAnimation(d, -d, 0, 0);
		}
		
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(100);
		animation.setRepeatMode(Animation.RESTART);
		animation.setStartOffset(0);
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Widens the text view to the text width so none of the text is cut off while it
				// moves.
				setViewWidth(textView,w);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (stopped) {
				}
			}
		});
	}
	
	public void start() {
		updateScrollState();
		showEllipsis();
		
		if (textOverflows) {
			startScroll();
			textView.setVisibility(View.VISIBLE);
		}
		
		stopped=false;
	}
	
	public void showEllipsis() {
		textView.setEllipsize(TextUtils.TruncateAt.END);
		// Returns the text view to the layout width after the animation widened it.
		resetViewWidth(textView);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		viewWidth=getMeasuredWidth();
		updateScrollState();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		textView.setOnClickListener(l);
	}
	
	
	public void setText(SpannableString text) {
		// Without ellipsis the full text is shown until start runs, and the link movement method
		// makes the spans' links clickable.
		textView.setEllipsize(null);
		textView.setText(text);
		this.text=text.toString();
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setText1(String text) {
		this.text = text;
		textView.setText(text);
	}

	public void setTextColor(String hexColor) {
		textView.setTextColor(ColorUtils.parseHexColor(hexColor));
	}
	
	
}
