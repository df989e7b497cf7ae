/*
 * Starts a Spring annotation context that scans the payment package and loads properties, then
 * opens a named screen through the ScreenUtil bean. Each entry point sets the static AppContext
 * fields before opening its screen. main seeds an amount of 10.00 and opens 'Config', while sale
 * flags processing and opens 'Payment'.
 */
package com.pririnix.payment

import com.pririnix.payment.common.AppContext
import com.pririnix.payment.common.ScreenUtil
import groovy.transform.Memoized
import groovy.util.logging.Slf4j
import java.awt.Window
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.PropertySource

@Slf4j
@Configuration
@ComponentScan('com.pririnix.payment')
@PropertySource(value = [
        'application.properties',
        'file:${user.home}/.success-systems/application.properties'
],
        ignoreResourceNotFound = true)
class Application {

    static void main(String... args) {
        // main builds its own context, separate from the one cached by getApplicationContext.
        final def ctx = new AnnotationConfigApplicationContext(Application)

        AppContext.amount = 10.00
        ctx.getBean(ScreenUtil).initAndShowGUI('Config')
    }

    /**
     * Creates the application context once and returns the same instance on later calls.
     * @return the application context
     */
    @Memoized
    ApplicationContext getApplicationContext() {
        return new AnnotationConfigApplicationContext(Application)
    }

    void initScreen(final String screen) {
        applicationContext.getBean(ScreenUtil).initAndShowGUI(screen)
    }

    void sale(final Double amount, final Window window = null, final String transactionId = null) {
        // All three fields are overwritten on every call, so omitting transactionId clears any
        // earlier one to null.
        AppContext.isProcessing = Boolean.TRUE
        AppContext.amount = amount
        AppContext.transactionId = transactionId

        applicationContext.getBean(ScreenUtil).initAndShowGUI('Payment', window)
    }
}
