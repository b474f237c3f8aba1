/*
 * Holds one item reference at a position within a tagged list, keyed by a string id.
 */
package com.welvator.common.db.paging;

public class PagedListEntry {

    public String id;

    public String tag;

    public int position;

    public String objectId;


    public PagedListEntry(String id, String tag, int position, String objectId) {
        this.id = id;
        this.tag = tag;
        this.position = position;
        this.objectId = objectId;
    }

    // The id is built from the tag and the position.
    public PagedListEntry(String tag, int position, String objectId) {
        // For example, tag feed and position 2 give the id feed|2, so each tag and position pair
        // gets one id.
        this.id = tag + "|" + position;
        this.tag = tag;
        this.position = position;
        this.objectId = objectId;
    }


}
