/*
 * Static helpers shared across screens: distance and text formatting, toasts, a single shared
 * progress dialog, WebView setup, location permission and fix ranking, and starting background
 * services and cache refreshes. progressDialog and statsListener are static state shared by all
 * callers in the process. The progress methods post to a Handler and skip showing when a dialog is
 * already up, and dismissProgress closes whichever dialog is current, including from the WebView
 * progress callbacks. Many methods catch every Throwable and do nothing, so failures show only as
 * a missing toast, dialog or service start.
 */
package sg.gov.lanvanix.mytransport.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.home.HomeApiFactory;
import sg.gov.lanvanix.mytransport.ui.contingency.service.BusDataService;
import sg.gov.lanvanix.mytransport.ui.contingency.service.StaticDataService;
import sg.gov.lanvanix.mytransport.webservice.TickerMessage;
import sg.gov.lanvanix.mytransport.webservice.WeatherInfo;

public class TransportUtils {

   /**
    * Written only by startMaintenanceMode and stopMaintenanceMode, and only when they receive a
    * non-null listener, so passing null keeps the previous one.
    */
   public static ItemActionCallback statsListener = null;

   /**
    * Example: points 0.01 degrees apart in latitude give 0.01 / 57.2958 = 0.000174533 radians.
    * Times 6,371,000 that is 1111.95, which the cast truncates to 1111 meters. A degree of
    * longitude counts the same as a degree of latitude.
    */
   public static int distanceMeters(double lat1, double lon1, double lat2, double lon2)
   {
      // planar distance in degrees, converted to radians and scaled by the earth's radius in meters
      double degrees = Math.sqrt(Math.pow(lat1 - lat2, 2.0) + Math.pow(lon1 - lon2, 2.0));
      return (int)(degrees / 57.29577951308232 * 6.371E06);
   }

   /**
    * Returns the display width as a truncated percentage of startWidth: a 720-pixel display with
    * startWidth 320 gives 720 / 320 * 100 = 225. A startWidth of 0 makes the division infinite,
    * and intValue turns that into Integer.MAX_VALUE.
    */
   public static int getScalePercent (Context context, WebView myWebView, int startWidth)
   {
      int percent = 100;
      WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      int deviceWidth = display.getWidth();

      int webViewWidth = myWebView.getRight() - myWebView.getLeft();
      int zoomFactor = Double.valueOf((new Double(deviceWidth).doubleValue() / new Double(startWidth).doubleValue()) * 100).intValue();
      percent = zoomFactor;
      return percent;
   }

