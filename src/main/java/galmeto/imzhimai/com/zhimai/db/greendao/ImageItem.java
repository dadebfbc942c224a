package galmeto.imzhimai.com.zhimai.db.greendao;

/**
 * Local image row; only the key is stored.
 */
public class ImageItem {

    private Long id;

    public ImageItem() {
    }

    public ImageItem(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
