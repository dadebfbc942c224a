package galmeto.imzhimai.com.zhimai.addfans.bean;

/**
 * One suggested number from the "getMobileNumbers" cloud function, filled by Gson from the fields
 * of the same names. equals is identity, so a row is found again in a list only as the same
 * object.
 */
public class Fans {
    private String phone;
    private String province;
    private String city;
    private String avatar;

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAvatar() {
        return avatar;
    }
}
