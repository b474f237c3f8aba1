/*
 * Shows the watch's main screen: a content fragment, a button that asks the phone to open its app,
 * and an open-app prompt that stays visible only while no code is stored. On creation it reads the
 * code data items already in the Wearable data layer and pushes the first non-empty code into the
 * shared codeRx from WearApp's component. onStart subscribes to that same codeRx to toggle the
 * prompt, and onStop disposes the subscription, so the pair must stay balanced.
 */
package com.welvator.customer.wear.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.common.data.FreezableUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import com.welvator.customer.AppResources
import com.welvator.customer.R
import com.welvator.customer.wear.DataKeys
import com.welvator.customer.wear.WearApp
import com.welvator.customer.wear.fragment.ContentFragment
import com.welvator.customer.wear.view.CircleButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class MainActivity : BaseActivity() {

  private var codeSubscription: Disposable? = null

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)

    setContentView(R.layout.wear_activity_main)

    findViewById<CircleButton>(AppResources.Id.buttonOpenApp).setOnClickListener {
      sendStartMessage()
    }

    // The fragment is added only on first creation; after recreation the fragment manager restores
    // it, and adding it again would stack a second copy.
    if (bundle == null) {
      fragmentManager.beginTransaction()
          .replace(R.id.layout_content, ContentFragment())
          .commit()
    }

    // This runs on every creation, including recreation, so the stored code is refreshed each
    // time.
    loadCodeFromDataItems()
  }

  override fun onStart() {
    super.onStart()

    val codeRx = WearApp.getComponent().codeRx()
    // The open-app prompt is visible only while the stored code is empty. A new subscription is
    // made on every start and disposed in onStop. Codes from the listener service arrive on its
    // thread, so they are observed on the main thread.
    codeSubscription = codeRx.getCode()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { code ->
      val openAppView = findViewById<RelativeLayout>(AppResources.Id.layoutOpenApp)
      openAppView.visibility = if (code.isEmpty()) View.VISIBLE else View.GONE
    }
  }

  override fun onStop() {
    codeSubscription?.dispose()

    super.onStop()
  }

  private fun sendStartMessage() {
    // Ask every reachable phone node with the capability to open the app, then vibrate on success.
    val capabilityClient = Wearable.getCapabilityClient(this)

    // If no reachable node has the capability, the set is empty, no message is sent and the watch
    // does not vibrate.
    capabilityClient.getCapability(capabilityName, CapabilityClient.FILTER_REACHABLE)
      .addOnSuccessListener { capabilityInfo ->
        (capabilityInfo?.nodes ?: emptySet()).forEach { node ->
          Wearable.getMessageClient(this).sendMessage(node.id,
              messagePath, ByteArray(0))
            .addOnSuccessListener {
              // This vibrates once per node whose send succeeds, so two reachable phones give two
              // pulses.
              val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
              // API 26 and later take a 250 ms one-shot at amplitude 10 on the 1 to 255 scale;
              // older devices take the duration-only call at default strength.
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(250, 10))
              } else {
                vibrator.vibrate(250)
              }
            }
        }
      }
  }

  private fun loadCodeFromDataItems() {
    // The URI has a scheme and path but no host, so items at this path are matched from any node.
    val codeDataUri = Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
      .path(DataKeys.codeDataPath())
      .build()
    Wearable.getDataClient(this).getDataItems(codeDataUri)
      .addOnSuccessListener(CodeBufferListener)
  }

  companion object {
    /**
     * The start message carries an empty payload, so this path is its whole meaning.
     */
    private val messagePath = "/welvator/customer/start-activity"
    private val capabilityName = "phone_start_main_activity"
  }

  /**
   * A stateless object holds no reference to the activity, so a late callback cannot keep it
   * alive.
   */
  private object CodeBufferListener : OnSuccessListener<com.google.android.gms.wearable.DataItemBuffer> {
    override fun onSuccess(dataItemBuffer: com.google.android.gms.wearable.DataItemBuffer) {
      storeCode(dataItemBuffer)
    }

    /**
     * After the loop, code holds the last item examined. If every item is empty, the last empty
     * code is still stored and the prompt shows. If the buffer holds no items, code stays null and
     * codeRx is left unchanged.
     */
    fun storeCode(dataItemBuffer: com.google.android.gms.wearable.DataItemBuffer) {
      var code: com.welvator.customer.wear.model.Code? = null
      // Items are frozen into copies so they do not depend on the buffer, which is released below.
      val dataItems = FreezableUtils.freezeIterable(dataItemBuffer)
      for (dataItem in dataItems) {
        code = com.welvator.customer.wear.model.Code.fromDataItem(dataItem)
        if (!code.isEmpty()) {
          // Stop at the first non-empty code
          break
        }
      }

      // The buffer must be released once read, so that its resources are freed.
      dataItemBuffer.release()

      if (code != null) {
        val component = WearApp.getComponent()
        val codeRx = component.codeRx()
        codeRx.setCode(code)
      }
    }
  }
}
