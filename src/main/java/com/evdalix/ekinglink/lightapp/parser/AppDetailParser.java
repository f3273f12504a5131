/*
 * Parses an app detail reply into ExtendedMoudleBean entries and picks the first one as appInfo.
 * As elements start, an Authority element becomes an entry holding only its text as authority, a
 * DetailInfo element starts an app entry, and field elements fill the latest entry's item bean,
 * settings or own fields. When the AppDetailList element ends, entries with an authority are taken
 * out and that authority is copied onto every remaining app entry.
 */
package com.evdalix.ekinglink.lightapp.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.lightapp.javabean.ExtendedMoudleBean;
import com.evdalix.ekinglink.util.url.ServerConfig;

import java.util.ArrayList;

public class AppDetailParser extends XmlListRequest<ExtendedMoudleBean> {

    /** The first app of the reply, carrying the reply's authority; null when there is none. */
    public ExtendedMoudleBean appInfo;


    public AppDetailParser(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {

            @Override
            public void onStartElement(String name) {
                // Starting the root replaces the list, dropping entries from any earlier root.
                if ("AppDetailList".equals(name)) {
                    list = new ArrayList<>();
                } else if ("Authority".equals(name)) {
                    current = new ExtendedMoudleBean();
                    list.add(current);
                    current.setAuthority(nextTextOrEmpty(parser));
                } else if ("DetailInfo".equals(name)) {
                    current = new ExtendedMoudleBean();
                    list.add(current);
                } else if ("AppID".equals(name)) {
                    // Field elements write to current, the latest Authority or DetailInfo entry,
                    // so they rely on one of those coming first.
                    current.getItemBean().setId(nextTextOrEmpty(parser));
                } else if ("AppKindID".equals(name)) {
                    current.getSettings().setKindId(nextTextOrEmpty(parser));
                } else if ("AppDesc".equals(name)) {
                    current.setAppDesc(nextTextOrEmpty(parser));
                } else if ("AppLogo".equals(name)) {
                    current.getItemBean().setIconUrl(nextTextOrEmpty(parser));
                } else if ("AppName".equals(name)) {
                    current.getItemBean().setName(nextTextOrEmpty(parser));
                } else if ("AppRating".equals(name)) {
                    current.getSettings().setRating(nextTextOrEmpty(parser));
                } else if ("DownloadURL".equals(name)) {
                    // Download URLs pass through ServerConfig.normalizeUrl before being stored.
                    current.getItemBean().setNewDownloadUrl(ServerConfig.normalizeUrl(nextTextOrEmpty(parser)));
                } else if ("StartPath".equals(name)) {
                    current.getItemBean().setNewStartPath(nextTextOrEmpty(parser));
                } else if ("VersionNo".equals(name)) {
                    current.getItemBean().setNewVersion(nextTextOrEmpty(parser));
                } else if ("UpdateType".equalsIgnoreCase(name)) {
                    current.getItemBean().setNewUpdateType(nextTextOrEmpty(parser));
                } else if ("VersionSize".equals(name)) {
                    current.setVersionSize(nextTextOrEmpty(parser));
                } else if ("VersionDesc".equals(name)) {
                    current.setVersionDesc(nextTextOrEmpty(parser));
                } else if ("CreateTime".equals(name)) {
                    current.getSettings().setCreateTime(nextTextOrEmpty(parser));
                } else if ("AppTitle".equals(name)) {
                    current.getItemBean().setDes(nextTextOrEmpty(parser));
                } else if ("PrintScreens".equals(name)) {
                    ((ExtendedMoudleBean) current).setPrintScreens(new ArrayList<String>());
                } else if ("image".equals(name)) {
                    ((ExtendedMoudleBean) current).getPrintScreens().add(nextTextOrEmpty(parser));
                } else if ("KindName".equals(name)) {
                    // Image elements append to the list made by the latest PrintScreens element,
                    // so that element has to come first within the entry.
                    current.setCategory(nextTextOrEmpty(parser));
                } else if ("verCreateTime".equals(name)) {
                    current.setVerCreateTime(nextTextOrEmpty(parser));
                } else if ("AppSource".equals(name)) {
                    current.getItemBean().setAppSource(nextTextOrEmpty(parser));
                } else if ("AppType".equals(name)) {
                    current.getItemBean().setAppType(nextTextOrEmpty(parser));
                } else if ("VersionType".equals(name)) {
                   // Maps the text "2" to type 1 and any other text to type 2; for example, "1"
                   // gives type 2.
                   String str = nextTextOrEmpty(parser);
                    if ("2".equals(str)) {
                        current.getItemBean().setType(1);
                    } else {
                        current.getItemBean().setType(2);
                    }
                }else if("ExternalAppId".equals(name)){
                    current.getItemBean().setExternalAppId(nextTextOrEmpty(parser));
                }else if("IOSAppId".equals(name)){
                    current.getItemBean().setIOSAppId(nextTextOrEmpty(parser));
                }else if("AndroidId".equals(name)){
                    current.getItemBean().setAndroidId(nextTextOrEmpty(parser));
                }else if("IOSStartScheme".equals(name)){
                    current.getItemBean().setIOSStartScheme(nextTextOrEmpty(parser));
                }else if("AndroidStartScheme".equals(name)){
                    current.getItemBean().setAndroidStartScheme(nextTextOrEmpty(parser));
                }else if("IOSJumpUrl".equals(name)){
                    current.getItemBean().setIOSJumpUrl(nextTextOrEmpty(parser));
                }else if("AndroidJumpUrl".equals(name)){
                    current.getItemBean().setAndroidJumpUrl(nextTextOrEmpty(parser));
                }else if("IOSWakeupUrl".equals(name)){
                    current.getItemBean().setIOSWakeupUrl(nextTextOrEmpty(parser));
                }else if("AndroidWakeupUrl".equals(name)){
                    current.getItemBean().setAndroidWakeupUrl(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {
                // Runs once the whole detail list has been read, when every Authority entry is
                // already in the list.
                if ("AppDetailList".equals(name)) {
                    // The authority-only entry is merged into the app entries.
                    String authority = null;
                    // Walks backward so each removal leaves the unvisited lower indices in place;
                    // with authorities at indices 3 and 0, index 3 is removed first, then index 0,
                    // whose value is the one kept.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).getAuthority() != null) {
                            authority = list.remove(i).getAuthority();
                        }
                    }
                    // Every remaining entry gets the authority, or null when no entry had one.
                    for (ExtendedMoudleBean bean : list) {
                        bean.setAuthority(authority);
                    }
                    appInfo = list.isEmpty() ? null : list.get(0);
                }
            }

        };
    }


}
