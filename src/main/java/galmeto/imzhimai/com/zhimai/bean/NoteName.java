/*
 * Holds a note name with two object ids, myObjectId and userObjectId, through plain getters and
 * setters; all three start as null.
 */
package galmeto.imzhimai.com.zhimai.bean;

public class NoteName {

    private String myObjectId;
    private String userObjectId;
    private String noteName;

    public String getMyObjectId() {
        return myObjectId;
    }

    public void setMyObjectId(String myObjectId) {
        this.myObjectId = myObjectId;
    }

    public String getUserObjectId() {
        return userObjectId;
    }

    public void setUserObjectId(String userObjectId) {
        this.userObjectId = userObjectId;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

}
