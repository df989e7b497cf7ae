/*
 * Shows the Spring-injected security key, device id and endpoint settings in text fields, and
 * writes edited values back to a properties file under the user's home directory. Spring fills the
 * @Value fields first. The FXML load then calls initialize, which copies them into the fields.
 * saveProperties reads the fields back.
 */
package com.pririnix.payment.controller

import groovy.util.logging.Slf4j
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Button
import javafx.scene.control.TextField
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component
import org.springframework.util.DefaultPropertiesPersister

@Slf4j
@Component
class ConfigController implements Initializable, Controller {

  /**
   * Resolved from Spring property keys when the bean is created; saving does not update these
   * fields.
   */
  @Value('${security_key}')
  String securityKey

  @Value('${poi_device_id}')
  String deviceId

  @Value('${endpoint}')
  String endpoint

  @FXML
  TextField uiendpoint

  @FXML
  TextField uideviceId

  @FXML
  TextField uisecurityKey

  @FXML
  Button save

  @Autowired
  ScreensController controller

  void setScreenParent(ScreensController screenParent) {
    controller = screenParent
  }

  /**
   * Initializes the controller class.
   */
  @Override
  void initialize(URL url, ResourceBundle resourceBundle) {
    // Runs inside FXMLLoader.load, after the @FXML fields are injected, because ScreensController
    // sets this bean as the loader's controller.
    uiendpoint.setText(endpoint)
    uideviceId.setText(deviceId)
    uisecurityKey.setText(securityKey)
  }

  void saveProperties() {
    log.info('saving properties')
    try {
      def properties = new Properties()
      properties.setProperty('security_key', uisecurityKey.getText())
      properties.setProperty('poi_device_id', uideviceId.getText())
      properties.setProperty('endpoint', uiendpoint.getText())

      def propertiesFile = System.getProperty('user.home') + '/.success-systems/application.properties'
      new File(propertiesFile).parentFile.mkdirs()
      // FileOutputStream truncates the file, so it ends up holding only these three keys.
      new FileOutputStream(new File(propertiesFile)).withCloseable {
        new DefaultPropertiesPersister().store(properties, it, 'test')
      }
    } catch (Exception e) {
      // Failures are logged and swallowed, so callers see no error.
      log.error('Error saving properties: ' + e.message)
    }

  }

}
