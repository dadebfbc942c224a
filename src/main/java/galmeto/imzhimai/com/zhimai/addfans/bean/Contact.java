package galmeto.imzhimai.com.zhimai.addfans.bean;

/**
 * One phone contact: display name, a phone number and an email. id is the raw contact id in the
 * contacts provider, 0 until the contact was read from there.
 */
public class Contact {
    private long id;
    private String name;
    private String number;
    private String email;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
