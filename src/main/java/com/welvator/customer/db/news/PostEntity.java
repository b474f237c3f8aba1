/*
 * Pairs a post with its vendor id, vendor and unread flag as one news row, built from an API Post
 * for writing or from column values when read.
 */
package com.welvator.customer.db.news;

import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;

public class PostEntity {
    public String id;

    public String vendorId;

    public boolean isNew;

    public Vendor vendor;

    public Post post;

    /**
     * Package-private and used when reading rows; post is null when all its columns were NULL.
     */
    PostEntity(String id, String vendorId, boolean isNew, Vendor vendor, Post post) {
        this.id = id;
        this.vendorId = vendorId;
        this.isNew = isNew;
        this.vendor = vendor;
        this.post = post;

        // The row's own columns are copied back onto the loaded post
        if (this.post != null) {
            this.post.id = id;
            this.post.isNew = isNew;
            this.post.vendor = vendor;
        }
    }

    /**
     * post must be non-null; vendorId comes from its vendor, or null without one.
     */
    public PostEntity(Post post) {
        this.id = post.id;
        this.vendorId = post.vendor != null ? post.vendor.id : null;
        this.isNew = post.isNew;
        this.vendor = post.vendor;
        this.post = post;
    }

    /**
     * Only vendor and post are compared; hashCode uses the same two fields, so two nulls hash to
     * 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PostEntity)) return false;

        PostEntity that = (PostEntity) o;

        if (!AppUtils.equalsNullSafe(vendor, that.vendor)) return false;
        return AppUtils.equalsNullSafe(post, that.post);
    }

    @Override
    public int hashCode() {
        int result = vendor != null ? vendor.hashCode() : 0;
        result = 31 * result + (post != null ? post.hashCode() : 0);
        return result;
    }
}
