package com.welvator.common.utils;

import com.welvator.common.utils.currency.MoneyFormat;

/**
 * 公里转换
 * Utility methods to format different distances
 */
public class DistanceUtils {

	/**
	 * Converts a given distance in meters to a human-readable format
	 * 转换给定距离的人类可读格式
	 * @param distance The distance value in metres
	 * @return The formated distance string
	 */
	public static String formatDistanceKm(double distance) {
		// Meters become kilometers. Commas become dots, and a result of "0" is shown as "0.1" so
		// nearby places never read as zero.
		String value = MoneyFormat.TENTHS.formatDouble(distance / 1000);
		//统一使用点作为小数分隔符
		value = value.replaceAll(",", ".");
		if (value.equals("0"))  {
			value = "0.1";
		}
		return value;
	}
}
