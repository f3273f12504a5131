/*
 * Parses app list replies, accepting several element spellings, into one list of NativeLightApp
 * entries, and ties each app to the most recent app kind. The currentKind field holds the kind
 * whose KindID, KindName, KindSort and IsKindShow were read last. Each app started afterwards
 * copies those kind values into its item bean and marks the kind as having modules. Field elements
 * fill the latest app, and several of them set both the new and the current value of a property at
 * once. The result list is created once and kept across list elements.
 */
package com.evdalix.ekinglink.lightapp.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.MoudleSectionBean;
import com.evdalix.ekinglink.lightapp.javabean.NativeLightApp;
import com.evdalix.ekinglink.util.url.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class AppListParser extends XmlListRequest<LightAppItem> {

    /**
     * Lives on the parser instance, so it outlasts the element that set it: once an AppKind has
     * been seen, every later app is tied to that kind until the next AppKind.
     */
    private MoudleSectionBean currentKind = null;

    public AppListParser(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {

            @Override
            public void onStartElement(String name) {

                if ("AppKind".equals(name)) {
                    currentKind = new MoudleSectionBean();
                } else if ("KindID".equals(name) && currentKind != null) {
                    currentKind.setId(nextTextOrEmpty(parser));
                } else if ("KindName".equals(name) && currentKind != null) {
                    currentKind.setName(nextTextOrEmpty(parser));
                } else if ("KindSort".equals(name) && currentKind != null) {
                    // The kind's sort value is stored as its tag and later copied to each app as
                    // its kind sort.
                    currentKind.setTag(nextTextOrEmpty(parser));
                } else if ("IsKindShow".equals(name) && currentKind != null) {
                    currentKind.setSelected(nextTextOrEmpty(parser));
                } else if ("AppInfoList".equals(name)
                        || "ExcellentAppList".equals(name)
                        || "getRankAppList".equals(name)
                        || "KindList".equals(name)) {
                    // The list is created only once, so apps from several list sections accumulate
                    // in one result.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // Each list section gives the current kind a new, empty module list.
                    if(currentKind != null)
                    currentKind.setMoudles(new ArrayList());
                } else if ("AppInfo".equals(name)
                        || "ExcellentAppInfo".equals(name)
                        || "getRankAppInfo".equals(name)
                        || "KindInfo".equals(name)) {
                    current = new NativeLightApp();
                    // Copies the current kind's id, name, sort and show flag into the app.
                    if(currentKind != null)
                    {
                        current.getItemBean().setKindID(currentKind.getId());
                        current.getItemBean().setKindName(currentKind.getName());
                        current.getItemBean().setKindSort(currentKind.getTag());
                        current.getItemBean().setIsKindShow(currentKind.getSelected());
                        currentKind.setHasMoudles(true);
                        // The app goes into the kind's module list only while that list is still
                        // null, which creates the list with this app as its sole entry.
                        if(currentKind.getMoudles() == null)
                        {
                            List moduleList = new ArrayList<>();
                            currentKind.setMoudles(moduleList);
                            moduleList.add(current);
                        }
                    }
                    // Every app is appended to the result list, which must already exist from a
                    // list element.
                    list.add(current);
                } else if ("Row".equals(name)) {
                    ((NativeLightApp) current).getSettings().setRow(nextTextOrEmpty(parser));
                } else if ("UserAccount".equals(name)) {
                    ((NativeLightApp) current).getSettings().setUserAccount(nextTextOrEmpty(parser));
                } else if ("AppID".equals(name)) {
                    // Field elements write to current, the latest app, so they must follow an app
                    // element.
                    current.getItemBean().setId(nextTextOrEmpty(parser));
                } else if ("AppLogo".equals(name)) {
                    current.getItemBean().setIconUrl(nextTextOrEmpty(parser));
                } else if ("AppName".equals(name)) {
                    current.getItemBean().setName(nextTextOrEmpty(parser));
                } else if ("AppKindID".equals(name)) {
                    ((NativeLightApp) current).getSettings().setKindId(nextTextOrEmpty(parser));
                } else if ("AppRating".equals(name)) {
                    ((NativeLightApp) current).getSettings().setRating(nextTextOrEmpty(parser));
                } else if ("AppSort".equals(name)) {
                    ((NativeLightApp) current).getSettings().setSort(nextTextOrEmpty(parser));
                } else if ("AppCreatTime".equals(name)) {
                    ((NativeLightApp) current).getSettings().setCreateTime(nextTextOrEmpty(parser));
                } else if ("AppTitle".equals(name)) {
                    current.getItemBean().setDes(nextTextOrEmpty(parser));
                } else if ("IsExcellent".equals(name)) {
                    ((NativeLightApp) current).getSettings().setExcellent(nextTextOrEmpty(parser));
                } else if ("NewVersion".equals(name)
                        || "VersionNo".equals(name)) {
                    // Version, start path, download URL and update type each set the new and the
                    // current value together; for example, VersionNo 2.1 sets both to 2.1.
                    String str = nextTextOrEmpty(parser);
                    current.getItemBean().setNewVersion(str);
                    current.getItemBean().setVersion(str);
                } else if ("StartPath".equals(name)) {
                    String str = nextTextOrEmpty(parser);
                    current.getItemBean().setNewStartPath(str);
                    current.getItemBean().setStartPath(str);

                } else if ("DownloadURL".equals(name)) {
                    // Download URLs are normalized by ServerConfig before both copies are set.
                    String str = ServerConfig.normalizeUrl(nextTextOrEmpty(parser));
                    current.getItemBean().setNewDownloadUrl(str);
                    current.getItemBean().setDownloadUrl(str);
                } else if ("UpdateType".equalsIgnoreCase(name)) {
                    String str = nextTextOrEmpty(parser);
                    current.getItemBean().setNewUpdateType(str);
                    current.getItemBean().setUpdateType(str);
                } else if ("IsFixed".equals(name)) {
                    // The raw IsFixed text is kept in the icon setting; only the exact text "true"
                    // gives delete type 1, so "True" or "1" gives 0.
                    String value = nextTextOrEmpty(parser);
                    ((NativeLightApp) current).getSettings().setIcon(value);
                    if ("true".equals(value)) {
                        current.getItemBean().setDeletetype(1);
                    } else {
                        current.getItemBean().setDeletetype(0);
                    }
                } else if ("AppSource".equals(name)) {
                    current.getItemBean().setAppSource(nextTextOrEmpty(parser));
                } else if ("AppType".equals(name)) {
                    current.getItemBean().setAppType(nextTextOrEmpty(parser));
                } else if ("IsSpread".equals(name)) {
                    current.getItemBean().setIsSpread(nextTextOrEmpty(parser));
                } else if ("VersionType".equals(name)) {
                    // Uses the same mapping as the detail parser: "2" gives type 1, and any other
                    // text gives type 2.
                    String str = nextTextOrEmpty(parser);
                    if ("2".equals(str)) {
                        current.getItemBean().setType(1);
                    } else {
                        current.getItemBean().setType(2);
                    }
                } else if("ExternalAppId".equals(name)){
                    current.getItemBean().setExternalAppId(nextTextOrEmpty(parser));
                } else if("IOSAppId".equals(name)){
                    current.getItemBean().setIOSAppId(nextTextOrEmpty(parser));
                } else if("AndroidId".equals(name)){
                    current.getItemBean().setAndroidId(nextTextOrEmpty(parser));
                } else if("IOSStartScheme".equals(name)){
                    current.getItemBean().setIOSStartScheme(nextTextOrEmpty(parser));
                } else if("AndroidStartScheme".equals(name)){
                    current.getItemBean().setAndroidStartScheme(nextTextOrEmpty(parser));
                } else if("IOSJumpUrl".equals(name)){
                    current.getItemBean().setIOSJumpUrl(nextTextOrEmpty(parser));
                } else if("AndroidJumpUrl".equals(name)){
                    current.getItemBean().setAndroidJumpUrl(nextTextOrEmpty(parser));
                } else if("IOSWakeupUrl".equals(name)){
                    current.getItemBean().setIOSWakeupUrl(nextTextOrEmpty(parser));
                } else if("AndroidWakeupUrl".equals(name)){
                    current.getItemBean().setAndroidWakeupUrl(nextTextOrEmpty(parser));
                }
            }

            // Element ends need no work, since apps and kinds are created when they start.
            @Override
            public void onEndElement(String name) {
            }

        };
    }
}
