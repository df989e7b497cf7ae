/*
 * These tests check how PaymentResponseBuilder turns a gateway reply of '&'-joined key=value pairs
 * into response fields. Keys it does not know, such as 'other', are ignored.
 */
package com.pririnix.payment.util

import org.junit.Test

class PaymentResponseBuilderTest {

    final builder = new PaymentResponseBuilder()

    @Test
    void readsTheKnownKeysOfAGatewayReply() {
        def reply = builder.buildPaymentResponse('response=1&responsetext=Approved&authcode=123456&' +
                'transactionid=77&type=sale&response_code=100&verification_method=pin&other=x')

        assert [reply.response, reply.responseText, reply.authCode, reply.transactionId, reply.type,
                reply.responseCode, reply.verificationMethod] == ['1', 'Approved', '123456', '77', 'sale', '100', 'pin']
    }

    @Test
    void repeatedKeyEmptyAuthcodeValueWithEqualsAndNullInput() {
        // The later 'response' wins ('2' then '1' gives '1'). An empty value stays ''. A pair with
        // a second '=' is dropped, which leaves responseText null.
        def reply = builder.buildPaymentResponse('response=2&response=1&authcode=&responsetext=a=b')
        assert reply.response == '1'
        assert reply.authCode == ''
        assert reply.responseText == null

        def empty = builder.buildPaymentResponse(null)
        // Null input gives a response with every property null. 'class' is left out because
        // getProperties always includes it.
        assert empty.properties.findAll { it.key != 'class' }.values().every { it == null }
    }
}
