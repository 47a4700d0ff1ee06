package app.core.common.utils.payment

/**
 * Keys of the payment request: CartActivity puts each value in the intent under its key, and
 * WebViewActivity posts it to the gateway under the same name. keyFirst..keyFifth are the plain
 * form fields in posting order; keyEncFirst and keyEncSecond are encrypted into keyEncRequest.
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

        fun keyFirst() = ACCESS_CODE
        fun keySecond() = MERCHANT_ID
        fun keyThird() = ORDER_ID
        fun keyFourth() = REDIRECT_URL
        fun keyFifth() = CANCEL_URL
        fun keyEncFirst() = AMOUNT
        fun keyEncSecond() = CURRENCY
        fun keyEncRequest() = ENC_VAL
        fun keyRequestUrl() = RSA_KEY_URL

        fun accessCodeKey() = ACCESS_CODE
        fun merchantIdKey() = MERCHANT_ID
        fun orderIdKey() = ORDER_ID
        fun redirectUrlKey() = REDIRECT_URL
        fun cancelUrlKey() = CANCEL_URL
        fun amountKey() = AMOUNT
        fun currencyKey() = CURRENCY
        fun rsaUrlKey() = RSA_KEY_URL
    }
}
