/*
 * Builds a payment-page address from a request entity and reports it through a callback. One
 * shared instance, reached via getInstance, keeps the latest entity, callback and a reused
 * StringBuilder between calls. getPayAddress checks the four request fields, then either calls
 * onFail or builds the query string on the production or test base address and passes it to
 * onSuccess.
 */
package cn.zaltalor.dbnontaxpaysdk_android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DBNontaxPay {
    private static final String PRODUCTION_LINE = "https://gz.nontax.cn/NonTaxPayMent/thirdaccess/apptopay.do?";
    private static final String TEST_LINE = "https://gz.nontax.cn/NonTaxPayMent_test/thirdaccess/apptopay.do?";
    private PayAddressRequestEntity mEntity;
    private ResultCallBack mCallback;
    private StringBuilder mBuilder;

    private DBNontaxPay() {
    }

    public static DBNontaxPay getInstance() {
        return DBNontaxPayHolder.dbNontaxPay;
    }

    /**
     * A null entity or callback throws before any field is set. Otherwise exactly one callback
     * method runs, synchronously, before this returns.
     */
    public void getPayAddress(PayAddressRequestEntity workingEntity, boolean isproduction, ResultCallBack workingCallback) throws IllegalStateException {
        if (workingEntity == null || workingCallback == null) {
            throw new IllegalArgumentException("缺少参数");
        } else {
            this.mCallback = workingCallback;
            this.mEntity = workingEntity;
            if (!checkParms(workingEntity)) {
                this.mCallback.onFail("缺少参数");
            } else {
                this.mCallback.onSuccess(buildUp(this.mEntity, isproduction));
            }
        }
    }

    /**
     * Clears and reuses the one builder rather than allocating anew. For token "t", ddbh "1", sign
     * "s" and platform "p" it yields the base address followed by
     * "token=t&ddbh=1&sign=s&platform=p".
     */
    private String buildUp(PayAddressRequestEntity entity, boolean isproduction) {
        if (this.mBuilder == null) {
            this.mBuilder = new StringBuilder();
        } else {
            this.mBuilder.delete(0, this.mBuilder.length());
        }
        // Each value is URL-encoded (UTF-8), so "&", "=", "+" or spaces in a value stay part of it.
        try {
            this.mBuilder.append(isproduction ? PRODUCTION_LINE : TEST_LINE).append("token=").append(URLEncoder.encode(entity.getToken(), "UTF-8")).append("&").append("ddbh=").append(URLEncoder.encode(entity.getDdbh(), "UTF-8")).append("&").append("sign=").append(URLEncoder.encode(entity.getSign(), "UTF-8")).append("&").append("platform=").append(URLEncoder.encode(entity.getPlatform(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this checked exception is wrapped, not
            // declared.
            throw new IllegalStateException(e);
        }
        return this.mBuilder.toString();
    }

    // True only when token, sign, ddbh and platform are all non-empty.
    private boolean checkParms(PayAddressRequestEntity entity) {
        return entity.getToken() != null && !"".equals(entity.getToken()) && entity.getSign() != null && !"".equals(entity.getSign()) && entity.getDdbh() != null && !"".equals(entity.getDdbh()) && entity.getPlatform() != null && !"".equals(entity.getPlatform());
    }

    /**
     * The JVM creates the instance once, when getInstance first touches this holder class.
     */
    private static class DBNontaxPayHolder {
        private static DBNontaxPay dbNontaxPay = new DBNontaxPay();

        private DBNontaxPayHolder() {
        }
    }

    /**
     * onSuccess receives the full address; onFail receives the fixed message text.
     */
    public interface ResultCallBack {
        void onSuccess(String result);

        void onFail(String result);
    }
}
