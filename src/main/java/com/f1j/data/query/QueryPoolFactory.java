package com.f1j.data.query;

import com.f1j.util.Group;
import com.f1j.util.JobListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives each group its one QueryPool.
 */
public final class QueryPoolFactory {
    private static final Map s_pools = new WeakHashMap();

    private QueryPoolFactory() {
    }

    /**
     * Synchronized, so callers racing on one group all get the same pool.
     */
    public static synchronized QueryPool getQueryPool(Group group, JobListener jobListener) {
        QueryPool pool = (QueryPool) s_pools.get(group);
        if (pool == null) {
            pool = new QueryPool(group, jobListener);
            s_pools.put(group, pool);
        } else if (jobListener != null) {
            pool.setJobListener(jobListener);
        }
        return pool;
    }
}
