package com.evdalix.ekinglink.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_GroupList;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evtavia.javabean.ChatGroup;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Area C: groups. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupsTest {
    @Rule
    public AppHost host = new AppHost();

    private ACT_Main login() {
        host.launch();
        host.waitFor(ACT_Login.class);
        host.type(R.id.et_user_name, "zhangsan");
        host.type(R.id.et_user_password, "Passw0rd!");
        host.tap(R.id.btn_sign_in);
        return host.waitFor(ACT_Main.class);
    }

    /** C6: when the IM connection comes up, the user's groups and their members come from the server into im_group. */
    @Test
    public void syncOnConnect() {
        login();
        host.waitUntil("groups synced", () -> GroupRepository.getNormalGroups() != null
                && GroupRepository.getNormalGroups().size() == 2);
        host.waitUntil("members synced", () -> GroupMemberRepository.getMembers("g1001") != null
                && GroupMemberRepository.getMembers("g1001").size() == 3);
        ChatGroup g = GroupRepository.getGroup("g1001");
        assertEquals("移动开发项目组", g.getName());
        assertEquals(3, g.getCount());
    }
}
