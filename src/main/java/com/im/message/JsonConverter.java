/*
 * Converts lists of Transferable items to and from nested JSON: root, then InfoList, then an Info
 * array. The keys in each element show its type: docId and docTitle for a KeyValueItem; Account,
 * Name, ChatTime, ContentStr and Type for a ProfileItem. fromJson reads the same layout and keys
 * that toJson writes.
 */
package com.im.message;

import com.im.javabean.message.KeyValueItem;
import com.im.javabean.message.ProfileItem;
import com.im.javabean.message.Transferable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConverter {

    private static JsonConverter instance;

    public static JsonConverter getInstance(){
        if(instance == null){
            instance = new JsonConverter();
        }
        return instance;
    }

    /**
     * Null or empty input gives an empty object with no root wrapper. Items of any other
     * Transferable type become empty objects, so array positions are kept. If a put throws, the
     * exception is printed and the result returned may lack root.
     */
    public JSONObject toJson(List<Transferable> list){
        JSONObject result = new JSONObject();
        if(list == null || list.isEmpty()){
            return result;
        }
        try {
            JSONArray info = new JSONArray();
            for (Transferable item:list) {
                JSONObject child = new JSONObject();
                if(item instanceof KeyValueItem){
                    child.put("docId", ((KeyValueItem) item).getKey());
                    child.put("docTitle", ((KeyValueItem) item).getValue());
                }else if(item instanceof ProfileItem){
                    child.put("Account", ((ProfileItem) item).getId());
                    child.put("Name", ((ProfileItem) item).getName());
                    // The avatar is stored under ChatTime, the department under ContentStr and the
                    // title under Type; fromJson reads them back from the same keys.
                    child.put("ChatTime", ((ProfileItem) item).getAvatar());
                    child.put("ContentStr", ((ProfileItem) item).getDepartment());
                    child.put("Type", ((ProfileItem) item).getTitle());
                }
                info.put(child);
            }
            JSONObject infoList = new JSONObject();
            infoList.put("Info", info);

            JSONObject root = new JSONObject();
            root.put("InfoList", infoList);

            result.put("root", root);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null, malformed or wrongly nested string gives an empty list. Each array element is parsed
     * on its own, so a bad element is skipped and the rest are kept.
     */
    public List<Transferable> fromJson(String json){
        List<Transferable> result = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray info = root.getJSONObject("root").getJSONObject("InfoList").getJSONArray("Info");

            for (int i = 0; i < info.length(); i++) {
                try {
                    JSONObject child = info.getJSONObject(i);
                    // docId is checked before Account, and an element with neither key is dropped.
                    // docId, Account and Name are required; the other fields fall back to null.
                    if(child.has("docId")){
                        KeyValueItem kv = new KeyValueItem();
                        kv.setKey(child.getString("docId"));
                        kv.setValue(child.optString("docTitle", null));
                        result.add(kv);
                    }else if(child.has("Account")){
                        ProfileItem profileItem = new ProfileItem();
                        profileItem.setId(child.getString("Account"));
                        profileItem.setName(child.getString("Name"));
                        profileItem.setAvatar(child.optString("ChatTime", null));
                        profileItem.setDepartment(child.optString("ContentStr", null));
                        profileItem.setTitle(child.optString("Type", null));
                        result.add(profileItem);
                    }
                } catch (Exception jsonError) {
                    jsonError.printStackTrace();
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return result;
    }
}
