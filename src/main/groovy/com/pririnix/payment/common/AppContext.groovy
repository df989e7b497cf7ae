package com.pririnix.payment.common

import com.pririnix.payment.model.PaymentResponse

/**
 * The central data model for app configurations/arguments accessible across the application
 */
class AppContext {

    /**
     * The brand name of the application
     */
    static final BRAND_NAME = 'Acme Payments'

    /**
     * The initial screen to display
     */
    static String initScreen

    /**
     * Database URL
     */
    static String dbURL
    /**
     *  Database username
     */
    static String dbUser
    /**
     *  Database password
     */
    static String dbPassword

    /**
     * The payment amount
     */
    static Double amount

    /**
     * The payment is being processed or not
     */
    static Boolean isProcessing

    /**
     * The {@link PaymentResponse} of a transaction
     */
    static PaymentResponse paymentResponse

    /**
     * The order number or identifier for making the payment
     */
    static String transactionId
}
