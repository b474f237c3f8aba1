/*
 * Formats Joda DateTime values as day, month name from resources, an optional year and 24-hour
 * time, all shown in the device's default zone. Month names and the today and yesterday labels are
 * read from resources on first use and cached in static fields for the life of the process. For
 * that reason each formatter calls loadLabels before formatting. formatRelative chooses among the
 * today, yesterday, this-year and full forms. formatDateShort drops the year only for the current
 * year, and formatIsoPeriod turns an ISO-8601 period into a phrase of years and months.
 */
package com.welvator.common.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import com.welvator.common.AppComponent;
import com.welvator.common.R;

public class DateFormatUtils {

	/**
	 * Indexed by month-of-year minus one, so the months array resource needs twelve entries with
	 * January first.
	 */
	private static String[] monthNames;
	private static String todayLabel;
	private static String yesterdayLabel;

	/**
	 * Formats dateTime for UI.
	 * 本地日期
	 */
	@SuppressWarnings("ConstantConditions")
	public static String formatRelative(DateTime dateTime) {
		loadLabels();

		//格式化日期
		DateTime localDateTime = dateTime.withZone(DateTimeZone.getDefault());
		DateTime utcDateTime = dateTime.withZone(DateTimeZone.UTC);
		// Start of today in the default zone; the today, yesterday and year bounds are all derived
		// from it.
		DateTime atStartOfCurrentDay = DateTime.now().withTimeAtStartOfDay();

		// compareTo compares instants, so the UTC copy orders the same as the local one. Anything
		// after the start of tomorrow falls through to the full format. Example: with now at
		// 10:00, a time of 23:00 the previous day is before today's start but after yesterday's,
		// giving the yesterday label followed by ", 23:00".
		if (utcDateTime.compareTo(DateTime.now().plusDays(1).withTimeAtStartOfDay()) <= 0) {
			//< 明天 0:00
			if (utcDateTime.compareTo(atStartOfCurrentDay) >= 0) {
				//> 今天 0:00
				return String.format(Locale.getDefault(), todayLabel + ", %02d:%02d",
						localDateTime.getHourOfDay(), localDateTime.getMinuteOfHour());
			} else if (utcDateTime.compareTo(atStartOfCurrentDay.minusDays(1)) >= 0) {
				//> 昨天 0:00
				return String.format(Locale.getDefault(), yesterdayLabel + ", %02d:%02d",
						localDateTime.getHourOfDay(), localDateTime.getMinuteOfHour());
			} else if (utcDateTime.compareTo(atStartOfCurrentDay.withMonthOfYear(1).withDayOfYear(1)) >= 0) {
				//> 1/1
				return String.format(Locale.getDefault(), "%d %s, %02d:%02d",
						localDateTime.getDayOfMonth(),
						monthNames[localDateTime.getMonthOfYear() - 1],
						localDateTime.getHourOfDay(), localDateTime.getMinuteOfHour());
			}
		}
		//日 月 年, 时:分
		return String.format(Locale.getDefault(), "%d %s %04d, %02d:%02d",
				localDateTime.getDayOfMonth(),
				monthNames[localDateTime.getMonthOfYear() - 1],
				localDateTime.getYear(),
				localDateTime.getHourOfDay(), localDateTime.getMinuteOfHour());
	}

	/**
	 * Formats dateTime for UI.
	 * 本地日期,没有昨天,今天字样
	 */
	@SuppressWarnings("ConstantConditions")
	public static String formatDateShort(DateTime dateTime) {
		// A null dateTime gives an empty string.
		if (dateTime == null) {
			return "";
		}
		loadLabels();

		DateTime localDateTime = dateTime.withZone(DateTimeZone.getDefault());
		DateTime utcDateTime = dateTime.withZone(DateTimeZone.UTC);
		DateTime currentDateTime = DateTime.now();
		//格式化日期
		if (localDateTime.getYear() == currentDateTime.getYear()) {
			return String.format(Locale.getDefault(), "%d %s, %02d:%02d",
					localDateTime.getDayOfMonth(),
					monthNames[localDateTime.getMonthOfYear() - 1],
					localDateTime.getHourOfDay(), localDateTime.getMinuteOfHour());
		}
		//日 月 年, 时:分
		return String.format(Locale.getDefault(), "%d %s %04d, %02d:%02d",
				localDateTime.getDayOfMonth(),
				monthNames[localDateTime.getMonthOfYear() - 1],
				localDateTime.getYear(),
				localDateTime.getHourOfDay(), localDateTime.getMinuteOfHour());
	}

	/**
	 * Formats dateTime for UI.
	 * 本地日期,没有昨天,今天字样 位数一致
	 */
	@SuppressWarnings("ConstantConditions")
	public static String formatFullDateTime(DateTime dateTime) {
		loadLabels();

		DateTime localDateTime = dateTime.withZone(DateTimeZone.getDefault());

		//格式化日期
		return String.format(Locale.getDefault(), "%d %s %04d, %02d:%02d",
				localDateTime.getDayOfMonth(),
				monthNames[localDateTime.getMonthOfYear() - 1],
				localDateTime.getYear(),
				localDateTime.getHourOfDay(), localDateTime.getMinuteOfHour());
	}

	/**
	 * Formats dateTime for UI.
	 * 本地日期  日月年
	 */
	@SuppressWarnings("ConstantConditions")
	public static String formatDateOnly(DateTime dateTime) {
		loadLabels();
		DateTime localDateTime = dateTime.withZone(DateTimeZone.getDefault());
		//格式化日期
		return String.format(Locale.getDefault(), "%d %s %04d",
				localDateTime.getDayOfMonth(),
				monthNames[localDateTime.getMonthOfYear() - 1],
				localDateTime.getYear());
	}

	//加载月份名称和今天/昨天标签
	private static void loadLabels() {
		Context context = AppComponent.getInstance().getContext();
		// Each label is loaded on its own, so a field that is still null is filled on a later
		// call.
		if (monthNames == null) {
			monthNames = context.getResources().getStringArray(R.array.months);
		}
		if (todayLabel == null) {
			todayLabel = context.getString(R.string.common_today);
		}
		if (yesterdayLabel == null) {
			yesterdayLabel = context.getString(R.string.common_yesterday);
		}
	}

	/**
	 * 获得时间段
	 * @return "1 years 5 months"
	 */
	public static String formatIsoPeriod(String period) {
		Resources resources = AppComponent.getInstance().getResources();
		//无限制
		if (period == null) {
			return resources.getString(R.string.common_unlimited);
		}
		String formattedDuration = null;
		try {
			Period javaPeriod = ISOPeriodFormat.standard().parsePeriod(period);
			int years = javaPeriod.getYears();
			int months = javaPeriod.getMonths();
			// Only years and months are read. "P1Y5M" gives "1 " plus the year plural, a space,
			// then "5 " plus the month plural. "P10D" has neither, so the result is null, as it is
			// after a parse error.
			if (years > 0) {
				formattedDuration = String.valueOf(years) + " " +
						AppUtils.getPluralString(R.plurals.years, years);
			}
			if (months > 0) {
				// Starts an empty string when there were no years, so the months part has no
				// leading space.
				if (formattedDuration == null) {
					formattedDuration = "";
				} else {
					formattedDuration += " ";
				}
				formattedDuration += String.valueOf(months) + " " +
						AppUtils.getPluralString(R.plurals.months, months);
			}
		}
		catch (UnsupportedOperationException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return formattedDuration;
	}
}