   /**
    * Reads lines in the platform default charset and joins them with '\n', whatever line endings
    * the file used. It returns the builder itself as the CharSequence. An IOException gives an
    * empty string, and the finally block closes the reader.
    */
   public static CharSequence readRawResource(Context context, int resId) {
      BufferedReader buffreader = null;
      try {
         buffreader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)));
         StringBuilder text = new StringBuilder();

         String line;

         while ((line = buffreader.readLine()) != null) {
            text.append(line).append('\n');
         }

         // Drops the '\n' added after the last line. This needs at least one line: an empty
         // resource would call deleteCharAt(-1), which throws an exception this method does not
         // catch.
         text.deleteCharAt(text.length() - 1);
         return text;
      } catch (IOException e) {
         return "";
      } finally {
         try {
            closeQuietly(buffreader);
         } catch (Throwable t) {
            // ignore
         }
      }
   }

   /**
    * Strings longer than three characters are read as meters and shown as kilometers with two
    * decimals: "1500" becomes 1.5 and is formatted "1.50 km", while "950" becomes "950 m". The
    * length test relies on whole meters with no sign or leading zeros. A null or non-numeric long
    * string throws. Separators follow the default locale.
    */
   public static String formatDistance(String sDistance) {
      String sReturnVal = "";

      if (sDistance.length() > 3) {
         DecimalFormat oDecimalFormat = new DecimalFormat("#,##0.00 km");

         sReturnVal = oDecimalFormat.format(new Double(sDistance).doubleValue() * .001);
      } else {
         sReturnVal = sDistance + " m";
      }

      return sReturnVal;
   }

   /**
    * One dialog is shared by the four progress methods below. Each of them leaves a dialog that is
    * already showing in place instead of opening a second one.
    */
   public static ProgressDialog progressDialog = null;

   public static void dismissProgress() {
      try
      {
         if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
         }
      }
      catch (Throwable e)
      {
      }
   }

   /**
    * text is a string resource id, not the text itself. Any error, such as an unknown id, is
    * swallowed, and no toast appears.
    */
   public static void showToast(Context context, int text, int duration) {
      try {
         Toast ok = Toast.makeText(context, text, duration);

         ok.setGravity(17, 0, 0);
         ok.show();
      }
      catch (Throwable e)
      {
      }
   }

   /**
    * text is a lookup key, not the message. TextLibPreferences is tried first. Only if that call
    * throws is the key looked up as a string resource name in the app package, and if that fails
    * too the label is empty. A blank label shows no toast, so an unknown key fails silently.
    */
   public static void showToastText(Context context, String text, int duration) {
      String sLabel = "";

      try {
         sLabel = TextLibPreferences.getInstance(context).getText(text);
      }
      catch (Throwable e) {
         try {
            sLabel = (String)context.getResources().getText(context.getResources().getIdentifier(text, "string", "sg.gov.lanvanix.mytransport"));
         }
         catch (Throwable t) {
            sLabel = "";
         }
      }

      try {
         if (!StringUtils.isBlank(sLabel)) {
            Toast ok = Toast.makeText(context, sLabel, duration);

            ok.setGravity(17, 0, 0);
            ok.show();
         }
      }
      catch (Throwable e)
      {
      }
   }

   /**
    * new Handler() binds to the calling thread's Looper, so the caller needs a looper thread,
    * normally the main thread; otherwise the constructor throws and nothing shows. Because the
    * show is posted, a dismissProgress made before the posted task runs will not close the dialog
    * it later opens. This dialog cannot be cancelled by the user.
    */
   public static void showProgressDialog(final Context context, final String title, final String message) {
      try {
         Handler handler = new Handler();

         handler.post(new Runnable() {
            public void run() {
               try {
                  if ((progressDialog == null) || (!progressDialog.isShowing())) {

                     progressDialog = ProgressDialog.show(context, title, message);
                  }
               } catch (Throwable e) {
               }
            }

         });
      }
      catch (Throwable e) {
      }
   }

   /**
    * Follows the same posting rule as showProgressDialog. The dialog is indeterminate and
    * cancelable, and cancelling it calls task.cancel(true), which may interrupt the task's worker
    * thread.
    */
   public static void showCancellableProgress(final Context context, final String title, final String message, final AsyncTask task) {
      try {
         Handler handler = new Handler();

         handler.post(new Runnable() {
            public void run() {
               try {
                  if ((progressDialog == null) || (!progressDialog.isShowing())) {
                     progressDialog = ProgressDialog.show(context, title, message, true, true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                           if (task != null)
                              task.cancel(true);
                        }
                     });
                  }
               } catch (Throwable e) {
               }
            }

         });
      }
      catch (Throwable e) {
      }
   }

   /**
    * Here cancelling the dialog stops the WebView's page load instead of a task. loadWebPage opens
    * this variant.
    */
   public static void showWebViewProgress(final Context context, final String title, final String message, final WebView webView) {
      try {
         Handler handler = new Handler();

         handler.post(new Runnable() {
            public void run() {
               try {
                  if ((progressDialog == null) || (!progressDialog.isShowing())) {
                     progressDialog = ProgressDialog.show(context, title, message, true, true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                           webView.stopLoading();
                        }
                     });
                  }
               } catch (Throwable e) {
               }
            }

         });
      }
      catch (Throwable e) {
      }
   }

   /**
    * Starts the Stats service with the extra "maintenance" set to true. stopMaintenanceMode sends
    * false to the same service.
    */
   public static void startMaintenanceMode(Context context, ItemActionCallback listener) {
      try {
         if (listener != null) {
            statsListener = listener;
         }

         Intent myIntent = new Intent(context, Stats.class);

         myIntent.putExtra("maintenance", true);
         context.startService(myIntent);
      }
      catch (Throwable e) {
      }
   }

   /**
    * Walks the view tree depth first. Each background drops its callback, and children are handled
    * before their parent group empties itself with removeAllViews. A failure inside a child is
    * swallowed in that child's own call, so its siblings are still processed.
    */
   public static void recycleView(View view) {
      try {
         if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
         }

         if ((view instanceof ViewGroup)) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
               recycleView(((ViewGroup)view).getChildAt(i));
            }

            ((ViewGroup)view).removeAllViews();
         }
      }
      catch (Throwable e)
      {
      }
   }

   /**
    * Ignores null and swallows the close error, so the finally block in readRawResource cannot
    * replace that method's result.
    */
   private static void closeQuietly(Closeable closeable)
   {
      if (closeable != null) try {
         closeable.close(); } catch (IOException localIOException) {
      }
   }

   /**
    * Two URLs match only when scheme and host are equal ignoring case and the ports are identical.
    * Uri.getPort gives -1 when no port is written, so a URL without a port and the same URL with
    * :443 do not match. A null argument, or a missing scheme or host in origin, means no match.
    */
   private static boolean isSameOrigin(String origin, String sUrl) {
      if ((origin == null) || (sUrl == null)) {
         return false;
      }
      Uri originUri = Uri.parse(origin);
      Uri pageUri = Uri.parse(sUrl);
      return (originUri.getScheme() != null) && originUri.getScheme().equalsIgnoreCase(pageUri.getScheme())
              && (originUri.getHost() != null) && originUri.getHost().equalsIgnoreCase(pageUri.getHost())
              && (originUri.getPort() == pageUri.getPort());
   }

   /**
    * Shows a cancelable progress dialog, configures the WebView for script, storage, zoom and
    * geolocation, then loads sUrl. The dialog closes when progress reaches 100. Links stay inside
    * this WebView because shouldOverrideUrlLoading returns false.
    */
   public static void loadWebPage(String sUrl, WebView browser) {
      // Geolocation is granted only to pages with the same scheme, host and port as this first
      // URL, not to pages reached by later navigation.
      final String pageUrl = sUrl;
      TransportUtils.showWebViewProgress(browser.getContext(), "", browser.getContext().getResources().getString(R.string.Loading), browser);

      browser.setWebViewClient(new WebViewClient()
      {
         public boolean shouldOverrideUrlLoading(WebView view, String url)
         {
            return false;
         }
      });
      browser.setWebChromeClient(new WebChromeClient()
      {
         public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
         {
            // The final false means the answer is not retained, so each request from a page is
            // checked again.
            callback.invoke(origin, isSameOrigin(origin, pageUrl), false);
         }

         public void onProgressChanged(WebView view, int newProgress) {
            // At progress 100 the shared dialog is closed, whichever method opened it.
            if (newProgress == 100)
               TransportUtils.dismissProgress();
         }
      });
      browser.getSettings().setJavaScriptEnabled(true);
      browser.getSettings().setAppCacheEnabled(true);
      browser.getSettings().setDatabaseEnabled(true);

      browser.getSettings().setDomStorageEnabled(true);
      browser.setPadding(0, 0, 0, 0);
      browser.getSettings().setLoadWithOverviewMode(true);
      browser.getSettings().setGeolocationDatabasePath("/data/data/sg.gov.lanvanix.mytransport/databases");
      browser.setScrollBarStyle(33554432);
      browser.getSettings().setBuiltInZoomControls(true);
      browser.getSettings().setUseWideViewPort(true);
      browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      browser.getSettings().setGeolocationEnabled(true);
      browser.requestFocus(View.FOCUS_DOWN);
      // For actions 0 and 1 the WebView requests focus if it lacks it. Returning false leaves the
      // touch to the WebView's own handling.
      browser.setOnTouchListener(new View.OnTouchListener()
      {
         public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
               case 0:
               case 1:
                  if (!v.hasFocus())
                     v.requestFocus();
                  break;
               default:
                  break;
            }
            return false;
         }
      });
      browser.loadUrl(sUrl);
   }

   /**
    * Sizes the page for a 320-pixel design width, turns off zoom and scrollbars, and loads either
    * sUrl or, when fromRawResource is true, the HTML in rawResId, in which case sUrl is ignored.
    * The dialog opened here is not cancelable by the user.
    */
   public static void loadWebPageScaled(String sUrl, WebView browser, boolean fromRawResource, int rawResId) {
      TransportUtils.showProgressDialog(browser.getContext(), "", browser.getContext().getResources().getString(R.string.Loading));

      browser.setPadding(0, 0, 0, 0);

      // Example: a 1080-pixel display gives 1080 / 320 * 100 = 337 percent as the initial scale.
      browser.setInitialScale(getScalePercent(browser.getContext(), browser, 320));
      browser.getSettings().setBuiltInZoomControls(false);
      browser.getSettings().setSupportZoom(false);
      browser.getSettings().setUseWideViewPort(false);
      browser.setHorizontalScrollBarEnabled(false);
      browser.setVerticalScrollBarEnabled(false);
      browser.setWebChromeClient(new WebChromeClient()
      {
         public void onProgressChanged(WebView view, int newProgress)
         {
            if (newProgress == 100)
               TransportUtils.dismissProgress();
         }
      });
      browser.setWebViewClient(new WebViewClient()
      {
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean bRetValue = false;

            // Only http and https links load in the WebView; any other scheme goes to an app that
            // handles ACTION_VIEW for it. Returning true keeps the WebView from loading the link
            // even when no such app exists.
            if ((!url.startsWith("http:")) && (!url.startsWith("https:"))) {
               Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
               try {
                  view.getContext().startActivity(myIntent);
               } catch (ActivityNotFoundException e) {
               }
               bRetValue = true;
            }

            return bRetValue;
         }
      });
      // "" + turns the CharSequence into a String for loadDataWithBaseURL.
      if (fromRawResource)
         browser.loadDataWithBaseURL(null, "" + readRawResource(browser.getContext(), rawResId), "text/html", "UTF-8", null);
      else
         browser.loadUrl(sUrl);
   }

   /**
    * Returns true only when fine location is already granted. Otherwise it asks with request code
    * 3 and returns false at once, so false means "not granted yet", not "denied".
    */
   public static boolean checkLocationPermission(Activity activity) {
      boolean bHasPermission = false;

      if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED)

         PermissionCompat.requestPermissionsCompat(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
      else {
         bHasPermission = true;
      }
      return bHasPermission;
   }

   /**
    * Only checks; unlike checkLocationPermission it never asks for the permission.
    */
   public static boolean hasLocationPermission(Context context) {
      return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
   }

   /**
    * When the permission is missing and withRationale is true, the permission is requested
    * directly unless a rationale is advised. In that case the dialog is shown with shouldRequest
    * true, since the same check just returned true, so its OK button asks again rather than
    * opening settings. Without a rationale it behaves like checkLocationPermission.
    */
   public static boolean checkLocationPermissionWithRationale(Activity activity, boolean withRationale) {
      boolean bHasPermission = false;

      if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED)

         if (withRationale) {
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
               PermissionCompat.requestPermissionsCompat(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
            else
               showLocationRationale(activity, activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION));
         }
         else
            PermissionCompat.requestPermissionsCompat(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
      else {
         bHasPermission = true;
      }
      return bHasPermission;
   }

   /**
    * True only when an active network exists and reports itself connected. A network that is still
    * connecting counts as offline.
    */
   public static boolean isNetworkConnected(Context context) {
      boolean bRetValue = false;
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

      if ((networkInfo != null) && (networkInfo.isConnected())) {
         bRetValue = true;
      }
      return bRetValue;
   }

   /**
    * Any fix beats none. A fix more than two minutes newer wins, and one more than two minutes
    * older loses. Inside that window a fix wins if it is more accurate, if it is newer and no less
    * accurate, or if it is newer, from the same provider and at most 200 meters less accurate.
    * location must not be null.
    */
   public static boolean isBetterLocation(Location location, Location previousLocation)
   {
      boolean bRetValue = false;

      if (previousLocation == null) {
         bRetValue = true;
      }
      else
      {
         // two minutes
         long timeDelta = location.getTime() - previousLocation.getTime();
         boolean isSignificantlyNewer = timeDelta > 120000L;
         boolean isSignificantlyOlder = timeDelta < -120000L;
         boolean isNewer = timeDelta > 0L;

         if (isSignificantlyNewer) {
            bRetValue = true;
         } else if (isSignificantlyOlder) {
            bRetValue = false;
         } else {
            // getAccuracy is a radius, so a larger value is worse, and the int cast makes
            // differences under one meter count as equal. Example: a fix 30 seconds newer with
            // accuracy 50 against 20 gives 30. It is less accurate, but not beyond 200, so it wins
            // only if both fixes come from the same provider.
            int accuracyDelta = (int)(location.getAccuracy() - previousLocation.getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            boolean isFromSameProvider = isSameProvider(location.getProvider(), previousLocation.getProvider());

            if ((isMoreAccurate) || ((isNewer) && (!isLessAccurate)) || ((isNewer) && (!isSignificantlyLessAccurate) && (isFromSameProvider))) {
               bRetValue = true;
            }
         }
      }
      return bRetValue;
   }

   private static boolean isSameProvider(String provider1, String provider2)
   {
      boolean bRetValue = false;
      if (provider1 == null) {
         bRetValue = provider2 == null;
      } else {
         bRetValue = provider1.equals(provider2);
      }
      return bRetValue;
   }

   /**
    * With shouldRequest true, OK asks for fine location again with request code 3. With false it
    * opens this app's details page in system settings. Cancel only closes the dialog.
    */
   public static void showLocationRationale(final Activity activity, final boolean shouldRequest)
   {
      AlertDialog dialog = new AlertDialog.Builder(activity)
              .setMessage(activity.getResources().getString(R.string.location_perm_rationale))
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                    if (shouldRequest) {
                       PermissionCompat.requestPermissionsCompat(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                    } else {
                       Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                       Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                       intent.setData(uri);
                       activity.startActivity(intent);
                    }
                 }
              })
              .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                 }
              })
              .create();
      dialog.show();
   }

   /**
    * Refreshes the cached weather in the background and returns at once. The new thread only posts
    * to the main looper, where the AsyncTask is created and executed, because AsyncTask expects
    * execute on the main thread. The network call runs in doInBackground.
    */
   public static void cacheWeatherData(final Context context)
   {
      new Thread(new Runnable() {
         public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
               public void run() {
                  AsyncTask task = new AsyncTask() {
                     protected Object doInBackground(Object[] params) {
                        try {
                           WeatherInfo result = HomeApiFactory.create().getWeatherInfo();
                           // Caches under "WeatherFragment" only when the low temperature is
                           // non-empty, so an incomplete reply keeps the older cache. Any failure,
                           // including a null result, cancels the task and saves nothing.
                           if ((result.getTempLow() != null) && (!result.getTempLow().equals(""))) {
                              SoapCaching.getSoapCaching(context).saveToCache("WeatherFragment", result);
                           }
                        }
                        catch (Throwable e) {
                           cancel(true);
                        }
                        return null;
                     }
                  };
                  task.execute();
               }
            });
         }
      }).start();
   }

   /**
    * Like showCancellableProgress, except that touches outside the dialog no longer cancel it. The
    * back key still does, since the dialog is cancelable. The setting applies only when a new
    * dialog is created.
    */
   public static void showCancellableProgressNoOutsideCancel(final Context context, final String title, final String message, final AsyncTask task)
   {
      try {
         Handler handler = new Handler();

         handler.post(new Runnable() {
            public void run() {
               try {
                  if ((progressDialog == null) || (!progressDialog.isShowing())) {
                     progressDialog = ProgressDialog.show(context, title, message, true, true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                           if (task != null)
                              task.cancel(true);
                        }
                     });
                     progressDialog.setCanceledOnTouchOutside(false);
                  }
               }
               catch (Throwable e)
               {
               }
            }

         });
      }
      catch (Throwable e) {
      }
   }

   /**
    * Keeps the previous listener when listener is null, the same way startMaintenanceMode does.
    */
   public static void stopMaintenanceMode(Context context, ItemActionCallback listener) {
      try {
         if (listener != null) {
            statsListener = listener;
         }

         Intent myIntent = new Intent(context, Stats.class);

         myIntent.putExtra("maintenance", false);
         context.startService(myIntent);
      }
      catch (Throwable e) {
      }
   }

   /**
    * Uses the same thread, main looper and AsyncTask path as cacheWeatherData, caching ticker
    * messages under "adhoc". An empty array leaves the previous cache untouched, and a failure
    * cancels the task.
    */
   public static void cacheAdhocBuses(final Context context)
   {
      new Thread(new Runnable() {
         public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
               public void run() {
                  AsyncTask task = new AsyncTask() {
                     protected Object doInBackground(Object[] params) {
                        try {
                           TickerMessage[] ticker = HomeApiFactory.create().getTickerMessages();

                           if (ticker.length > 0) {
                              SoapCaching.getSoapCaching(context).saveToCache("adhoc", ticker);
                           }
                        }
                        catch (Throwable e) {
                           cancel(true);
                        }
                        return null;
                     }
                  };
                  task.execute();
               }
            });
         }
      }).start();
   }

   /**
    * Each start method below sends one explicit Intent to a service in this app and swallows any
    * failure, so the caller cannot tell whether the service started.
    */
   public static void startTextLibService(Context context) {
      try {
         Intent initlibService = new Intent(context, initTextLib.class);
         context.startService(initlibService);
      }
      catch (Throwable e) {
      }
   }

   /**
    * Both starts share one try block, so if StaticDataService fails to start, BusDataService is
    * not started either.
    */
   public static void startDataServices(Context context) {
      try {
         Intent dataService = new Intent(context, StaticDataService.class);
         context.startService(dataService);

         dataService = new Intent(context, BusDataService.class);
         context.startService(dataService);
      }
      catch (Throwable e) {
      }
   }

   public static void startInitDataService(Context context) {
      try {
         Intent initService = new Intent(context, initData.class);
         context.startService(initService);
      }
      catch (Throwable e) {
      }
   }

   public static void startC2dmUpdateService(Context context) {
      try {
         Intent c2dmService = new Intent(context, C2DMUpdate.class);
         context.startService(c2dmService);
      }
      catch (Throwable e) {
      }
   }

   public static void startDisruptionRegister(Context context) {
      try {
         Intent registerService = new Intent(context, DisruptionRegister.class);
         context.startService(registerService);
      }
      catch (Throwable e) {
      }
   }

   public static void startDisruptionUnregister(Context context) {
      try {
         Intent unregisterService = new Intent(context, DisruptionUnregister.class);
         context.startService(unregisterService);
      }
      catch (Throwable e) {
      }
   }

   /**
    * Uses the best enabled provider for fine accuracy at medium power and returns that provider's
    * cached fix. When no provider matches or it has no fix yet, the "network" provider's cached
    * fix is used. No new fix is requested, and the result is null when neither provider has one.
    */
   public static Location getLastKnownLocation(Context context)
   {
      LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

      Criteria criteria = new Criteria();
      criteria.setAccuracy(Criteria.ACCURACY_FINE);
      criteria.setAltitudeRequired(false);
      criteria.setBearingRequired(false);
      criteria.setCostAllowed(true);
      criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

      String sProvider = locationManager.getBestProvider(criteria, true);
      Location lastLocation = null;

      if (sProvider != null) {
         lastLocation = locationManager.getLastKnownLocation(sProvider);

         if (lastLocation == null) {
            lastLocation = locationManager.getLastKnownLocation("network");
         }
      }
      else {
         lastLocation = locationManager.getLastKnownLocation("network");
      }
      return lastLocation;
   }
}
