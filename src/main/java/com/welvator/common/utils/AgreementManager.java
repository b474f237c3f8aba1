/*
 * Tracks whether the user has accepted the user agreement and privacy policy. The two reported
 * dates are kept as strings in the app's shared preferences under two keys, while acceptance is an
 * in-memory flag for this process only. acceptAgreements writes both dates and, when given an
 * Activity, sets the flag and starts the main activity. clearAgreementDates removes the stored
 * keys and resetAccepted clears the flag. The accepted-date getters return the default dates, and
 * the latest-date getters read the stored ones.
 */
package com.welvator.common.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import org.joda.time.DateTime;

import com.welvator.common.AppComponent;

/**
 * 协议管理器
 */
public class AgreementManager {

	/**
	 * Starts false in every new process; once true, acceptAgreements returns before writing
	 * anything.
	 */
	private volatile boolean accepted = false;

	public boolean isAgreementRequired() {
		return false;
	}

	public DateTime getDefaultUserAgreementDate() {
		return null;
	}

	public DateTime getDefaultPrivacyPolicyDate() {
		return null;
	}

	public DateTime getUserAgreementDate() {
		// Dates are stored as strings; until the server has reported one, the default date stands.
		return JodaTimeHelper.parse(AppComponent.getInstance().getSharedPreferences().getString("server_user_agreement_date", JodaTimeHelper.format(getDefaultUserAgreementDate())));
	}

	public DateTime getPrivacyPolicyDate() {
		return JodaTimeHelper.parse(AppComponent.getInstance().getSharedPreferences().getString("server_privacy_policy_date", JodaTimeHelper.format(getDefaultPrivacyPolicyDate())));
	}

	/**
	 * The dates the customer last accepted.
	 */
	public DateTime getAcceptedUserAgreement() {
		return getDefaultUserAgreementDate();
	}

	public DateTime getAcceptedPrivacyPolicy() {
		return getDefaultPrivacyPolicyDate();
	}

	/**
	 * The newest dates the server reported.
	 */
	public DateTime getLatestUserAgreement() {
		return getUserAgreementDate();
	}

	public DateTime getLatestPrivacyPolicy() {
		return getPrivacyPolicyDate();
	}

	/**
	 * With both keys gone, the date getters fall back to the default dates.
	 */
	public void clearAgreementDates() {
		AppComponent.getInstance().getSharedPreferences().edit()
				.remove("server_user_agreement_date")
				.remove("server_privacy_policy_date")
				.apply();
	}

	public void onAgreementShown(AppCompatActivity activity) {
	}

	public synchronized void resetAccepted() {
		accepted = false;
	}

	/**
	 * Called once the customer has accepted everything due.
	 */
	public synchronized void markAgreementsAccepted() {
		accepted = true;
	}

	public synchronized boolean isAccepted() {
		return accepted;
	}

	public synchronized void acceptAgreements(Context context, DateTime userAgreementDate, DateTime privacyPolicyDate) {
		// A repeated call after acceptance stores no new dates and does not start the main
		// activity a second time.
		if (context == null || accepted) {
			return;
		}
		//存储协议日期
		AppComponent.getInstance().getSharedPreferences().edit()
				.putString("server_user_agreement_date", JodaTimeHelper.format(userAgreementDate))
				.putString("server_privacy_policy_date", JodaTimeHelper.format(privacyPolicyDate))
				.apply();
		//开始主Activity
		if (context instanceof Activity) {
			// The flag is set only for an Activity context; with any other Context the dates are
			// stored but accepted stays false, so a later call writes them again.
			accepted = true;
			ActivityUtils.startMainActivity((Activity)context);
		}
	}
}
