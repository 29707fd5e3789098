package com.dranono.android.kunappcollect.utils.Badge;

import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.ThreadUtil;

import java.util.List;
import java.util.Map;

/**
 * Reads the unread counts kept in the badge_number table (one row per notice type, written by
 * SyncUtil.setBadgeNumber). Queries run on the shared background pool and the result is handed to
 * the callback on the main thread.
 */
public class BadgeNumberTreeManager {

    private static BadgeNumberTreeManager sInstance;

    public static synchronized BadgeNumberTreeManager getInstance() {
        if (sInstance == null) {
            sInstance = new BadgeNumberTreeManager();
        }
        return sInstance;
    }

    /**
     * Sums the counts of every type inside the given intervals. The display mode is 1 (number)
     * when any counted row asks for a number, otherwise 0 (dot) if a row with a count asks for a
     * dot.
     */
    public void getTotalBadgeNumberOnParent(final List<BadgeNumberTypeInterval> intervals,
                                            final AsyncResult<BadgeNumberCountResult> callback) {
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int total = 0;
                boolean numberMode = false;
                boolean dotMode = false;
                if (intervals != null) {
                    for (BadgeNumberTypeInterval interval : intervals) {
                        List<Map<String, Object>> rows = queryRows("type >= ? and type <= ?",
                                new String[]{String.valueOf(interval.getTypeMin()), String.valueOf(interval.getTypeMax())});
                        for (Map<String, Object> row : rows) {
                            int count = intOf(row.get("count"));
                            if (count <= 0) {
                                continue;
                            }
                            total += count;
                            if (intOf(row.get("display_mode")) == 1) {
                                numberMode = true;
                            } else {
                                dotMode = true;
                            }
                        }
                    }
                }
                final BadgeNumberCountResult result = new BadgeNumberCountResult();
                result.setTotalCount(total);
                result.setDisplayMode(numberMode || !dotMode ? 1 : 0);
                deliver(callback, result);
            }
        });
    }

    /**
     * The stored count of one type, 0 when the type has no row.
     */
    public void getBadgeNumber(final int type, final AsyncResult<Integer> callback) {
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Object>> rows = queryRows("type = ?", new String[]{String.valueOf(type)});
                int count = 0;
                for (Map<String, Object> row : rows) {
                    count += intOf(row.get("count"));
                }
                deliver(callback, count);
            }
        });
    }

    private List<Map<String, Object>> queryRows(String where, String[] args) {
        CommonDbAdapter badgeDb = new CommonDbAdapter(Myapplication.getContext(), BiotracksCommonDbInit.BADGE_NUMBER_TABLE_NAME);
        return badgeDb.queryRecordByCondition(where, args, null, null);
    }

    private <T> void deliver(final AsyncResult<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.returnResult(result);
            }
        });
    }

    private static int intOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * An inclusive range of notice types.
     */
    public static class BadgeNumberTypeInterval {
        private int typeMin;
        private int typeMax;

        public int getTypeMin() {
            return typeMin;
        }

        public void setTypeMin(int typeMin) {
            this.typeMin = typeMin;
        }

        public int getTypeMax() {
            return typeMax;
        }

        public void setTypeMax(int typeMax) {
            this.typeMax = typeMax;
        }
    }

    /**
     * displayMode 1 shows the total as a number, 0 as a dot.
     */
    public static class BadgeNumberCountResult {
        private int totalCount;
        private int displayMode;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getDisplayMode() {
            return displayMode;
        }

        public void setDisplayMode(int displayMode) {
            this.displayMode = displayMode;
        }
    }
}
