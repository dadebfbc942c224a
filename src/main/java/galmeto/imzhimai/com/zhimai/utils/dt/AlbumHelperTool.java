package galmeto.imzhimai.com.zhimai.utils.dt;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import galmeto.imzhimai.com.zhimai.bean.dt.ImageBucketBeen;
import galmeto.imzhimai.com.zhimai.bean.dt.ImageItemBeen;

/**
 * Reads the device's pictures from the media store, grouped by album (bucket). One shared
 * instance; init() must be called before the first list is asked for.
 */
public class AlbumHelperTool {
    private static AlbumHelperTool instance;

    private ContentResolver cr;
    /**
     * Albums in the order their first picture was found, keyed by bucket id.
     */
    private LinkedHashMap<String, ImageBucketBeen> bucketList = new LinkedHashMap<String, ImageBucketBeen>();
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelperTool() {
    }

    public static AlbumHelperTool getHelper() {
        if (instance == null) {
            instance = new AlbumHelperTool();
        }
        return instance;
    }

    public void init(Context context) {
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * The albums with their pictures. The media store is read on the first call, or again when
     * refresh is true; otherwise the list built before is returned.
     */
    public List<ImageBucketBeen> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        return new ArrayList<ImageBucketBeen>(bucketList.values());
    }

    private void buildImagesBucketList() {
        bucketList.clear();
        HashMap<String, String> thumbnails = getThumbnails();
        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String id = cur.getString(0);
                    String path = cur.getString(1);
                    String bucketId = cur.getString(2);
                    String bucketName = cur.getString(3);
                    ImageBucketBeen bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucketBeen();
                        bucket.bucketName = bucketName;
                        bucket.imageList = new ArrayList<ImageItemBeen>();
                        bucketList.put(bucketId, bucket);
                    }
                    ImageItemBeen item = new ImageItemBeen();
                    item.imageId = id;
                    item.imagePath = path;
                    item.thumbnailPath = thumbnails.get(id);
                    bucket.imageList.add(item);
                    bucket.count++;
                }
            } finally {
                cur.close();
            }
        }
        hasBuildImagesBucketList = true;
    }

    /**
     * Thumbnail paths keyed by picture id. Pictures without one are left out.
     */
    private HashMap<String, String> getThumbnails() {
        HashMap<String, String> thumbnails = new HashMap<String, String>();
        String[] columns = new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    thumbnails.put(cur.getString(0), cur.getString(1));
                }
            } finally {
                cur.close();
            }
        }
        return thumbnails;
    }
}
