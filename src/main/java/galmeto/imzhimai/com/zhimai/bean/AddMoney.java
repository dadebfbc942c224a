/*
 * Plain Serializable holder for one product record, so the whole object can be put in an Intent
 * extra or Bundle. Every field is set through the setters and stays null, 0 or false until then.
 */
package galmeto.imzhimai.com.zhimai.bean;

import java.io.Serializable;

/**
 * One VIP product (server class "VIPProduct"). price and discount are kept as number strings,
 * discount being a multiplier such as "0.8".
 */
public class AddMoney implements Serializable {

    /**
     * The server's record id for this product.
     */
    private String objectId;
    private String title;
    private String price;
    private String discount;
    /**
     * A plain whole number; this class attaches no unit to it.
     */
    private int duration;
    /**
     * A plain int; this class does no sorting by it.
     */
    private int order;
    private String url;
    private String brief;
    private boolean onSale;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }
}
