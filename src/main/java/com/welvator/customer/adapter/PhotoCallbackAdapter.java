/*
 * Passes photo selections from the photos row to the adapter's listener: create wraps a
 * ServicePointListener, and each onPhotoClick is forwarded unchanged with the same photo list and
 * photo.
 */
package com.welvator.customer.adapter;

import com.welvator.common.adapter.holder.ServicePointPhotosViewHolder;
import com.welvator.common.model.api.Photo;

import java.util.List;

final class PhotoCallbackAdapter implements ServicePointPhotosViewHolder.PhotoSelectListener {

    private final ServicePointAdapter.ServicePointListener listener;

    private PhotoCallbackAdapter(ServicePointAdapter.ServicePointListener listener) {
        this.listener = listener;
    }

    static ServicePointPhotosViewHolder.PhotoSelectListener create(ServicePointAdapter.ServicePointListener listener) {
        return new PhotoCallbackAdapter(listener);
    }

    @Override
    public void onPhotoClick(List list, Photo photo) {
        listener.onPhotoClick(list, photo);
    }
}
