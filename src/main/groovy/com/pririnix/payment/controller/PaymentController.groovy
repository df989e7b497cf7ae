/*
 * Runs one card transaction as soon as its screen loads: a positive amount in the shared
 * application context is sent as a sale, and any other amount as a refund against the stored
 * transaction id. Each request is a query string appended to the configured endpoint and sent as a
 * blocking HTTP GET inside a background JavaFX task. The reply body is parsed into a payment
 * response and stored back in the shared context. The task's message is bound to the screen label,
 * so progress and result text reach the UI thread without direct label updates.
 */
package com.pririnix.payment.controller

import com.mashape.unirest.http.Unirest
import com.pririnix.payment.common.AppContext
import com.pririnix.payment.common.ScreenUtil
import com.pririnix.payment.util.PaymentResponseBuilder

import javafx.application.Platform
import javafx.concurrent.Task
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Label

import groovy.util.logging.Slf4j

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component

@Slf4j
@Component
class PaymentController implements Initializable, Controller {

    /**
     * The key goes into every request URL, and is replaced with asterisks before that URL is
     * written to the log.
     */
    @Value('${security_key}')
    String securityKey

    @Value('${poi_device_id}')
    String deviceId

    /**
     * Parameters are appended directly after this value, so it must already end where a query
     * string can begin.
     */
    @Value('${endpoint}')
    String endpoint

    @Autowired
    ScreensController controller

    @Autowired
    ScreenUtil screenUtil

    @Autowired
    PaymentResponseBuilder paymentResponseBuilder

    @FXML
    public Label label

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Stays true while the request runs; resetTransaction sets it back to false once the reply
        // arrives or the request fails.
        AppContext.isProcessing = Boolean.TRUE
        // For example, an amount of 12.50 starts a sale, while -20 starts a refund that sends
        // amount=20.
        if (AppContext.amount > 0) {
            sale()
        } else {
            refund()
        }
    }

    /**
     * Runs the sale on the calling thread and sets the label text directly instead of binding it
     * to a task.
     */
    private void saleTest() {
        try {
            def url = endpoint +
                    "security_key=${securityKey}&" +
                    "type=sale&" +
                    "poi_device_id=${deviceId}&" +
                    "amount=${AppContext.amount}"
            // the security key is masked before the request URL is logged
            log.info('Make payment request to ' + url.replace("security_key=${securityKey}", 'security_key=****'))
            def response = Unirest.get(url)
                    .header('Content-Type', 'multipart/form-data')
                    .asString()
            log.info(response.body)
            // Clearing comes before the assignment below, so the newly parsed response is the only
            // field left set.
            resetTransaction()
            AppContext.paymentResponse = paymentResponseBuilder.buildPaymentResponse(response.body)
            label.setText(AppContext.paymentResponse?.response)
        } catch (Exception e) {
            log.error(e.getMessage())
            resetTransaction()
        }
    }

    private void sale() {
        try {
            // call() runs on the thread started below, and updateMessage hands each message to the
            // FX thread for the bound label.
            Task payment = new Task<String>() {
                @Override
                protected String call() {
                    // The amount is read here, before resetTransaction nulls it.
                    updateMessage("Processing Sale for: \$${AppContext.amount.toString().trim()}")
                    def url = endpoint +
                            "security_key=${securityKey}&" +
                            "type=sale&" +
                            "poi_device_id=${deviceId}&" +
                            "amount=${AppContext.amount}"

                    log.info('Make payment request to ' + url.replace("security_key=${securityKey}", 'security_key=****'))
                    def response = Unirest.get(url)
                            .header('Content-Type', 'multipart/form-data')
                            .asString()

                    resetTransaction()
                    AppContext.paymentResponse = paymentResponseBuilder.buildPaymentResponse(response.body)
                    updateMessage(AppContext.paymentResponse.responseText)
                    return null
                }
            }
            // The binding is made before the thread starts, so the first progress message is not
            // missed.
            label.textProperty().bind(payment.messageProperty())
            resetOnFailure(payment)
            new Thread(payment).start()
        } catch (Exception e) {
            log.error(e.getMessage())
            resetTransaction()
        }
    }

    private void refund() {
        Task payment = new Task<String>() {
            @Override
            protected String call() {
                updateMessage("Processing Refund for: \$${AppContext.amount.toString().trim()}")
                def url = endpoint +
                        "security_key=${securityKey}&" +
                        "type=refund&" +
                        "transactionid=${AppContext.transactionId}&" +
                        "amount=${AppContext.amount * -1}"

                log.info('Make Refund request to ' + url.replace("security_key=${securityKey}", 'security_key=****'))
                def response = Unirest.get(url)
                        .header('Content-Type', 'multipart/form-data')
                        .asString()

                resetTransaction()
                AppContext.paymentResponse = paymentResponseBuilder.buildPaymentResponse(response.body)
                updateMessage(AppContext.paymentResponse?.responseText)
                return null
            }
        }
        label.textProperty().bind(payment.messageProperty())
        resetOnFailure(payment)
        new Thread(payment).start()
    }

    /**
     * Builds the same request shape as refund, but sends the device id instead of a transaction
     * id.
     */
    private void credit() {
        Task payment = new Task<String>() {
            @Override
            protected String call() {
                updateMessage("Processing Credit for: \$${AppContext.amount.toString().trim()}")
                def url = endpoint +
                        "security_key=${securityKey}&" +
                        "type=credit&" +
                        "poi_device_id=${deviceId}&" +
                        "amount=${AppContext.amount * -1}"

                log.info('Make Credit request to ' + url.replace("security_key=${securityKey}", 'security_key=****'))
                def response = Unirest.get(url)
                        .header('Content-Type', 'multipart/form-data')
                        .asString()

                resetTransaction()
                AppContext.paymentResponse = paymentResponseBuilder.buildPaymentResponse(response.body)
                updateMessage(AppContext.paymentResponse?.responseText)
                return null
            }
        }
        label.textProperty().bind(payment.messageProperty())
        resetOnFailure(payment)
        new Thread(payment).start()
    }

    @Override
    public void setScreenParent(ScreensController screenParent) {
        controller = screenParent
    }

    /**
     * Logs a failed request task and resets the transaction, so processing ends and its dialog
     * closes.
     */
    private void resetOnFailure(Task payment) {
        payment.setOnFailed {
            log.error(payment.exception.message)
            resetTransaction()
        }
    }

    /**
     * Nulls the amount, screen, response and transaction id in the shared context, closes a
     * window through the screen utility and drops the cached Payment screen.
     */
    private void resetTransaction() {
        screenUtil.closeWindow(1)
        // queued behind the screen's loading on the JavaFX thread, so the next sale loads it anew
        Platform.runLater { controller.unloadScreen('Payment') }
        AppContext.isProcessing = false
        AppContext.amount = null
        AppContext.initScreen = null
        AppContext.paymentResponse = null
        AppContext.transactionId = null
    }
}
