package com.welvator.common.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.n;

import com.welvator.common.dialog.PhotoViewFragment;
import com.welvator.common.model.api.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends n {

    private final List<Photo> photos = new ArrayList<>();

    public PhotoPagerAdapter(FragmentManager fm, List<Photo> photos) {
        super(fm);
        // The list is copied, so later changes by the caller don't alter the page count. A null
        // list gives zero pages.
        if (photos != null) {
            this.photos.addAll(photos);
        }
    }

    @Override
    public int b() {
        return photos.size();
    }

    @Override
    public Fragment a(int position) {
        return PhotoViewFragment.newInstance(photos.get(position));
    }
}
