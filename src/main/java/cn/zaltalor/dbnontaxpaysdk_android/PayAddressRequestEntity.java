package cn.zaltalor.dbnontaxpaysdk_android;

/**
 * 支付地址请求参数
 */
public class PayAddressRequestEntity {
    /**
     * All four fields start null and change only through the setters below; no value is checked or
     * trimmed here.
     */
    private String token;
    private String ddbh;
    private String sign;
    private String platform;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDdbh() {
        return ddbh;
    }

    public void setDdbh(String ddbh) {
        this.ddbh = ddbh;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
