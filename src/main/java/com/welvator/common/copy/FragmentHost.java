package com.welvator.common.copy;

import android.support.v4.app.Fragment;

/**
 * addToBackStack decides whether back returns to the previous fragment.
 */
public interface FragmentHost {

    void showFragment(Fragment fragment, boolean addToBackStack);
}
