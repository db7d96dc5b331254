/*
 * Holds the six WeChat payment fields as text, filled and read through bean accessors.
 */
package com.valvozo.wentianji.pay.wx;

/**
 * 微信支付参数, 由服务端返回的payinfo(JSON)解析而来
 */
public class WeChatPayInfo {
    private String partnerid;
    private String prepayid;
    private String packageValue;// JSON字段名为 package
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    /**
     * package is a Java keyword and cannot name a field, so the value lives in packageValue while
     * the getPackage and setPackage pair names the bean property "package", matching the JSON key.
     */
    public String getPackage() {
        return packageValue;
    }

    public void setPackage(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        // Kept as text, so a caller that needs a number must parse it and handle null.
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
