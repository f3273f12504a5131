package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.NameCount;

import java.util.ArrayList;
import java.util.List;

/**
 * Member count of each department, asked by department path (OrderID) through
 * GetUserSumByOrderList. Reply: UserSumList{UserSumInfo{OrderID, UserSum}*}; name = OrderID,
 * count = UserSum.
 */
public class OrganRequest extends XmlListRequest<NameCount> {

    public OrganRequest(Context context, List<String> orders) {
        super(UserRequestFactory.getUserSumByOrders(context, orders), context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("UserSumList".equals(name)) {
                    list = new ArrayList<>();
                } else if ("UserSumInfo".equals(name)) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    current = new NameCount();
                    list.add(current);
                } else if ("OrderID".equals(name)) {
                    current.setName(nextTextOrEmpty(parser));
                } else if ("UserSum".equals(name)) {
                    current.setCount(nextIntOr(parser, 0));
                }
            }

            @Override
            public void onEndElement(String name) {
            }
        };
    }
}
