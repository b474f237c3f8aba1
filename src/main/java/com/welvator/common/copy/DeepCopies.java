/*
 * Null-tolerant static copies: a null source gives null, Copyable objects and list items are
 * cloned through deepClone, int matrices are copied row by row, and string maps get fresh entries.
 */
package com.welvator.common.copy;

import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DeepCopies {

    @Nullable
    public static <V extends Copyable<V>> V copyOf(@Nullable V src) {
        return src != null ? src.deepClone() : null;
    }

    @Nullable
    public static <V extends Copyable<V>> List<V> copyOf(@Nullable List<V> src) {
        if (src == null) {
            return null;
        }

        List<V> clones = new ArrayList<>(src.size());
        for (V item : src) {
            // Null items stay null in place, so the copy keeps the source's size and positions.
            clones.add(item != null ? item.deepClone() : null);
        }
        return clones;
    }

    @Nullable
    public static int[][] copyOf(@Nullable int[][] src) {
        if (src == null) {
            return null;
        }

        int rowCount = src.length;
        int columnCount = rowCount > 0 ? src[0].length : 0;
        // Rows are allocated with the first row's length, then replaced by copies of each source row.
        int[][] copy = (int[][]) Array.newInstance(int.class, rowCount, columnCount);

        for (int row = 0; row < rowCount; row++) {
            // Each row is cloned separately, so jagged rows keep their own lengths; every row must
            // be non-null.
            copy[row] = src[row].clone();
        }
        return copy;
    }

    @Nullable
    public static Map<String, String> copyOf(@Nullable Map<String, String> src) {
        if (src == null) {
            return null;
        }

        Map<String, String> clones = new HashMap<>(src.size());
        // String keys and values are shared rather than copied, which is enough because String is
        // immutable.
        for (String key : src.keySet()) {
            clones.put(key, src.get(key));
        }
        return clones;
    }
}
