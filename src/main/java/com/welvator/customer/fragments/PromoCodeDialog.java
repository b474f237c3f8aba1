/*
 * Shows a cancelable dialog that draws a string, given at creation, as a QR code, with a button
 * that closes it. newInstance stores the string in the fragment arguments so that it survives
 * re-creation of the fragment. onCreateDialog reads the string back, inflates the layout, fills
 * the code view and wraps the view in an AlertDialog.
 */
package com.welvator.customer.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welvator.common.view.CodeView;
import com.welvator.customer.R;

public class PromoCodeDialog extends DialogFragment
{
	private static final String ARG_PROMOCODE_URL = PromoCodeDialog.class.getName() + ".ARG_PROMOCODE_URL";

	public static DialogFragment newInstance(String promocodeUrl)
	{
		Bundle arguments = new Bundle();
		arguments.putString(ARG_PROMOCODE_URL, promocodeUrl);

		DialogFragment fragment = new PromoCodeDialog();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Context context = getContext();
		assert(context != null);
		View view = View.inflate(getContext(), R.layout.dialog_qr_promocode, null);

		Bundle arguments = getArguments();
		// When no arguments were set, null is passed on to the code view instead of a string.
		String promoCode = arguments != null ? arguments.getString(ARG_PROMOCODE_URL) : null;
		CodeView codeView = view.findViewById(R.id.qrcode_view);
		codeView.setCode(promoCode, CodeView.Format.QRCODE);
		view.findViewById(R.id.button_dismiss).setOnClickListener(v -> dismiss());

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogMinWidth);
		builder.setView(view);
		builder.setCancelable(true);

		return builder.create();
	}
}
