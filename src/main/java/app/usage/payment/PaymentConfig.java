/*
 * Singleton that supplies the pair and key/value separators and the transaction endpoint used to
 * build payment requests. All three values are assigned once in the static initializer, and the
 * instance getters read those static fields.
 */
package app.usage.payment;

public final class PaymentConfig {
    private static String paramSeparator;
    private static String keyValueSeparator;

    public final String getParamSeparator() {
        return paramSeparator;
    }

    public final String getKeyValueSeparator() {
        return keyValueSeparator;
    }

    private static String transactionUrl;

    public final String getTransactionUrl() {
        return transactionUrl;
    }

    public static final PaymentConfig instance;

    static {

        // The instance exists before the strings are assigned, but the getters read the static
        // fields at call time, so callers see the values set here.
        instance = new PaymentConfig();
        paramSeparator = "&";
        keyValueSeparator = "=";
        transactionUrl = "https://secure.ccavenue.com/transaction/initTrans";
    }

    private PaymentConfig() {
    }

} // class PaymentConfig
