/*
 * Formats phone numbers and works out the country code used for formatting. formatPhoneNumber cuts
 * the input down to digits with extractDigits and hyphenates short lengths with fixed patterns.
 * Longer numbers go to PhoneNumberUtils with the country from getDefaultCountryCode, which
 * getPhoneNumberWatcher also uses for live formatting.
 */
package com.welvator.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.Locale;

import com.welvator.common.AppComponent;

/**
 * 电话操作
 */
public class PhoneUtils {

	public static String formatPhoneNumber(String number) {
		if (number == null) {
			return "";
		}

		//移除所有的没有数字的文本
		final String justNumbers = extractDigits(number);

		int length = justNumbers.length();
		if (length == 0) {
			return "";
		} else if (length <= 3) {
			return justNumbers;
		} else if (length == 4) {
			return justNumbers.substring(0, 2) + "-" + justNumbers.substring(2, 4);
		} else if (length == 5) {
			return justNumbers.substring(0, 2) + "-" + justNumbers.substring(2, 5);
		} else if (length == 6) {
			return	justNumbers.substring(0, 2) + "-" + justNumbers.substring(2, 4) + "-" + justNumbers.substring(4, 6);
		} else if (length == 7) {
			return	justNumbers.substring(0, 3) + "-" + justNumbers.substring(3, 5) + "-" + justNumbers.substring(5, 7);
		} else {
			//使用格式工具
			String formattedNumber;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				formattedNumber = PhoneNumberUtils.formatNumber(justNumbers, getDefaultCountryCode());
			}
			else {
				formattedNumber = PhoneNumberUtils.formatNumber(justNumbers);
			}
			// When the formatter returns null, the bare digits are returned; otherwise a "+" is
			// put in front of its result.
			if (formattedNumber == null) {
				return justNumbers;
			}
			return "+" + formattedNumber;
		}
	}

	//提取数字
	public static String extractDigits(String number) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		int length = number.length();
		for (int i = 0; i < length; i++) {
			char c = number.charAt(i);
			// Character.digit also accepts non-ASCII decimal digits, which are appended as their
			// 0-9 value; every other character is dropped unless it is an ASCII letter.
			int d = Character.digit(c, 10);
			if (d != -1) {
				builder.append(d);
			}
			//字母
			else if (c >= 'a' && c <= 'z' ||
					c >= 'A' && c <= 'Z') {
				//按键盘转换为数字
				builder.append(PhoneNumberUtils.convertKeypadLettersToDigits(String.valueOf(c)));
			}
		}
		return builder.toString();
	}

	//电话号码格式化监听器
	public static TextWatcher getPhoneNumberWatcher() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new PhoneNumberFormattingTextWatcher(getDefaultCountryCode());
		} else {
			return new PhoneNumberFormattingTextWatcher();
		}
	}

	//当前国家id或当前国家语言环境
	public static String getDefaultCountryCode() {
		TelephonyManager telephonyManager =
				(TelephonyManager)AppComponent.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = null;
		if (telephonyManager != null) {
			countryCode = telephonyManager.getNetworkCountryIso();
		}
		// The network country can be empty, so the locale's country is the fallback; it is
		// upper-cased for the formatter.
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = Locale.getDefault().getCountry();
		}
		return countryCode.toUpperCase();
	}
}
