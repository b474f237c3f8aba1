/*
 * Draws a QR code or a Code 128 barcode for a code and label given through setCode, with the kind
 * fixed once from an XML attribute. setCode normalizes both strings and invalidates only when
 * something changed. onDraw then builds the content string and regenerates the cached bitmap only
 * when content, view size or inversion differ from the last render, before drawing it centred. The
 * nested renderer objects turn content into bitmaps through ZXing. Saved state carries code, label
 * and inversion and feeds them back through setCode.
 */
package com.welvator.customer.wear.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import com.welvator.customer.AppResources
import com.welvator.customer.wear.DataKeys
import java.util.Hashtable

class CodeView : View {

  enum class CodeType {
    QRCODE,
    BARCODE
  }

  /**
   * These are opaque black and white; inversion swaps which one is used for the modules and which
   * for the background.
   */
  private val foregroundColor = 0xFF000000.toInt()
  private val backgroundColor = 0xFFFFFFFF.toInt()

  private var codeValue = ""
  /**
   * Because setCode strips dashes, this default never equals a normalized label, so the first
   * setCode always counts as a change.
   */
  private var codeLabel = "123-456"
  private var inverted = false
  private val codeType: CodeType

  /**
   * These four fields are the cache key for codeBitmap; all four are compared before reuse.
   */
  private var lastContent: String? = null
  private var lastWidth = 0
  private var lastHeight = 0
  private var lastInverted = false

  private var codeBitmap: Bitmap? = null

