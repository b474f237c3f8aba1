/*
 * Three members: a readiness query, a loading toggle and a readiness-change notice.
 */
package com.welvator.common.copy;

public interface Loadable {

    boolean isReady();

    void setLoading(boolean loading);

    void onReadyChanged(boolean loadableIsReady);
}
