/*
 * Plain holder for one report reason: its label and whether the user has ticked it, read back
 * through getReportName and isCheck.
 */
package galmeto.imzhimai.com.zhimai.bean;

/**
 * One report reason and whether it is ticked.
 */
public class ReportCheck {

    private String reportName;
    /**
     * Starts false, so a new reason is unticked until setIsCheck(true) is called.
     */
    private boolean isCheck;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
