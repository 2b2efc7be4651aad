package sg.gov.lanvanix.mytransport.bean;

import android.content.Context;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.googlecode.concurrentlinkedhashmap.EvictionListener;
import com.googlecode.concurrentlinkedhashmap.Weigher;

import java.util.concurrent.ConcurrentMap;

/**
 * One shared cache of arrays keyed by string. Every method swallows exceptions, so callers only
 * ever see an empty result or a silent no-op.
 */
public class SoapCaching {
	
	private static SoapCaching cachecontainer;
	private Context con;
	private ConcurrentMap<String, Object[]> cache;
	private Weigher<Object[]> memoryUsageWeigher;
	
	EvictionListener<String, Object[]> listener = new EvictionListener<String, Object[]>() {

		@Override
		public void onEviction(String key, Object[] value) {
			
		}
	};

	private SoapCaching(Context con) {
		super();
		this.con = con;
		this.memoryUsageWeigher = new Weigher<Object[]>() {
			@Override
			public int weightOf(Object[] values) {
				// Weight is the array length, with a minimum of 1 because the map rejects a zero
				// weight, and a value stored through saveToCache(String, Object) weighs 1.
				return values == null? 1 : Math.max(1, values.length);
			}
		};
		// capacity is measured in total number of cached array elements
		this.cache = new ConcurrentLinkedHashMap.Builder<String, Object[]>()
		.maximumWeightedCapacity(1500).weigher(memoryUsageWeigher)
			.build();
		
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The Context from the
	 * first call is kept, and later ones are ignored.
	 */
	public static synchronized SoapCaching getSoapCaching(Context con) {
		if (cachecontainer == null) {
			cachecontainer = new SoapCaching(con);
		}
		return cachecontainer;
	}

	public void clearCache() {
		try {
			this.cache.clear();
		} catch (Throwable t) {
		}
	}
	
	public void clearSoapCache() {
		try {
			this.cache.clear();
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Return True if contain key, and the value associate with the key is not null<br>
	 * 
	 * Return False if unable to find key, or the value associate with the key is null
	 */
	public boolean containsKeyIfNullRemove(String key){
		boolean result = false;
		try {
			if (cache.containsKey(key) && cache.get(key) != null)
				result = true;
		} catch (Throwable t) {
		}
		return result;		
	}

	/**
	 * A missing key or a failure gives an empty array rather than null, so a stored empty array
	 * looks the same as no entry.
	 */
	public Object[] getFromCache(String key) {
		Object[] values = null;
		try {
			if (!this.cache.containsKey(key)) {
				values = new Object[0];
			} else {
				values = this.cache.get(key);
				if (values == null) {
					values = new Object[0];
				}
			}
		} catch (Throwable t) {
			values = new Object[0];
		}
		return values;
	}

	/**
	 * A missing key, an empty stored array and a failure all return a new plain Object, never
	 * null; callers must test the type of the result.
	 */
	public Object getFromObjectCache(String key) {
		Object value = null;
		try {
			if (!this.cache.containsKey(key)) {
				value = new Object();
			} else {
				Object[] values = this.cache.get(key);
				if (values.length > 0){
					value = values[0];
				} else {
					value = new Object();
				}
			}
		} catch (Throwable t) {
			value = new Object();
		}
		return value;
	}

	public void removeCache(String key) {
		try {
			cache.remove(key);
		} catch (Exception e) {
		}

	}

	/**
	 * Wraps the value in a one-element array so getFromObjectCache can read it back as element 0.
	 */
	public void saveToCache(String key, Object value) {
		try {
			Object[] values = new Object[1];
			values[0] = value;
			cache.put(key, values);
		} catch (Throwable t) {
		}

	}

	public void saveToCache(String key, Object[] values) {
		try {
			this.cache.put(key, values);
		} catch (Throwable t) {
		}
	}

}
