package com.evdalix.ekinglink.services;

import static org.junit.Assert.assertEquals;

import com.drabera.file.javabean.FileInfo;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Map;

/** J9: the file lists the post-login services pre-load. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImServicesTest {
    @Rule
    public AppHost host = new AppHost();

    private boolean received(String method, String key, String value) {
        for (Map<String, String> r : host.server().getReceived(method)) {
            if (value.equals(r.get(key))) {
                return true;
            }
        }
        return false;
    }

    /** J9: after sign-in FileRequestService asks for the file lists; notices and today's papers are stored. */
    @Test
    public void signInPreloadsFileLists() {
        host.signIn("zhangsan", "Passw0rd!");
        host.waitUntil("the pre-loaded file lists", () -> received("BL_GetDocList", "gettype", "all")
                && received("BL_GetNoticePaperList", "flag", "Organ")
                && received("BL_GetTodayHnaPaperList", "flag", "Organ")
                && !host.server().getReceived("BL_GetDocGetTypes").isEmpty()
                && !host.server().getReceived("BL_GetOrganList").isEmpty()
                && !HnaFileDao.getFilesByType("1").isEmpty() && !HnaFileDao.getFilesByType("2").isEmpty());
        List<FileInfo> notices = HnaFileDao.getFilesByType("1");
        assertEquals(1, notices.size());
        assertEquals("清明节放假安排", notices.get(0).getTitle());
        assertEquals("集团召开一季度经营分析会", HnaFileDao.getFilesByType("2").get(0).getTitle());
    }
}
