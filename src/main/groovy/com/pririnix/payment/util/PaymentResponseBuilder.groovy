/*
 * Parses an ampersand-separated string of key=value pairs into a PaymentResponse, copying seven
 * known keys into its fields as-is, with no decoding, and ignoring any other key. Any exception
 * while parsing is logged, and the object as filled so far is returned instead of being thrown.
 */
package com.pririnix.payment.util

import com.pririnix.payment.model.PaymentResponse

import groovy.util.logging.Slf4j
import org.springframework.stereotype.Component

@Slf4j
@Component
class PaymentResponseBuilder{

    private static final def PAYMENT_RESPONSE = "(?<=response=)\\d{1}"


    PaymentResponse buildPaymentResponse(String response) {
        PaymentResponse paymentResponse = new PaymentResponse()
        try {
            // A null response throws here, so the caller gets an empty PaymentResponse; an empty
            // string yields one blank pair that matches no key. If a key repeats, the last one
            // wins.
            response.split('&').each {
                // A value that itself contains '=' splits into more than two parts and is skipped.
                def value = it.split('=')
                if (value.size() == 2 && value[0] == 'response') {
                    paymentResponse.response = value[1]
                }
                if (value.size() == 2 && value[0] == 'responsetext') {
                    paymentResponse.responseText = value[1]
                }
                // Java's split drops trailing empty strings, so "authcode=" gives ["authcode"],
                // size 1, and authCode becomes an empty string rather than staying unset.
                if (value[0] == 'authcode') {
                    if (value.size() == 2) {
                        paymentResponse.authCode = value[1]
                    } else {
                        paymentResponse.authCode = ''
                    }
                }
                if (value.size() == 2 && value[0] == 'transactionid') {
                    paymentResponse.transactionId = value[1]
                }
                if (value.size() == 2 && value[0] == 'type') {
                    paymentResponse.type = value[1]
                }
                if (value.size() == 2 && value[0] == 'response_code') {
                    paymentResponse.responseCode = value[1]
                }
                if (value.size() == 2 && value[0] == 'verification_method') {
                    paymentResponse.verificationMethod = value[1]
                }
            }
            return paymentResponse
        } catch(Exception e)
                {
                    // Only the message is logged, not the stack trace.
                    log.error(e.message)
                    return paymentResponse
                }
    }
}
