/*
 * Keeps named JavaFX screens in a map and shows one as this stack pane's child. setScreen loads a
 * missing screen through loadScreen from its FXML file. It pairs the screen with the injected
 * Controller whose class name matches. It then swaps the screen in by fading the whole pane's
 * opacity. unloadScreen only drops a screen from the map; it does not take it off the pane.
 */
package com.pririnix.payment.controller

import groovy.util.logging.Slf4j
import javafx.animation.KeyFrame
import javafx.animation.KeyValue
import javafx.animation.Timeline
import javafx.beans.property.DoubleProperty
import javafx.fxml.FXMLLoader
import javafx.scene.Node
import javafx.scene.Parent
import javafx.scene.layout.StackPane
import javafx.util.Duration
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Slf4j
@Component
class ScreensController extends StackPane {

  /**
   * Each fade leg lasts 10 ms, so a full swap takes about 20 ms.
   */
  private static final FADE_DURATION_MILLISECONDS = 10

  /**
   * Spring injects every Controller bean; loadScreen chooses among them by class name.
   */
  @Autowired
  List<Controller> controllers

  //Holds the screens to be displayed
  private HashMap<String, Node> screens = new HashMap<>()

  //Add the screen to the collection
  void addScreen(String name, Node screen) {
    screens.put(name, screen)
  }

  //Returns the Node with the appropriate name
  Node getScreen(String name) {
    return screens.get(name)
  }

  //Loads the fxml file, add the screen to the screens collection and
  //finally injects the screenPane to the controller.
  boolean loadScreen(String name, String resource) {
    try {
      FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(resource))
      // Substring match: name "Config" selects ConfigController; if several class names contain
      // the text, the first in list order wins.
      def controller = controllers.find { it.class.name.contains(name + "Controller") }
      fxmlLoader.setController(controller)
      Parent screen = fxmlLoader.load()
      // Called after load, so the FXML fields and initialize are already done.
      controller.setScreenParent(this)
      addScreen(name, screen)
      return true
    } catch (Exception e) {
      // On any failure nothing is added to the map and false is returned.
      log.error(e.getMessage())
      return false
    }
  }

  //This method tries to displays the screen with a predefined name.
  //First it makes sure the screen has been already loaded.  Then if there is more than
  //one screen the new screen is to be added behind the current screen.
  //Finally fade-out the old screen and remove it from the screenPane.
  boolean setScreen(String name) {
    // Screens already in the map are reused with their current node state.
    if (screens.get(name) == null) {  //screen hasn't been loaded already
      // Example: "Config" loads /com/pririnix/payment/view/Config.fxml.
      if (!loadScreen(name, "/com/pririnix/payment/view/" + name + ".fxml")) {
        return false
      }
    }
    // Taken now, so the fade swaps in this screen even if it is unloaded before the fade ends.
    final Node screen = screens.get(name)

    // This is the pane's own opacity, so the whole pane fades, not only the child.
    final DoubleProperty opacity = opacityProperty()

    //Is there a screen already displayed
    if (!getChildren().isEmpty()) {
      // Fades out from 1 to 0. The handler on the final key frame then replaces child 0 with the
      // new screen and starts a fade back in.
      Timeline fade = new Timeline(
              new KeyFrame(Duration.ZERO,
                      new KeyValue(opacity, 1.0)
              ),
              new KeyFrame(new Duration(FADE_DURATION_MILLISECONDS), {
                // Only index 0 is replaced, so this path keeps one screen on the pane.
                getChildren().remove(0)                    //remove the displayed screen
                getChildren().add(0, screen)     //add the screen
                Timeline fadeIn = new Timeline(
                        new KeyFrame(Duration.ZERO,
                                new KeyValue(opacity, 0.0)),
                        new KeyFrame(new Duration(FADE_DURATION_MILLISECONDS),
                                new KeyValue(opacity, 1.0)))
                fadeIn.play()
              }, new KeyValue(opacity, 0.0)))
      fade.play()

    } else {
      //no one else been displayed, then just show
      setOpacity(0.0)
      // Opacity starts at 0, so the first screen fades in instead of appearing at once.
      getChildren().add(screen)
      Timeline fadeIn = new Timeline(
              new KeyFrame(Duration.ZERO,
                      new KeyValue(opacity, 0.0)),
              new KeyFrame(new Duration(FADE_DURATION_MILLISECONDS),
                      new KeyValue(opacity, 1.0)))
      fadeIn.play()
    }
    return true
  }

  //This method will remove the screen with the given name from the collection of screens
  boolean unloadScreen(String name) {
    // HashMap.remove returns null when no screen is stored under the name.
    if (screens.remove(name) == null) {
      log.error("Screen doesn't exist")
      return false
    } else {
      return true

    }
  }

}
