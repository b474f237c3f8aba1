/*
 * Previews a service point's photos through PhotosLayout, passing at most three of them plus the
 * total count, and reports taps through PhotoSelectListener along with the full list.
 */
package com.welvator.common.adapter.holder;

import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.welvator.common.AppResources;
import com.welvator.common.model.api.Photo;
import com.welvator.common.view.PhotosLayout;

import java.util.List;

public class ServicePointPhotosViewHolder extends BaseViewHolder {

    public interface PhotoSelectListener {
        void onPhotoClick(List<Photo> photos, Photo photo);
    }

    private PhotosLayout photosLayout;

    public ServicePointPhotosViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_service_point_photos, parent);
        photosLayout = itemView.findViewById(AppResources.IdRes.photos_layout);
    }

    /**
     * A null or empty list leaves photosLayout untouched. With 5 photos the layout gets the first
     * 3 and a count of 5, and a tap reports the tapped photo together with all 5.
     */
    public void bind(List<Photo> photos, RequestManager requestManager, PhotoSelectListener photoSelectListener) {
        int count = photos != null ? photos.size() : 0;

        if (count > 0) {
            int photoCount = Math.min(3, count);

            List<Photo> photosSublist = photos.subList(0, photoCount);
            photosLayout.bindPhotos(requestManager, photosSublist, count, (Photo photo) -> photoSelectListener.onPhotoClick(photos, photo));
        }
    }
}
