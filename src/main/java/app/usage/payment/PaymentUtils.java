/*
 * Small helpers for payment parameters: an inclusive random integer and null-tolerant formatting
 * of key/value pairs.
 */
package app.usage.payment;

import java.util.Random;

public class PaymentUtils {

    /**
     * Both bounds are inclusive: min 1, max 3 gives nextInt(3) in 0..2, plus 1, so 1..3. If max is
     * less than min the bound is not positive and nextInt throws.
     */
    public static int randomInt(int min, int max) {
        return (new Random()).nextInt(max - min + 1) + min;
    }

    /**
     * Each pair ends with the separator, so buildParam("amount", "10") gives "amount=10&". A null
     * value drops the whole pair.
     */
    public static String buildParam(String name, String value) {
        if (value != null) {
            return name.concat(PaymentConfig.instance.getKeyValueSeparator())
                    .concat(value).concat(PaymentConfig.instance.getParamSeparator());
        } else {
            return "";
        }
    }

    public static Object orEmpty(Object value) {
        Object result;
        if (value != null) {
            result = value;
        } else {
            result = "";
        }
        return result;
    }
}
