package galmeto.imzhimai.com.zhimai.bean;

/**
 * One phone-book entry: display name and mobile number.
 */
public class NativeMbl {

    private String name;
    private String mbl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMbl() {
        return mbl;
    }

    public void setMbl(String mbl) {
        this.mbl = mbl;
    }

}
