package galmeto.imzhimai.com.zhimai.bean;

/**
 * One menu entry: a label and its icon drawable.
 */
public class MainPageItem {

    private String name;
    private int imageId;

    public MainPageItem(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }
}
