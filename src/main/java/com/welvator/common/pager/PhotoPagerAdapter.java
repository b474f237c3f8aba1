/*
 * Pages through a list of photos with one PhotoViewFragment per page. The photos are copied when
 * the adapter is built, so later changes to the caller's list do not change the pages, and a null
 * list gives no pages. FragmentStatePagerAdapter may destroy pages that are off screen, and
 * getItem then builds a new fragment from the same photo.
 */
package com.welvator.common.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welvator.common.dialog.PhotoViewFragment;
import com.welvator.common.model.api.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Photo> photos = new ArrayList<>();

    public PhotoPagerAdapter(FragmentManager fm, List<Photo> photos) {
        super(fm);
        if (photos != null) {
            this.photos.addAll(photos);
        }
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoViewFragment.newInstance(photos.get(position));
    }
}
