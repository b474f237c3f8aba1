/*
 * Stores and reads ordered entries of tagged lists, which are cleared per tag or all at once.
 */
package com.welvator.common.db.paging;

import java.util.List;

public interface PagedListDao {

    void insertAll(List<PagedListEntry> programs);

    void deleteByTag(String tag);

    void deleteAll();

    List<PagedListEntry> getByTag(String tag);

}
