/*
 * Serializable holder for a company entry: an index, logo URL, name, PY, number, FisrtSpell and a
 * Bitmap, each reached through a plain getter and setter.
 */
package galmeto.imzhimai.com.zhimai.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Companys implements Serializable {

    /**
     * The fields have package access, so classes in this package can also read and write them
     * directly.
     */
    int index;

    String companyLogoUrl;
    String Name;
    String PY;
    String Number;
    String FisrtSpell;
    Bitmap bm;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = companyLogoUrl;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPY() {
        return PY;
    }

    public void setPY(String PY) {
        this.PY = PY;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getFisrtSpell() {
        return FisrtSpell;
    }

    public void setFisrtSpell(String fisrtSpell) {
        FisrtSpell = fisrtSpell;
    }

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }
}
