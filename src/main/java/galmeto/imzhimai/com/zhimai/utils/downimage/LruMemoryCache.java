/*
 * Keeps bitmaps in process through a singleton with two levels: a strong LruCache bounded by total
 * bytes, and a soft-reference map that takes every entry the LRU drops, so those bitmaps stay
 * reachable until the garbage collector reclaims them. Lookups try the strong cache, then the soft
 * map; each map is guarded by synchronizing on itself.
 */
package galmeto.imzhimai.com.zhimai.utils.downimage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class LruMemoryCache
{
	@SuppressWarnings("unused")
	private static final String TAG = "LruMemoryCache";

	/**
	 * 8,388,608 bytes as measured by sizeOf; declared above the instance initializer so it is
	 * already set when the LruCache is built.
	 */
	private int mCacheSize = 1024 * 1024 * 8;

	private static LinkedHashMap<String, SoftReference<Bitmap>> softMemoryCache;

	private LruCache<String, Bitmap> mMemoryCache;

	private static LruMemoryCache instance = null;

	/**
	 * Only the initial capacity, not a bound; the map is created in access order.
	 */
	private static final int SOFT_CACHE_CAPACITY = 16;

	static
	{
		softMemoryCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true);

	}

	{
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				// For example, a 100×100 ARGB_8888 bitmap has 400 row bytes × 100 rows = 40,000
				// bytes, so about 209 of them fit.
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
			{
				synchronized (softMemoryCache)
				{
					Iterator<SoftReference<Bitmap>> it = softMemoryCache.values().iterator();
					while (it.hasNext())
					{
						if (it.next().get() == null)
						{
							it.remove();
						}
					}
					softMemoryCache.put(key, new SoftReference<Bitmap>(oldValue));
				}
			}
		};
	}

	public synchronized static LruMemoryCache getInstance()
	{
		if (instance == null)
		{
			instance = new LruMemoryCache();
		}
		return instance;
	}

	/**
	 * An existing entry, strong or soft, wins, so a repeat put of the same key is ignored; null
	 * bitmaps are never stored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		if (getBitmapFromMemCache(key) == null && bitmap != null)
		{
			synchronized (mMemoryCache)
			{
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	/**
	 * A soft hit returns the bitmap without moving it back into the strong cache.
	 */
	public Bitmap getBitmapFromMemCache(String key)
	{
		synchronized (mMemoryCache)
		{
			Bitmap bitmap = mMemoryCache.get(key);
			if (bitmap == null)
			{
				synchronized (softMemoryCache)
				{
					SoftReference<Bitmap> reference = softMemoryCache.get(key);
					if (reference != null)
					{
						bitmap = reference.get();
					}
					else
					{
						softMemoryCache.remove(key);
					}
				}
			}
			return bitmap;
		}
	}
}
