/*
 * Process-wide bitmap cache keyed by string id; getMTCImageCache hands out the single instance.
 * Bitmaps are stored as weak references in a bounded concurrent linked hash map, so a bitmap can
 * disappear once nothing else holds it, and get then drops the empty entry. When the map evicts an
 * entry past its capacity, the listener recycles that bitmap on a background thread. flush
 * recycles every cached bitmap on its own thread and then empties the map.
 */
package sg.gov.lanvanix.mytransport.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.googlecode.concurrentlinkedhashmap.EvictionListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MTCImageCache{
	
	private static MTCImageCache ImageCache_;	

	/**
	 * Called for capacity evictions from mSoftCache; the recycle runs on one background thread
	 * instead of the thread that called put, and any error is ignored.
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
	
	//we allow a concurrent cache that holds maximum of 20 bitmaps in weak reference
	private final ConcurrentMap<String, WeakReference<Bitmap>> mSoftCache = new ConcurrentLinkedHashMap.Builder<String, WeakReference<Bitmap>>()
		    .maximumWeightedCapacity(20).listener(listener).build();
	
	public MTCImageCache (Context context) {
		
	}

    /**
     * Creates the instance on the first call only; synchronized so concurrent first calls share
     * one object, and contexts passed later are ignored.
     */
    public static synchronized MTCImageCache getMTCImageCache(Context context) {
    	if (ImageCache_ == null) {
    		ImageCache_ = new MTCImageCache(context);
       	}
    	return ImageCache_;
    }
    
    /**
     * Returns at once; shutdown lets the single queued task finish and then the executor's thread
     * ends.
     */
    public void flush() {
					
		final ExecutorService flusher = Executors.newSingleThreadExecutor();
		flusher.submit(new Callable<Void>() {
			@Override
			public Void call() {
				// The finally clears the map even if iteration throws, so later get calls miss
				// instead of returning recycled bitmaps.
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
		flusher.shutdown();
	}
    
    /**
     * Returns null both for an unknown id and for a bitmap that has been garbage-collected; in the
     * second case the empty reference is also removed.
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
     * Replaces any earlier entry for the id; only a weak reference is kept, so the bitmap stays
     * cached only while something else still references it.
     */
    public void put(String id, Bitmap bmp) {
    	mSoftCache.put(id, new WeakReference<Bitmap>(bmp));
    }
    
}
