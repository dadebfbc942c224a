package galmeto.imzhimai.com.zhimai.utils.downimage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtil
{
	/**
	 * True when the active network is connected.
	 */
	public static boolean hasInternet(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Percent-encodes, as UTF-8, the characters a URL can't carry raw (non-ASCII characters and
	 * spaces) and leaves the rest, so "http://a.example/图.png" becomes
	 * "http://a.example/%E5%9B%BE.png".
	 */
	public static String encodeUTF8(String url)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); )
		{
			int cp = url.codePointAt(i);
			int len = Character.charCount(cp);
			if (cp == ' ')
			{
				sb.append("%20");
			}
			else if (cp > 0x7f)
			{
				try
				{
					sb.append(URLEncoder.encode(url.substring(i, i + len), "UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					sb.append(url, i, i + len);
				}
			}
			else
			{
				sb.appendCodePoint(cp);
			}
			i += len;
		}
		return sb.toString();
	}
}
