/*
 * Builds notifications and plays alert feedback. A static builder turns HTML-formatted strings
 * into a NotificationCompat notification. A lazily created shared instance caches the notification
 * Ringtone and plays it, and static helpers drive the vibrator. The builder overload without
 * bigStyle calls the full one with bigStyle false.
 */
package com.evdalix.ekinglink.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

public class AlertHelper {

	public static AlertHelper instance;

	/**
	 * Null until the first play. Once resolved it is kept and reused, and it also serves as the
	 * lock for play and isPlaying.
	 */
	private Ringtone ringtone = null;

	@TargetApi(11)
	public static Notification buildNotification(Context context,
			int icon, int defaults, boolean onlyAlertOnce, String tickerText,
			String title, String content, Bitmap largeIcon,
			PendingIntent contentIntent) {
		return buildNotification(context, icon, defaults, onlyAlertOnce, tickerText,
				title, content, largeIcon, false, contentIntent);
	}
	
	@TargetApi(11)
	public static Notification buildNotification(Context context,
			int icon, int defaults, boolean onlyAlertOnce, String tickerText,
			String title, String content, Bitmap largeIcon, boolean bigStyle,
			PendingIntent contentIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		// Each text goes through Html.fromHtml, so markup such as <b> in the title or content is
		// rendered rather than shown literally.
		builder.setSmallIcon(icon).setTicker(Html.fromHtml(tickerText))
				.setContentTitle(Html.fromHtml(title))
				.setContentText(Html.fromHtml(content))
				.setContentIntent(contentIntent);
		
		// The expanded big-text view repeats the same title and content that the collapsed view
		// shows.
		if (bigStyle) {
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.setBigContentTitle(Html.fromHtml(title)).bigText(
					Html.fromHtml(content));
			builder.setStyle(style);
		}
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		// With onlyAlertOnce the defaults are masked down to the vibrate bit alone. For example,
		// DEFAULT_ALL becomes DEFAULT_VIBRATE, and DEFAULT_SOUND on its own becomes 0.
		if (onlyAlertOnce) {
			defaults = defaults & Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);

		return builder.build();
	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static AlertHelper getInstance() {
		if (instance == null) {
			instance = new AlertHelper();
		}
		return instance;
	}

	public AlertHelper() {
	}

	/**
	 * Plays the cached notification sound once and does not wait for it to end.
	 */
	public void playRingtone(Context context) {
		playRingtoneTimes(context, 1L);
	}

	public boolean isRingtonePlaying() {
		if (ringtone != null) {
			synchronized (ringtone) {
				return ringtone.isPlaying();
			}
		} else {
			return false;
		}
	}

	private void playRingtoneTimes(Context context, long times) {
		// Uses the user's actual notification sound, falling back to the system default URI when
		// none is set. If getRingtone still returns null, nothing plays and the next call repeats
		// the lookup.
		if (ringtone == null) {
			Uri url = RingtoneManager.getActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_NOTIFICATION);
			url = url != null ? url : RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			ringtone = RingtoneManager.getRingtone(context, url);
		}

		if (ringtone != null) {
			synchronized (ringtone) {
				// For times above 1, each play is followed by polling isPlaying every 100 ms, for
				// at most 5000 ms, before the next play. The calling thread blocks and holds the
				// ringtone lock meanwhile. A times of 1 plays once without waiting, and 0 or less
				// plays nothing.
				if (times > 1) {
					long i = 0;
					while (i < times) {
						ringtone.play();
						long maxWaitTime = 5000;
						while (ringtone.isPlaying() && maxWaitTime > 0) {
							maxWaitTime -= 100;
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							}
						}
						i++;
					}
				} else if (times == 1) {
					ringtone.play();
				}
			}
		}
	}

	public static void vibrateDefault(Context context) {
		vibrate(context, 500);
	}

	public static void vibrate(Context context, long milliseconds) {
		// Zero is treated as the default, so vibrate(ctx, 0) runs for 500 ms, the same as
		// vibrateDefault.
		milliseconds = milliseconds == 0 ? 500 : milliseconds;
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
