/*
 * Stand-in for the point-of-sale program that embeds the payment screen: it opens a plain window,
 * pays a sale through Application.sale, prints the reply, refunds part of that sale by its
 * transaction id, prints that reply and exits. Start the gateway stand-in (Gateway.groovy) first.
 */
import com.pririnix.payment.Application
import com.pririnix.payment.common.AppContext

import java.awt.Window
import javax.swing.JDialog
import javax.swing.JFrame

def frame = new JFrame('Point of sale')
frame.setSize(400, 300)
frame.visible = true

def application = new Application()
def pay = { Double amount, String transactionId ->
    AppContext.paymentResponse = null
    application.sale(amount, frame, transactionId)
    while (AppContext.paymentResponse == null) {
        sleep 100
    }
    def reply = AppContext.paymentResponse
    println "amount $amount: " + reply.properties.findAll { it.key != 'class' }
    // the payment dialog closes itself shortly after the reply
    while (Window.windows.any { it instanceof JDialog && it.showing }) {
        sleep 100
    }
    reply
}

def sale = pay(12.50d, null)
pay(-5.00d, sale.transactionId)
System.exit(0)
