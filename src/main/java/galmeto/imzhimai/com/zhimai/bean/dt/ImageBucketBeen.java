/*
 * One named image bucket: its image list and a count starting at zero.
 */
package galmeto.imzhimai.com.zhimai.bean.dt;

import java.util.List;

/**
 * 相册
 * 
 */
public class ImageBucketBeen {
	
	public int count = 0;
	
	public String bucketName;
	
	public List<ImageItemBeen> imageList;
}
