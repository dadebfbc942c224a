package galmeto.imzhimai.com.zhimai.utils.downimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Downloaded bitmaps kept as files in one folder, one file per url. When the folder grows past
 * its size limit, the least recently used files are deleted first.
 */
public class DiskLruCache
{
	private static final String CACHE_FILENAME_PREFIX = "cache_";

	private final File mCacheDir;
	private final long mMaxCacheByteSize;

	private DiskLruCache(File cacheDir, long maxByteSize)
	{
		mCacheDir = cacheDir;
		mMaxCacheByteSize = maxByteSize;
	}

	/**
	 * Opens the cache in cacheDir, creating the folder if needed. Returns null when the folder
	 * can't be created or written.
	 */
	public static DiskLruCache openCache(File cacheDir, int maxByteSize)
	{
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
		if (cacheDir.isDirectory() && cacheDir.canWrite())
		{
			return new DiskLruCache(cacheDir, maxByteSize);
		}
		return null;
	}

	/**
	 * The bitmap stored for key, or null when there is none or it can't be decoded. A hit marks
	 * the file as recently used.
	 */
	public synchronized Bitmap get(String key)
	{
		File file = getFile(key);
		if (!file.exists())
		{
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Stores the bitmap as PNG under key, replacing an older entry, then trims the folder to its
	 * limit. A failed write is only printed.
	 */
	public synchronized void put(String key, Bitmap bitmap)
	{
		File file = getFile(key);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		trimToSize();
	}

	private void trimToSize()
	{
		File[] files = mCacheDir.listFiles();
		if (files == null)
		{
			return;
		}
		long size = 0;
		for (File f : files)
		{
			size += f.length();
		}
		if (size <= mMaxCacheByteSize)
		{
			return;
		}
		// Oldest use first.
		Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File lhs, File rhs)
			{
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		for (File f : files)
		{
			if (size <= mMaxCacheByteSize)
			{
				break;
			}
			size -= f.length();
			f.delete();
		}
	}

	/**
	 * The file of a key: the prefix plus the key's MD5 in hex, so any url gives a valid name.
	 */
	private File getFile(String key)
	{
		return new File(mCacheDir, CACHE_FILENAME_PREFIX + md5(key));
	}

	private static String md5(String key)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			return String.valueOf(key.hashCode());
		}
		catch (UnsupportedEncodingException e)
		{
			return String.valueOf(key.hashCode());
		}
	}
}
