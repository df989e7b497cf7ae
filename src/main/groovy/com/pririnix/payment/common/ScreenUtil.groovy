/*
 * Shows a Swing dialog hosting a JavaFX panel whose scene displays the injected screens
 * controller, and later disposes such dialogs by title. The requested screen is stored in
 * AppContext so createScene, run on the JavaFX thread, can select it.
 */
package com.pririnix.payment.common

import com.pririnix.payment.controller.ScreensController
import groovy.util.logging.Slf4j

import java.awt.Color
import java.awt.Window

import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.Group
import javafx.scene.Scene

import javax.swing.JDialog

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@Slf4j
class ScreenUtil {

    @Autowired
    ScreensController mainContainer

    /**
     * Init and Set active Screen
     */
    void initAndShowGUI(String screen, Window parentWindow = rootWindow) {
        try {
            // Read later by createScene on the JavaFX thread, so another call before that runs
            // changes which screen appears.
            AppContext.initScreen = screen

            final jDialog = new JDialog(parentWindow)
            final fxPanel = new JFXPanel()

            jDialog.title = AppContext.BRAND_NAME
            jDialog.contentPane.background = new Color(0, 24, 24)
            jDialog.add(fxPanel)
            jDialog.setSize(600, 430)
            jDialog.setLocationRelativeTo(parentWindow)
            jDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE)
            jDialog.visible = true

            // keep the JavaFX runtime alive after the dialog is closed
            Platform.setImplicitExit(false)
            // The scene is built on the JavaFX application thread, hence runLater.
            Platform.runLater({
                fxPanel.scene = createScene()
            })
        } catch (Exception e) {
            log.error(e.message)
        }

    }

    private Scene createScene() {
        mainContainer.setScreen(AppContext.initScreen)

        final root = new Group()
        root.children.addAll(mainContainer)

        new Scene(root)
    }

    void closeWindow(Long seconds) {
        // The delay is in milliseconds, so 3 seconds schedules disposal after 3000.
        def timer = new Timer()
        timer.schedule({
            Window.getWindows().reverse().each { Window window ->
                if (window instanceof JDialog && window.title == AppContext.BRAND_NAME) {
                    log.debug("closing window $window ")
                    window.dispose()
                }
            }
            timer.cancel()
        }, seconds * 1000)
    }

    private Window getRootWindow() {
        // Null when no window is active or focused, leaving the dialog without an owner.
        Window.getWindows().find { it.isActive() || it.isFocused() }
    }

}
