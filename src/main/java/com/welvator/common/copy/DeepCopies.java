package com.welvator.common.copy;

import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Copy helpers that accept null and return null for it.
 */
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
            // Null elements stay null at the same positions.
            clones.add(item != null ? item.deepClone() : null);
        }
        return clones;
    }

    @Nullable
    public static int[][] copyOf(@Nullable int[][] src) {
        if (src == null) {
            return null;
        }

        int[][] src2d = src;
        int x2dLen = src2d.length;
        int y2dLen = x2dLen > 0 ? src2d[0].length : 0;
        // Rows are allocated with the first row's length, then replaced by copies of each source row.
        int[][] clone2d = (int[][]) Array.newInstance(int.class, x2dLen, y2dLen);

        for (int x2d = 0; x2d < x2dLen; x2d++) {
            clone2d[x2d] = src2d[x2d].clone();
        }
        return clone2d;
    }

    @Nullable
    public static Map<String, String> copyOf(@Nullable Map<String, String> src) {
        if (src == null) {
            return null;
        }

        // Strings are immutable, so copying the references gives a full copy.
        Map<String, String> clones = new HashMap<>(src.size());
        String dstValue;
        for (String key : src.keySet()) {
            dstValue = src.get(key);
            clones.put(key, dstValue);
        }
        return clones;
    }
}
