package galmeto.imzhimai.com.zhimai.utils.downimage;

import android.os.Environment;
import android.os.StatFs;

import galmeto.imzhimai.com.zhimai.Global;

/**
 * External storage checks for the image disk cache.
 */
public class FileUtil
{
	/**
	 * Writes to the disk cache need at least this much free space: 10 MB.
	 */
	private static final long MIN_FREE_BYTES = 1024 * 1024 * 10;

	/**
	 * The disk cache folder, inside Global.zhimaiDynamicImageCache, or null without a card.
	 */
	public static String getImageCacheDirPath()
	{
		if (!hasSDCard())
		{
			return null;
		}
		return Global.zhimaiDynamicImageCache + "imagecache/";
	}

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean hasSDCard()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when external storage has at least 10 MB free.
	 */
	public static boolean isSDHasFree()
	{
		try
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBytes() >= MIN_FREE_BYTES;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
