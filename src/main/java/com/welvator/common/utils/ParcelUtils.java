package com.welvator.common.utils;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for working with Parcel
 */
public class ParcelUtils {

	/**
	 * Writes matrix of ints to parcel
	 */
	public static void writeIntMatrix(Parcel dest, int[][] mat) {
		// A length of -1 marks a null matrix. readIntMatrix reads the values back in the same
		// order.
		if (mat == null) {
			//null
			dest.writeInt(-1);
			return;
		}
		//矩阵大小
		int len = mat.length;
		dest.writeInt(len);
		//元素
		for (int[] row : mat) {
			//null
			if (row == null) {
				// A null row is written as -1 so later rows stay aligned.
				dest.writeInt(-1);
			}
			else {
				//row大小
				dest.writeInt(row.length);
				for (int n : row) {
					dest.writeInt(n);
				}
			}
		}
	}

	public static int[][] readIntMatrix(Parcel source) {
		//读取的大小
		int len = source.readInt();
		//null
		if (len == -1) {
			return null;
		}
		//恢复
		int[][] mat = new int[len][];
		for (int i = 0; i < len; i++) {
			int rowLen = source.readInt();
			// For a null row, rowLen is -1, so the inner loop does not run.
			mat[i] = rowLen != -1 ? new int[rowLen] : null;
			for (int j = 0; j < rowLen; j++) {
				mat[i][j] = source.readInt();
			}
		}
		return mat;
	}

	/**
	 * Writes {@code Map<String, String>} to Parcel
	 */
	public static void writeStringMap(Parcel out, Map<String, String> map) {
		//null
		if (map == null) {
			// Any negative count reads back as null.
			out.writeInt(-1);
			return;
		}
		//大小
		out.writeInt(map.size());
		//遍历加入
		for (String key : map.keySet()) {
			out.writeString(key);
			// Keys and values are written in pairs.
			out.writeString(map.get(key));
		}
	}

	/**
	 * Restores {@code Map<String, String>} from Parcel
	 */
	public static Map<String, String> readStringMap(Parcel in) {
		int count = in.readInt();
		if (count < 0) {
			return null;
		}
		Map<String, String> map = new HashMap<>(count);
		for (int i = 0; i < count; i++) {
			// Java evaluates arguments left to right, so the key is read before its value.
			map.put(in.readString(), in.readString());
		}
		return map;
	}
}
