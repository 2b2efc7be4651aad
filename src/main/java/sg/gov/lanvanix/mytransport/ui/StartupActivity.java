package sg.gov.lanvanix.mytransport.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.map.IntroScreenFragment;
import sg.gov.lanvanix.mytransport.util.AppPreferences;

/**
 * Launcher. On the first start of an installed version it pages through the intro screens, whose last
 * page's Enter button stores the version code and opens the home screen; once that version code is
 * stored, it opens the home screen straight away.
 */
public class StartupActivity extends FragmentActivity {

	public TypedArray introScreens;
	public int lastPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int versionCode = -1;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (AppPreferences.getInstance(getApplicationContext()).getVersionCode() == versionCode) {
			startActivity(new Intent(this, mtmHomeActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_startup);
		introScreens = getResources().obtainTypedArray(R.array.intro_screens);
		lastPage = introScreens.length() - 1;

		ViewPager pager = (ViewPager) findViewById(R.id.introPager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return IntroScreenFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return introScreens.length();
			}
		});
	}

	/** Decodes an intro image at the largest power-of-two reduction that still covers the screen. */
	public Bitmap decodeSampledBitmap(Resources res, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		DisplayMetrics metrics = res.getDisplayMetrics();
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
				&& options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (introScreens != null) {
			introScreens.recycle();
		}
	}
}
