package com.welvator.customer.wear.activity

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager

/**
 * Base of the watch activities: a platform Activity (its fragments use the platform
 * FragmentManager) that keeps the screen on while the code is shown.
 */
open class BaseActivity : Activity() {

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }
}
