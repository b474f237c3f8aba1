/*
 * Insert, batch delete and read-all operations for stored error log entries.
 */
package com.welvator.common.db.log;

import java.util.Collection;
import java.util.List;

public interface ErrorLogDao {

    long insert(ErrorLog log);

    void delete(Collection<ErrorLog> logs);

    List<ErrorLog> getAll();

}
