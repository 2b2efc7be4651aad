/*
 * Process-wide bitmap cache with two layers: a weak-reference concurrent map bounded at 1000
 * entries, and an LruCache sized in bytes to a quarter of the app's memory class. put writes each
 * bitmap to both layers, and get reads only the weak map. A bitmap the LruCache still holds
 * therefore stays reachable through get. Evictions from the weak map recycle the bitmap on a
 * background thread, and flush recycles and clears the weak map asynchronously while emptying the
 * LruCache at once.
 */
package sg.gov.lanvanix.mytransport.bean;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.googlecode.concurrentlinkedhashmap.EvictionListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MTCTrafficImageCache{
	
	private static MTCTrafficImageCache ImageCache_;	

	/**
	 * Each bitmap evicted from mSoftCache for capacity is recycled on one background thread, and
	 * errors are ignored.
	 */
	EvictionListener<String, WeakReference<Bitmap>> listener = new EvictionListener<String, WeakReference<Bitmap>>() {
		
		final ExecutorService executor = Executors.newSingleThreadExecutor();

		@Override
		public void onEviction(final String key, final WeakReference<Bitmap> value) {
						
		     executor.submit(new Callable<Void>() {
				@Override
				public Void call() {
					try {
						if (value!=null) {
							final Bitmap bm = value.get();
							if (bm!=null) {
								if (bm != null && !bm.isRecycled()) {
									bm.recycle();
								}
							}
						}		
					}
					catch (Throwable t) {
						// we don't really care
					}
					return null;
				}
		     });       
		}       
	};
	
	//we allow a concurrent cache that holds maximum of 1000 bitmaps in weak reference
	private final ConcurrentMap<String, WeakReference<Bitmap>> mSoftCache;

	/**
	 * Static, so every construction replaces the shared LruCache; its strong references keep the
	 * weakly held copies in mSoftCache from being collected until it evicts them.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * Only reads the memory class through ActivityManager; the context is not kept.
	 */
	public MTCTrafficImageCache (Context context) {
		
		//lru memory caches
		final ActivityManager activityManager = (ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE);
	    //max cache size: a quarter of the memory class
		final int memClass = activityManager.getMemoryClass();
		// getMemoryClass is in megabytes, e.g. a memory class of 64 gives 1024*1024*64/4 =
		// 16,777,216 bytes of bitmap data.
		final int cacheSize = 1024 * 1024 * memClass / 4;
		// sizeOf must return the same unit as cacheSize, bytes; getByteCount exists only from API
		// 12, so older devices compute the same figure by hand.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				//old device vs new device
				if (Build.VERSION.SDK_INT < 12) {
					// E.g. a 100x50 ARGB_8888 bitmap has 400 row bytes, so 400*50 = 20,000 bytes.
					return bitmap.getRowBytes()*bitmap.getHeight(); 
				}
				else {
					return bitmap.getByteCount();
				}
			}
		};
		
		//But we allow only 1000 bitmaps in soft ref
		mSoftCache = new ConcurrentLinkedHashMap.Builder<String, WeakReference<Bitmap>>().maximumWeightedCapacity(1000).listener(listener).build();
	}

    /**
     * Lazily creates the single instance on the first call; later context arguments are ignored.
     */
    public static synchronized MTCTrafficImageCache getMTCImageCache(Context context) {
    	if (ImageCache_ == null) {
    		ImageCache_ = new MTCTrafficImageCache(context);
       	}
    	return ImageCache_;
    }
    
    /**
     * The weak map is recycled and cleared on a one-off executor that is shut down after its
     * single task, while the LruCache is emptied on the calling thread, possibly before that
     * background work finishes.
     */
    public void flush(boolean sdcard) {
					
		final ExecutorService flushExecutor = Executors.newSingleThreadExecutor();
		flushExecutor.submit(new Callable<Void>() {
			@Override
			public Void call() {
				try {
					for (Map.Entry<String, WeakReference<Bitmap>> entry : mSoftCache.entrySet()) {
						try {
							WeakReference<Bitmap> sr = entry.getValue();
								if (sr!=null) {
								final Bitmap bm = sr.get();
								if (bm!=null) {
									try {
										if (!bm.isRecycled()) {
											bm.recycle();
										}
									}
									catch (Throwable t) {
										// we dont care
									}
								}
							}
						}
						catch (Throwable t) {
							// we don't really care
						}
					}
				} catch (Throwable t) {
					// we dont care
				}
				finally {
					// we clear the list
					mSoftCache.clear();
				}
				return null;
			}
		});
		flushExecutor.shutdown();
	 	//remove all entries on our memory caches
	 	mMemoryCache.evictAll();
	}
    
    /**
     * Consults only the weak map; returns null for an unknown id or a collected bitmap, and
     * removes the entry in the latter case.
     */
    public Bitmap get(String id) {
    	WeakReference<Bitmap> sr = mSoftCache.get(id);
        if (sr == null) {
            return null;
        }
        Bitmap bmp = sr.get();
        if (bmp == null) {
        	mSoftCache.remove(id);
        }
        return bmp;
    }  
       
    /**
     * Once the LruCache evicts the bitmap by size and nothing else references it, the weak entry
     * can clear and get returns null.
     */
    public void put(String id, Bitmap bmp) {
    	//put it in our soft cache
    	mSoftCache.put(id, new WeakReference<Bitmap>(bmp));
    	
    	//and our memory cache
    	mMemoryCache.put(id, bmp);
    }
    
}
