/*
 * Builds a Notification.Builder whose sound, vibration and accent color are set in whatever way
 * each API level allows. On Oreo and later these settings go on a notification channel, which is
 * created before the builder is tied to its id. Below Oreo they go on the builder itself, using
 * AudioAttributes from Lollipop and a stream type before that. buildNotification then produces the
 * Notification with build() from Jelly Bean and getNotification() before it.
 */
package com.welvator.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.welvator.common.R;

/**
 * A collection of helper methods for use in notification builders.
 */
public class NotificationUtils {

	/**
	 * Timings in milliseconds: wait 0, vibrate 75, pause 75, vibrate 75.
	 */
	private static final long[] VIBRATION_PATTERN = {0, 75, 75, 75};

	//创建NotificationBuilder
	public static Notification.Builder createNotificationBuilder(Context context,
																 NotificationManager notificationManager,
																 boolean playSound) {
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Playing Sound
			AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
			audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN);
			audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
			// One fixed channel id for sounding notifications and one for silent ones. Once a
			// channel exists, Android keeps its sound and vibration, so each id keeps one playSound.
			NotificationChannel uniqueChannel = new NotificationChannel(
					playSound ? "com.welvator.common.channel_id" : "com.welvator.common.channel_id_silent",
					context.getString(R.string.notification_channel_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			uniqueChannel.enableLights(false);
			uniqueChannel.enableVibration(true);
			uniqueChannel.setVibrationPattern(VIBRATION_PATTERN);
			if (playSound) {
				AudioAttributes attributes = audioAttributesBuilder.build();
				uniqueChannel.setSound(defaultSoundUri, attributes);
			} else {
				uniqueChannel.setSound(null, null);
			}
			// This must come before the builder is made with the channel id, since on Oreo a
			// notification posted to a channel that doesn't exist is not shown.
			notificationManager.createNotificationChannel(uniqueChannel);
			builder = new Notification.Builder(context, uniqueChannel.getId());
		}
		else {
			//直接
			builder = new Notification.Builder(context);
			// Below Oreo, playSound is not consulted and the default notification sound is always
			// set.
			builder.setVibrate(VIBRATION_PATTERN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//Playing Sound
				AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
				audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN);
				audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
				AudioAttributes attributes = audioAttributesBuilder.build();
				builder.setSound(defaultSoundUri, attributes);
			}
			else {
				// Before Lollipop the sound is given a stream type, since AudioAttributes does not
				// exist there.
				int stream = Notification.STREAM_DEFAULT;
				builder.setSound(defaultSoundUri, stream);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setColor exists only from Lollipop.
			builder.setColor(ContextCompat.getColor(context, R.color.color_primary));
		}
		return builder;
	}

	/**
	 * 建立通知并自动切换到构建的版本号。*
	 */
	@SuppressWarnings("deprecation")
	public static Notification buildNotification(Notification.Builder builder) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return builder.build();
		} else {
			return builder.getNotification();
		}
	}
}
