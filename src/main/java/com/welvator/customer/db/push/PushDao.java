/*
 * Declares the storage operations for Push: single and bulk insert, lookup by user or ids, and
 * deletion.
 */
package com.welvator.customer.db.push;

import java.util.List;

public interface PushDao {
    long insert(Push push);

    void insertAll(List<Push> pushes);

    List<Push> findByUserId(String userId);

    List<Push> findByIds(long[] ids);

    int deleteAll();

    void delete(List<Push> pushes);
}
