package com.evdalix.android.ekinglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** J5: the operation log store writes, queries and clears its records, and flushes at the threshold. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogManagerTest {

    static class CountingLogManager extends LogManager {
        int flushes;

        CountingLogManager() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void flush() {
            flushes++;
        }
    }

    @Test
    public void writeQueryClear() {
        CountingLogManager log = new CountingLogManager();
        log.setAccount("zhangsan");
        log.setFlushThreshold(2);
        log.logError("Login", "account=zhangsan", "bad password");
        assertEquals(0, log.flushes);
        log.logInfo("Init", "", "2026-01-01 10:00:00", "ok");
        assertEquals(1, log.flushes);

        List<LogBean> rows = log.getTableManager().queryAll();
        assertEquals(2, rows.size());
        LogBean error = "error".equals(rows.get(0).getLogTag()) ? rows.get(0) : rows.get(1);
        assertEquals("Login", error.getFunctionName());
        assertEquals("zhangsan", error.getAccount());
        assertEquals("bad password", error.getContent());
        assertTrue(error.get_id().length() > 0);

        log.getTableManager().deleteByIds(rows);
        assertEquals(0, log.getTableManager().queryAll().size());
        assertEquals(0, log.getTableManager().getRowCount());
    }
}
