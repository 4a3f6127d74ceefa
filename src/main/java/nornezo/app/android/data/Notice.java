/*
 * Holds six string fields for one notice entry, built either all at once through the six-argument
 * constructor or empty and then filled through setters. Every getter maps null or "" to "", but
 * unlike most of the other data classes here it returns the literal text "null" unchanged.
 */
package nornezo.app.android.data;

import android.text.TextUtils;

public class Notice {

    private String id;
    private String planCode;
    private String imgUrl;
    private String openUrl;
    private String productName;
    private String readFlag;

    public Notice(String id, String planCode, String imgUrl, String openUrl, String productName, String readFlag) {
        this.id = id;
        this.planCode = planCode;
        this.imgUrl = imgUrl;
        this.openUrl = openUrl;
        this.productName = productName;
        this.readFlag = readFlag;
    }

    public String getProductName() {
        return TextUtils.isEmpty(productName) ? "" : productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Leaves all fields null; the getters still return "" until the setters are called.
     */
    public Notice() {
    }

    public String getId() {
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlanCode() {
        return TextUtils.isEmpty(planCode) ? "" : planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? "" : imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getOpenUrl() {
        return TextUtils.isEmpty(openUrl) ? "" : openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    /**
     * readFlag is kept as a String, so callers compare its text rather than test a boolean.
     */
    public String getReadFlag() {
        return TextUtils.isEmpty(readFlag) ? "" : readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }
}
