/*
 * Lets ScreensController hand itself to each screen controller it loads.
 */
package com.pririnix.payment.controller

interface Controller {

  void setScreenParent(ScreensController screenParent)
}
