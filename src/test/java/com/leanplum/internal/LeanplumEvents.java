package com.leanplum.internal;

import java.util.List;
import java.util.Map;

/**
 * Reads what reached Leanplum from its own local event store (table event of "__leanplum.db"),
 * through the store that Leanplum keeps open, which stays that of the first test's app.
 */
public class LeanplumEvents {
    public static List<Map<String, Object>> all() {
        return LeanplumEventDataManager.sharedInstance().getEvents(Integer.MAX_VALUE);
    }
}
