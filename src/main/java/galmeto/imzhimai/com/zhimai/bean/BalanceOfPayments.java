/*
 * Plain holder for one transaction row; its fields start null or 0 and are filled through the
 * setters.
 */
package galmeto.imzhimai.com.zhimai.bean;

/**
 * One row of the income and withdrawal list ("getTransactions").
 */
public class BalanceOfPayments {

    private String desc;
    /**
     * amount is a whole int and date a string as received; this class neither converts nor formats
     * them.
     */
    private int amount;
    private String date;
    /**
     * status and error are free strings; nothing here ties error to any particular status.
     */
    private String status;
    private String error;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
