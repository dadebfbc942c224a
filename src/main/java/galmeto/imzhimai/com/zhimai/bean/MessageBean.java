/*
 * Plain holder for one message row: a date string, object id, contact, phone number, content and
 * reply text, each with a getter and setter.
 */
package galmeto.imzhimai.com.zhimai.bean;

public class MessageBean {

	/**
	 * Starts as an empty string, so reading it before it is set gives "" while every other field
	 * gives null.
	 */
	private String strDate = "";
	private String objectId;
	private String tv_contact;
	private String tv_phoneNumber;
	private String tv_content;
	private String tv_my_reply;

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getTv_contact() {
		return tv_contact;
	}

	public void setTv_contact(String tv_contact) {
		this.tv_contact = tv_contact;
	}

	public String getTv_phoneNumber() {
		return tv_phoneNumber;
	}

	public void setTv_phoneNumber(String tv_phoneNumber) {
		this.tv_phoneNumber = tv_phoneNumber;
	}

	public String getTv_content() {
		return tv_content;
	}

	public void setTv_content(String tv_content) {
		this.tv_content = tv_content;
	}

	public String getTv_my_reply() {
		return tv_my_reply;
	}

	public void setTv_my_reply(String tv_my_reply) {
		this.tv_my_reply = tv_my_reply;
	}
}
