// Stands for the support LruCache under the short name the app calls it by; the served
// android.support.v4.util.LruCache does the work (put, evictAll and the sizeOf hook are its own).
package android.support.v4.b;

import android.support.v4.util.LruCache;

public class e<K, V> extends LruCache<K, V> {

    public e(int maxSize) {
        super(maxSize);
    }
}
