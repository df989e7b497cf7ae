/*
 * Carries the outcome of one payment transaction as plain String properties, for which Groovy
 * generates getters, setters and a map-style constructor.
 */
package com.pririnix.payment.model

class PaymentResponse {

	String response			// Denotes whether transaction was approved or declined
	String responseCode		// Denotes the code received from the transaction
	String responseText		// Denotes the response received from the transaction
	String authCode			// Denotes the auth code received from the transaction
	String transactionId	// Denotes the transaction id for the transaction
	String type
	String verificationMethod
}