  /**
   * Both blocks in onDraw take this lock, so the bitmap is never recycled or replaced while it is
   * being drawn.
   */
  private val bitmapLock = Any()

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
      context, attrs, defStyle) {

    paint.style = Paint.Style.FILL

    // Attribute index 0 is read as an ordinal: 1 selects BARCODE, and a missing or out-of-range
    // value keeps QRCODE.
    val attributes = context.theme.obtainStyledAttributes(attrs,
        AppResources.Styleable.CodeView, 0, 0)
    var initialType = CodeType.QRCODE
    if (attributes.hasValue(0)) {
      val i = attributes.getInt(0,
          CodeType.QRCODE.ordinal)
      if (i >= 0 && i < CodeType.values().size) {
        initialType = CodeType.values()[i]
      }
    }
    this.codeType = initialType
    attributes.recycle()
  }

  override fun onSaveInstanceState(): Parcelable? {
    return createSavedState()
  }

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  fun setCode(code: String?, label: String?, inverted: Boolean) {
    // Comparison uses the normalized values. For example, code "1a-2" becomes "122" and label "
    // 12-34 " becomes "1234", so passing the same raw values again triggers no redraw.
    val newCode = normalizePhoneDigits(code)
    val newLabel = stripDashes(label)
    val changed = newCode != codeValue || newLabel != codeLabel || this.inverted != inverted

    codeValue = newCode
    codeLabel = newLabel
    this.inverted = inverted

    if (changed) {
      invalidate()
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Before layout the size is zero, and a renderer would have nothing to draw.
    if (width == 0 || height == 0) {
      return
    }

    // If either the code or the label is empty, a fixed fallback string is encoded instead, so the
    // view never shows an empty code.
    val content = if (codeValue.isEmpty() || codeLabel.isEmpty()) {
      "https://cards.example"
    } else {
      when (codeType) {
        CodeType.QRCODE -> buildUrl(codeValue, codeLabel)
        CodeType.BARCODE -> makeBarcodeText(codeValue, codeLabel)
      }
    }

    synchronized(bitmapLock) {
      if (codeBitmap == null
          || lastContent != content
          || lastWidth != width
          || lastHeight != height
          || lastInverted != inverted) {
        lastContent = content
        lastWidth = width
        lastHeight = height
        lastInverted = inverted
        // The old bitmap is recycled inside the lock before it is replaced, which frees its pixels
        // at once.
        if (codeBitmap != null) {
          codeBitmap!!.recycle()
        }
        codeBitmap = null
        when (codeType) {
          CodeType.QRCODE -> {
            // A QR code is square: on a 300×200 view it renders at 200×200 and is centred at left
            // 50, top 0.
            val length = Math.min(width, height)
            codeBitmap = QrRenderer.renderQrCode(content, length, length,
                if (inverted) backgroundColor else foregroundColor,
                if (inverted) foregroundColor else backgroundColor)
          }
          CodeType.BARCODE -> codeBitmap = BarcodeRenderer.renderBarcode(content,
              width, height,
              if (inverted) backgroundColor else foregroundColor,
              if (inverted) foregroundColor else backgroundColor)
        }
      }
    }

    synchronized(bitmapLock) {
      if (codeBitmap != null) {
        // A barcode bitmap may be narrower than the view when the renderer fails to stretch it, so
        // both axes are centred.
        val left = (width - codeBitmap!!.width) / 2f
        val top = (height - codeBitmap!!.height) / 2f
        canvas.drawBitmap(codeBitmap!!, left, top, paint)
      }
    }
  }

  private fun buildUrl(code: String, label: String): String {
    // appendPath encodes each value as its own segment, so the code and label become two trailing
    // path segments.
    return Uri.Builder().scheme(DataKeys.codeLinkScheme())
      .encodedAuthority(DataKeys.codeLinkAuthority())
      .path(DataKeys.codeLinkPath())
      .appendPath(code).appendPath(label).build().toString()
  }

  private fun makeBarcodeText(code: String, label: String): String {
    // For example, code "122" and label "1234" give "@122-1234".
    return "@$code-$label"
  }

  private fun normalizePhoneDigits(s: String?): String {
    if (s == null || s.isEmpty()) {
      return ""
    }
    val sb = StringBuilder()
    val len = s.length
    for (i in 0 until len) {
      val c = s[i]
      // Character.digit also accepts non-ASCII Unicode digits and appends their numeric value as
      // ASCII.
      var digit = Character.digit(c, 10)
      if (digit != -1) {
        sb.append(digit)
      } else if (c in 'A'..'Z' || c in 'a'..'z') {
        // Letter
        val letterDigit = PhoneNumberUtils.convertKeypadLettersToDigits(c.toString())
        sb.append(letterDigit)
      }
    }
    return sb.toString()
  }

  private fun stripDashes(s: String?): String {
    return s?.trim()?.replace("-", "") ?: ""
  }

  protected fun createSavedState(): SavedState {
    val state = super.onSaveInstanceState()
    // The superclass state is assumed to be non-null here.
    return SavedState(state!!, codeValue, codeLabel, inverted)
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    // State of another type belongs to the superclass alone, so it is passed through unchanged.
    if (state !is SavedState) {
      super.onRestoreInstanceState(state)
      return
    }

    super.onRestoreInstanceState(state.superState)

    // Restoring through setCode normalizes the values again. This leaves them unchanged, since
    // they hold only digits and no dashes, and it still triggers a redraw when they differ.
    setCode(state.code, state.label, state.isInverted)

  }

  class SavedState : BaseSavedState {
    val code: String?
    val label: String?
    val isInverted: Boolean

    override fun writeToParcel(out: Parcel, flags: Int) {
      super.writeToParcel(out, flags)

      // The write order of code, label, then an int flag must match the read order in the Parcel
      // constructor below.
      out.writeString(code)
      out.writeString(label)
      out.writeInt(if (isInverted) 1 else 0)
    }

    constructor(state: Parcelable, code: String?, label: String?,
                inverted: Boolean) : super(state) {
      this.code = code
      this.label = label
      isInverted = inverted
    }

    constructor(parcel: Parcel?) : super(parcel) {
      code = parcel?.readString()
      label = parcel?.readString()
      isInverted = parcel?.readInt() == 1
    }

    companion object {
      @JvmField val CREATOR = object : Parcelable.Creator<SavedState> {
        override fun createFromParcel(parcel: Parcel): SavedState {
          return SavedState(parcel)
        }

        override fun newArray(size: Int): Array<SavedState?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  object QrRenderer {
    fun renderQrCode(content: String, width: Int, height: Int, foreground: Int,
                     background: Int): Bitmap? {
      if (width == 0 || height == 0) {
        return null
      }

      if (TextUtils.isEmpty(content)) {
        return null
      }

      val hints = Hashtable<EncodeHintType, Any>()
      // Medium error correction is used. The ErrorCorrectionLevel argument to encode sets the same
      // level.
      hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)
      hints.put(EncodeHintType.MARGIN, 0)

      var matrix: ByteMatrix? = null
      try {
        // This yields the module grid itself, with one cell per module, not scaled pixels. Encode
        // failures are printed and end in a null result.
        matrix = Encoder.encode(content, ErrorCorrectionLevel.M, hints).matrix
      } catch (e: WriterException) {
        e.printStackTrace()
      }

      if (matrix == null) {
        return null
      }

      var pixelColor: Int

      val matrixWidth = matrix.width
      val matrixHeight = matrix.height
      // Module size is fractional. For example, a 200 px side over a 25-module grid gives 8.0 px
      // per module.
      val rectWidth = width / (matrixWidth * 1.0f)
      val rectHeight = height / (matrixHeight * 1.0f)

      val qrBitmap = Bitmap.createBitmap(width, height,
          Bitmap.Config.ARGB_8888)

      val canvas = Canvas(qrBitmap)
      val paint = Paint(Paint.ANTI_ALIAS_FLAG)
      paint.setStyle(Paint.Style.FILL)
      canvas.drawColor(Color.TRANSPARENT)

      paint.setColor(Color.BLACK)
      val foregroundRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
      // This paints an opaque rounded mask whose corner radii equal one module.
      canvas.drawRoundRect(foregroundRect, rectWidth, rectHeight, paint)

      // With SRC_IN, each module rectangle shows only where the mask is opaque, so the code keeps
      // the rounded corners of the mask.
      paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

      var currentLeft = 0f
      var currentTop = 0f
      var currentRight: Float
      var currentBottom: Float
      for (y in 0 until matrixHeight) {
        currentRight = 0f
        // Each row starts again at the left edge.
        currentLeft = currentRight
        for (x in 0 until matrixWidth) {
          pixelColor = if (matrix.get(x, y) > 0) foreground else background
          paint.color = pixelColor
          currentRight = currentLeft + rectWidth
          currentBottom = currentTop + rectHeight
          // Each rectangle reaches 1 px past its right and bottom edges to cover the seams that
          // fractional module sizes would leave.
          canvas.drawRect(currentLeft, currentTop, currentRight + 1f, currentBottom + 1f,
              paint)
          currentLeft = currentRight
        }
        currentTop += rectHeight
      }

      return qrBitmap
    }
  }

  object BarcodeRenderer {
    fun renderBarcode(content: String, width: Int, height: Int, foreground: Int,
                      background: Int): Bitmap? {
      if (width == 0 || height == 0) {
        return null
      }

      if (TextUtils.isEmpty(content)) {
        return null
      }

      val hints = Hashtable<EncodeHintType, Any>()
      hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)
      hints.put(EncodeHintType.MARGIN, 0)

      var matrix: BitMatrix? = null
      try {
        val writer = Code128Writer()
        // The code is encoded into a single row that is width wide, and ZXing pads it with quiet
        // zones around the bars.
        matrix = writer.encode(content, BarcodeFormat.CODE_128, width, 1, hints)
      } catch (e: WriterException) {
        e.printStackTrace()
      }

      if (matrix == null) {
        return null
      }

      // Find enclosing rectangle.
      val topLeft = matrix.topLeftOnBit
      // These are the first and last dark columns. A row with no dark bits returns null.
      val bottomRight = matrix.bottomRightOnBit
      if (topLeft == null || bottomRight == null) {
        return null
      }

      // Trimming drops the quiet zones. For example, bars spanning columns 20 to 259 give a
      // realWidth of 240.
      val realWidth = bottomRight[0] - topLeft[0] + 1
      if (realWidth <= 0) {
        return null
      }
      val image = Bitmap.createBitmap(realWidth, height, Bitmap.Config.ARGB_8888)

      val canvas = Canvas(image)
      val paint = Paint()
      paint.setStyle(Paint.Style.FILL)

      var column = topLeft[0]
      var offset = 0
      while (column <= bottomRight[0]) {
        paint.setColor(if (matrix.get(column, 0)) foreground else background)
        // The default paint draws a 1 px hairline, so each matrix column becomes one pixel-wide
        // full-height line.
        canvas.drawLine(offset.toFloat(), 0f, offset.toFloat(), height.toFloat(), paint)

        column++
        ++offset
      }

      var result = image
      // A trimmed image narrower than the view is stretched with filtering, so 240 px becomes 300
      // px on a 300 px view. The intermediate image is then recycled. An image that is already at
      // least as wide is returned unscaled.
      if (image.width < width) {
        result = Bitmap.createScaledBitmap(image, width, height, true)
        image.recycle()
      }

      return result
    }
  }
}
