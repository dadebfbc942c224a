/*
 * Loads remote images into ImageViews through three tiers: a shared in-memory cache, a disk cache
 * in the image cache directory, and an HTTP download. loadImage checks memory on the calling
 * thread. On a miss it hands a BitmapLoader to a two-thread pool, which tries disk and then the
 * network, writes the result back to both caches and posts it to the UI thread. Results and
 * failure codes reach callers only through the one registered OnImageDownloadedListener.
 * Background results and failures are posted through InformUiThreadUpdate on the ImageView's
 * Activity.
 */
package galmeto.imzhimai.com.zhimai.utils.downimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
	private static final String TAG = "Dig.ImageLoader";
	/**
	 * 1024 × 1024 × 50 = 52,428,800 bytes, the size limit handed to DiskLruCache.openCache.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 50;
	private static ImageLoader instance = null;
	private LruMemoryCache mMemoryCache;
	/**
	 * Stays null when the cache directory path is null; loadBitmap checks it before every get and
	 * put, so the loader then works from memory and the network only.
	 */
	public static DiskLruCache sDiskLruCache = null;
	private OnImageDownloadedListener mListener;
	private Context mContext;
	private ExecutorService mExecutorService;

	private ImageLoader(Context context)
	{
		this.mMemoryCache = LruMemoryCache.getInstance();
		this.mContext = context;
		String cachePath = FileUtil.getImageCacheDirPath();
		if (cachePath != null)
		{
			sDiskLruCache = DiskLruCache.openCache(new File(cachePath), DISK_CACHE_SIZE);
		}
		mExecutorService = Executors.newFixedThreadPool(2);
	}

	/**
	 * Only the first call's context is kept; later calls return the same loader whatever context
	 * they pass.
	 */
	public synchronized static ImageLoader getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * A loadMode of true limits the call to a memory lookup, so a miss starts no background load.
	 * A memory hit is reported synchronously on the calling thread, and only when a listener is
	 * set; without a listener, even a cached URL takes the background path.
	 */
	public void loadImage(String url, ImageView imageView, boolean loadMode)
	{
		Bitmap bitmap = mMemoryCache.getBitmapFromMemCache(url);
		Boolean bitmapFlag = bitmap != null;
		Boolean listnerFlag = mListener != null;
		if (bitmapFlag & listnerFlag)
		{
			mListener.onImageloaded(bitmap, imageView);
		}
		else
		{
			if (!loadMode)
			{
				mExecutorService.submit(new BitmapLoader(url, imageView));
			}
		}
	}

	/**
	 * Runs on a pool thread. Disk is read only when an SD card is present and the cache opened. A
	 * downloaded bitmap is written back only if there is also free space and decoding succeeded.
	 */
	private Bitmap loadBitmap(String url, ImageView imageView)
	{
		Bitmap bitmap = null;
		Boolean cacheFlag = FileUtil.hasSDCard() && sDiskLruCache != null;
		if (cacheFlag)
		{
			bitmap = sDiskLruCache.get(url);
		}
		if (bitmap == null)
		{
			bitmap = downloadBitmp(url, imageView);
			cacheFlag = FileUtil.hasSDCard() && FileUtil.isSDHasFree() && (bitmap != null) & (sDiskLruCache != null);
			if (cacheFlag)
			{
				sDiskLruCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * The ImageView's context must be an Activity, because every notification is posted through
	 * its runOnUiThread. Each failing stage returns null with its own code: no connectivity gives
	 * NO_NET, a bad URL gives URL_FORMAT_ERROR, openConnection failing gives CONN_TIME_OUT, and
	 * getInputStream failing gives READ_TIME_OUT.
	 */
	private Bitmap downloadBitmp(String url, ImageView imageView)
	{
		Bitmap bitmap = null;
		Activity activity = (Activity) imageView.getContext();
		if (!HttpUtil.hasInternet(mContext))
		{
			activity.runOnUiThread(new InformUiThreadUpdate(OnImageDownloadedListener.NO_NET));
			return bitmap;
		}
		String realUrl = HttpUtil.encodeUTF8(url);
		URL imgUrl = null;
		try
		{
			imgUrl = new URL(realUrl);
		}
		catch (MalformedURLException e1)
		{
			if (mListener != null)
			{
				activity.runOnUiThread(new InformUiThreadUpdate(OnImageDownloadedListener.URL_FORMAT_ERROR));
			}
			return bitmap;
		}
		HttpURLConnection httpure = null;
		try
		{
			httpure = (HttpURLConnection) imgUrl.openConnection();
		}
		catch (IOException e)
		{
			if (mListener != null)
			{
				activity.runOnUiThread(new InformUiThreadUpdate(OnImageDownloadedListener.CONN_TIME_OUT));
			}
			return bitmap;
		}
		// 1000 × 30 = 30,000 ms, so both the connect and the read wait 30 seconds.
		httpure.setConnectTimeout(1000 * 30);
		httpure.setReadTimeout(1000 * 30);
		httpure.setInstanceFollowRedirects(true);
		InputStream inputStream = null;
		try
		{
			inputStream = httpure.getInputStream();
		}
		catch (IOException e)
		{
			if (mListener != null)
			{
				activity.runOnUiThread(new InformUiThreadUpdate(OnImageDownloadedListener.READ_TIME_OUT));
			}
			httpure.disconnect();
			return bitmap;
		}
		try
		{
			// decodeStream yields null for data it cannot decode, which callers treat like a
			// failed download; the finally block closes the stream and disconnects in either case.
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			httpure.disconnect();
		}
		return bitmap;
	}

	/**
	 * The four constants (0–3) are the only codes passed to onDowndloadFailure, each naming the
	 * stage of downloadBitmp that failed.
	 */
	public interface OnImageDownloadedListener
	{
		public static final int NO_NET = 0;
		public static final int URL_FORMAT_ERROR = 1;
		public static final int CONN_TIME_OUT = 2;
		public static final int READ_TIME_OUT = 3;
		public void onImageloaded(Bitmap bitmap, ImageView imageView);

		public void onDowndloadFailure(int arg);
	}

	public void setOnImageDownloadListener(OnImageDownloadedListener listener)
	{
		mListener = listener;
	}

	/**
	 * Only non-null bitmaps go into the memory cache and on to the listener; failures were already
	 * reported inside downloadBitmp.
	 */
	class BitmapLoader implements Runnable
	{
		private ImageView mImageView = null;

		private String mUrl;

		public BitmapLoader(String url, ImageView imageView)
		{
			this.mImageView = imageView;
			this.mUrl = url;
		}

		public void run()
		{
			Bitmap bitmap = loadBitmap(mUrl, mImageView);
			if (bitmap != null)
			{
				mMemoryCache.addBitmapToMemoryCache(mUrl, bitmap);
				Activity activity = (Activity) mImageView.getContext();
				activity.runOnUiThread(new InformUiThreadUpdate(bitmap, mImageView));
			}
		}
	}

	class InformUiThreadUpdate implements Runnable
	{
		/**
		 * -1 marks a success update; the one-argument constructor replaces it with a failure code,
		 * and run branches on that.
		 */
		private int mOperation = -1;

		private ImageView mImageView;

		private Bitmap mBitmap;

		public InformUiThreadUpdate(int operation)
		{
			mOperation = operation;
		}

		public InformUiThreadUpdate(Bitmap bitmap, ImageView imageView)
		{
			this.mImageView = imageView;
			this.mBitmap = bitmap;
		}

		public void run()
		{
			// The listener is read when this runs on the UI thread, not when it was posted, so one
			// cleared in between receives nothing.
			if (mListener != null)
			{
				if (mOperation == -1)
				{
					mListener.onImageloaded(mBitmap, mImageView);
				}
				else
				{
					mListener.onDowndloadFailure(mOperation);
				}
			}
		}
	}
}
