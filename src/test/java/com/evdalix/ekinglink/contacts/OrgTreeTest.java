package com.evdalix.ekinglink.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_NewDialing;
import com.evdalix.ekinglink.activity.ACT_TongRenTree;
import com.evdalix.ekinglink.activity.ACT_UserDetail;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** D2: the colleagues' organisation tree (FRA_NewTongRenList in ACT_TongRenTree). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrgTreeTest {
    @Rule
    public AppHost host = new AppHost();

    /** My department's people from the server, a breadcrumb up to the root, down into another department, a profile. */
    @Test
    public void browsesDepartmentsFromServer() {
        ViewPager pager = host.signIn("zhangsan", "Passw0rd!").findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1);
        host.pump();
        host.tap(R.id.layout_contact_tongren);
        ACT_TongRenTree tree = host.waitFor(ACT_TongRenTree.class);
        RecyclerView rv = tree.findViewById(R.id.rv_tongrenlist);
        host.waitUntil("my department's people", () -> Ui.showsRow(rv, "李四"));
        host.waitForText("移动开发组");
        Ui.tapText(tree, "示例集团");
        host.waitUntil("the root's departments and people", () -> Ui.showsRow(rv, "财务部") && Ui.showsRow(rv, "孙七"));
        Ui.tapRow(rv, "财务部");
        host.waitUntil("财务部's people", () -> Ui.showsRow(rv, "王五") && !Ui.showsRow(rv, "孙七"));
        host.waitForText("财务部");
        List<String> organs = new ArrayList<>();
        for (Map<String, String> m : host.server().getReceived("GetChildOrganAndUserListByOrganID")) {
            organs.add(m.get("organid"));
        }
        assertEquals("[d100, d1, d11]", organs.toString());
        Ui.tapRow(rv, "王五");
        host.waitFor(ACT_UserDetail.class);
        host.waitForText("13900000003");
    }

    /** D9: the contact picker's colleagues tab (the dialer's "通讯录"): a tap on a colleague's row selects them. */
    @Test
    public void pickerColleaguesTabSelectsTappedColleague() {
        ACT_ContactsPicker picker = openDialerPicker();
        host.tap(R.id.layout_contact_tongren);
        host.waitUntil("my department's people", () -> picker.findViewById(R.id.rv_tongrenlist) != null
                && Ui.showsRow((RecyclerView) picker.findViewById(R.id.rv_tongrenlist), "李四"));
        Ui.tapRow((RecyclerView) picker.findViewById(R.id.rv_tongrenlist), "李四");
        host.pump();
        assertTrue("李四 selected", picker.isChecked("lisi"));
    }

    /** D9: the picker's search: "更多网络用户" lists the server's matches 20 at a time; pulling up adds the next ones. */
    @Test
    public void pickerSearchMoreColleaguesLoadsNextPage() {
        Ui.addTesters(host, 25);
        ACT_ContactsPicker picker = openDialerPicker();
        Ui.touch(picker.findViewById(R.id.searchEditText));
        host.pump();
        host.type(R.id.searchEditText, "测试员");
        host.waitForText(host.string(R.string.str_global_search_more_networkuser));
        host.tapText(host.string(R.string.str_global_search_more_networkuser));
        ListView list = picker.findViewById(R.id.listview);
        host.waitUntil("the first 20", () -> list.getAdapter().getCount() == 20);
        Ui.pullUp(picker.findViewById(R.id.swipe_layout), list);
        host.waitUntil("all 25", () -> list.getAdapter().getCount() == 25);
    }

    /** The dialer's "通讯录": the contact picker. */
    private ACT_ContactsPicker openDialerPicker() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tap(R.id.iv_toolbar_right);
        host.tapText("打电话");
        host.waitFor(ACT_NewDialing.class);
        if (host.dialog() != null) {
            host.dialog().onBackPressed();
        }
        host.tap(R.id.layout_dial_contact);
        return host.waitFor(ACT_ContactsPicker.class);
    }
}
