package org.me.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of values by address, safe across threads; a null key is allowed.
 */
public class DataCache<T> {
	/**
	 * Each call is atomic on its own, but containsKey followed by get is not, so another thread
	 * may put in between. HashMap allows null values, and containsKey tells a cached null from a
	 * missing entry.
	 */
	private final Map<String, T> mCache = Collections.synchronizedMap(new HashMap<String, T>());

	public boolean containsKey(String key) {
		return mCache.containsKey(key);
	}

	public T get(String key) {
		return mCache.get(key);
	}

	public void put(String key, T value) {
		mCache.put(key, value);
	}

	public void clear() {
		mCache.clear();
	}
}
