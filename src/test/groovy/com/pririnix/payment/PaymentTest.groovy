/*
 * These tests run payments end to end against a Gateway on localhost port 8089, started once for
 * the whole class, with user.home pointed at a temporary folder so the application finds no
 * settings file there unless a test writes one. Each payment goes through pay, which starts a sale
 * and then polls the open windows until the reply has arrived and its dialog has closed. The
 * gateway lives for the whole class, so its remaining map collects the sales of every test, and
 * each check reads only the transaction id it just got.
 */
package com.pririnix.payment

import com.pririnix.payment.common.AppContext
import com.pririnix.payment.model.PaymentResponse
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import java.awt.Window
import javax.swing.JDialog

class PaymentTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder()

    static Gateway gateway

    @BeforeClass
    static void startGateway() {
        // This has to be set before any Application is created, because the settings file path is
        // built under the home folder.
        System.setProperty('user.home', home.root.path)
        // The key and port match the default settings the application uses when no settings file
        // exists. A different key would make Gateway.answer reply with 'Authentication failed'.
        gateway = new Gateway('local-test-key').start(8089)
    }

    @AfterClass
    static void stopGateway() {
        gateway.stop()
    }

    /**
     * Pays as a host does, waits for the reply and for the dialog to close itself, and checks that
     * the dialog ended showing the reply's text.
     */
    static PaymentResponse pay(Application application, Double amount, String transactionId = null) {
        // Clearing this first stops a reply left over from an earlier payment from being taken as
        // the answer to this one.
        AppContext.paymentResponse = null
        application.sale(amount, null, transactionId)
        def shownText = null
        // There are 100 polls at 100 ms each, so the wait is about 10 seconds.
        for (attempt in 1..100) {
            def dialog = Window.windows.find { it instanceof JDialog && it.showing }
            if (dialog) {
                // The label text is read again on every poll while the dialog shows. By the time
                // the dialog is gone, shownText holds the last text it displayed.
                shownText = dialog.contentPane.getComponent(0).scene?.lookup('#label')?.text
            } else if (AppContext.paymentResponse) {
                assert shownText == AppContext.paymentResponse.responseText
                return AppContext.paymentResponse
            }
            sleep 100
        }
        throw new AssertionError("no reply to $amount, or its dialog stayed open")
    }

    @Test
    void saleIsApprovedWithTransactionIdAndAuthCode() {
        def reply = pay(new Application(), 12.50d)

        // A response of '1' is the gateway's APPROVED. The auth code is six digits because the
        // gateway formats it with %06d.
        assert reply.response == '1'
        assert reply.responseText == 'Approved'
        assert reply.authCode ==~ /\d{6}/
        assert gateway.remaining[reply.transactionId] == 12.50
    }

    @Test
    void refundOfASaleIsApprovedAndNoMoreThanIsLeft() {
        def sale = pay(new Application(), 20.00d)

        // The sale is sent as a negative amount. The gateway rejects any amount of zero or less,
        // so this passes only if it arrives as a refund of 5. That leaves 20 - 5 = 15.
        def refund = pay(new Application(), -5.00d, sale.transactionId)
        assert refund.response == '1' && refund.type == 'refund'
        assert gateway.remaining[sale.transactionId] == 15.00

        // 16 is more than the 15 left, so the gateway declines it with '2' and the text 'Refund
        // exceeds the 15.00 left of the sale'.
        def tooMuch = pay(new Application(), -16.00d, sale.transactionId)
        assert tooMuch.response == '2'
        assert tooMuch.responseText.startsWith('Refund exceeds')
    }

    @Test
    void twoSalesInARowAreEachSentAndAnswered() {
        // One Application is used for both sales, to show the first sale leaves nothing behind
        // that blocks the second.
        def application = new Application()

        def first = pay(application, 3.00d)
        def second = pay(application, 4.00d)

        assert first.response == '1' && second.response == '1'
        assert first.transactionId != second.transactionId
        assert gateway.remaining[second.transactionId] == 4.00
        // each dialog's closing timer ends its thread once it has run
        for (attempt in 1..20) {
            if (!Thread.allStackTraces.keySet().any { it.name.startsWith('Timer-') }) break
            sleep 100
        }
        // This checks every thread in the JVM, so a Timer thread left by any earlier test also
        // fails it after the wait of about 2 seconds.
        assert !Thread.allStackTraces.keySet().any { it.name.startsWith('Timer-') }
    }

    @Test
    void saleToAnUnreachableGatewayClosesItsDialogAndEndsProcessing() {
        def settings = new File(home.root, '.success-systems/application.properties')
        settings.parentFile.mkdirs()
        // Nothing listens on port 1, so the connection fails.
        settings.text = 'endpoint=http://localhost:1/transact?'
        try {
            new Application().sale(12.50d)
        } finally {
            // The home folder is shared by the whole class (ClassRule), so deleting the file gives
            // later tests the default settings again.
            settings.delete()
        }
        for (attempt in 1..100) {
            // The test passes only when processing has ended, no dialog is showing and no reply
            // was ever set.
            if (!AppContext.isProcessing && !Window.windows.any { it instanceof JDialog && it.showing }) {
                assert AppContext.paymentResponse == null
                return
            }
            sleep 100
        }
        throw new AssertionError('the failed sale left its dialog open')
    }
}
