package com.welvator.common.copy;

import android.support.v4.app.Fragment;

/**
 * An activity hosting pages that report whether the app bar may scroll away over them. List
 * pages report it as their loading state: true once the list shows items.
 */
public interface FragmentHost {

    void setScrollableForFragment(Fragment fragment, boolean scrollable);

    default void onFragmentLoadingChanged(Fragment fragment, boolean isLoading) {
        setScrollableForFragment(fragment, isLoading);
    }

    default void onLoadingChanged(Fragment fragment, boolean loading) {
        setScrollableForFragment(fragment, loading);
    }
}
