/*
 * These tests check the JavaFX screens shown inside Swing dialogs. Application.main and initScreen
 * must open the Config screen filled from the settings, Save must write a settings file that the
 * next start reads, and setScreen with an unknown name must return false. Each test gets its own
 * temporary home folder through the per-test Rule, and every window is disposed afterwards so that
 * shown never finds an earlier test's dialog.
 */
package com.pririnix.payment

import com.pririnix.payment.common.AppContext
import com.pririnix.payment.controller.ScreensController
import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import java.awt.Window
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.JDialog

class ScreensTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder()

    @Before
    void pointHomeAtTemporaryFolder() {
        System.setProperty('user.home', home.root.path)
    }

    @After
    void closeDialogs() {
        Window.windows*.dispose()
    }

    /** Waits until the showing brand dialog holds the node with this fx:id, and returns it. */
    static shown(String id) {
        for (attempt in 1..100) {
            // Matching on the brand title picks the payment dialog over any other dialog that may
            // be open.
            def dialog = Window.windows.find { it instanceof JDialog && it.showing && it.title == AppContext.BRAND_NAME }
            def node = dialog?.contentPane?.getComponent(0)?.scene?.lookup('#' + id)
            if (node) {
                return node
            }
            sleep 100
        }
        throw new AssertionError("no $id shown")
    }

    @Test
    void mainOpensConfigFilledFromTheSettings() {
        Application.main()

        assert shown('uiendpoint').text == 'http://localhost:8089/transact?'
        assert shown('uideviceId').text == 'device-1'
        assert shown('uisecurityKey').text == 'local-test-key'
        // The test expects main to leave a default amount of 10.00.
        assert AppContext.amount == 10.00
    }

    @Test
    void saveWritesTheSettingsOnAFreshHomeAndTheNextStartReadsThem() {
        Application.main()
        shown('uideviceId').text = 'till-7'
        // The button is fired through Platform.runLater so that its action runs on the JavaFX
        // thread.
        Platform.runLater { shown('save').fire() }
        def saved = new File(home.root, '.success-systems/application.properties')
        for (attempt in 1..50) {
            if (saved.exists()) break
            sleep 100
        }
        // Closing here is needed before the second start; otherwise shown could find the first
        // dialog, which still holds 'till-7'.
        closeDialogs()

        Application.main()

        assert shown('uideviceId').text == 'till-7'
        // The unchanged endpoint shows that saving kept the fields that were not edited.
        assert shown('uiendpoint').text == 'http://localhost:8089/transact?'
    }

    @Test
    void initScreenOpensTheNamedScreenForAHost() {
        new Application().initScreen('Config')

        assert shown('uisecurityKey').text == 'local-test-key'
    }

    @Test
    void settingAScreenWithNoFxmlReportsFailure() {
        def screens = new Application().applicationContext.getBean(ScreensController)
        def result = new CompletableFuture()
        // Platform.runLater throws until the JavaFX toolkit has started, and creating a JFXPanel
        // starts it.
        new JFXPanel()  // starts JavaFX, as a dialog does
        Platform.runLater {
            try {
                result.complete(screens.setScreen('Missing'))
            } catch (Exception e) {
                // Completing with the exception makes the assertion fail on it at once instead of
                // waiting out the 10 seconds.
                result.complete(e)
            }
        }

        assert result.get(10, TimeUnit.SECONDS) == false
    }
}
