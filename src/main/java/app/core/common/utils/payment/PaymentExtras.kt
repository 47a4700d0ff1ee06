package app.core.common.utils.payment

/**
 * Keys of the payment request: CartActivity puts each value in the intent under its key, and
 * WebViewActivity posts it to the gateway under the same name. Amount and currency are
 * encrypted into the enc_val field.
 */
class PaymentExtras {
    companion object {
        private const val ACCESS_CODE = "access_code"
        private const val MERCHANT_ID = "merchant_id"
        private const val ORDER_ID = "order_id"
        private const val REDIRECT_URL = "redirect_url"
        private const val CANCEL_URL = "cancel_url"
        private const val AMOUNT = "amount"
        private const val CURRENCY = "currency"
        private const val ENC_VAL = "enc_val"
        private const val RSA_KEY_URL = "rsa_key_url"

        fun accessCodeKey() = ACCESS_CODE
        fun merchantIdKey() = MERCHANT_ID
        fun orderIdKey() = ORDER_ID
        fun redirectUrlKey() = REDIRECT_URL
        fun cancelUrlKey() = CANCEL_URL
        fun amountKey() = AMOUNT
        fun currencyKey() = CURRENCY
        fun rsaUrlKey() = RSA_KEY_URL
        fun encValKey() = ENC_VAL
    }
}
