/*
 * One selectable image: id, thumbnail path, full path, and a selection flag starting false.
 */
package galmeto.imzhimai.com.zhimai.bean.dt;

import java.io.Serializable;

/**
 * 照片
 *
 */
public class ImageItemBeen implements Serializable {

	public String imageId;

	public String thumbnailPath;

	public String imagePath;

	public boolean isSelected = false;

}
