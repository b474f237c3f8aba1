package com.welvator.customer.wear.fragment

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welvator.customer.R
import com.welvator.customer.wear.WearApp
import com.welvator.customer.wear.model.Code
import com.welvator.customer.wear.view.CodeView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Shows the stored customer code as a QR code: the phone number and the current time-based code,
 * redrawn when the 120 s time window changes.
 */
class ContentFragment : Fragment() {

  private var codeView: CodeView? = null
  private var codeSubscription: Disposable? = null
  private var currentCode: Code? = null
  private val handler = Handler(Looper.getMainLooper())
  private val refresh = Runnable { bindCode() }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.wear_fragment_content, container, false)
    codeView = view.findViewById(R.id.code_view)
    return view
  }

  override fun onStart() {
    super.onStart()
    codeSubscription = WearApp.getComponent().codeRx().getCode()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { code ->
        currentCode = code
        bindCode()
      }
  }

  override fun onStop() {
    codeSubscription?.dispose()
    handler.removeCallbacks(refresh)
    super.onStop()
  }

  override fun onDestroyView() {
    codeView = null
    super.onDestroyView()
  }

  private fun bindCode() {
    handler.removeCallbacks(refresh)
    val code = currentCode
    if (code == null || code.isEmpty()) {
      codeView?.setCode(null, null, false)
      return
    }
    codeView?.setCode(code.phoneNumber, code.generateTotpCode(), false)
    // Redraw at the start of the next time window.
    val now = System.currentTimeMillis()
    val windowMillis = TIME_STEP_SECONDS * 1000
    handler.postDelayed(refresh, windowMillis - now % windowMillis)
  }

  companion object {
    /** The time window of the code, as in TotpGenerator. */
    private const val TIME_STEP_SECONDS = 120L
  }
}
