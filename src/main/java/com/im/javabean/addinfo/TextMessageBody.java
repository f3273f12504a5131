/*
 * Holds a chat text message: its text, whether it mentions members, and the list of mentioned
 * members. It can be built from a Yuntongxun SDK text body, from plain text, or from JSON, and it
 * converts back to JSON with toJson. parseJson and toJson share the keys "TextContent", "IsAt" and
 * "AtMembers". equals and hashCode compare the same three values, so equal bodies hash alike.
 * Every action flag (copy, delete, forward, collect, revoke, email) returns true.
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageBody extends ChatAddInfo {
    protected String text;
    protected boolean isAt;
    protected String[] atMembers;

    /**
     * The defaults are assigned first and then replaced by the values from the SDK body. atMembers
     * therefore ends up as whatever the SDK returns, not necessarily the empty array.
     */
    public TextMessageBody(ECTextMessageBody ecTextMessageBody) {
        this.atMembers = new String[0];
        this.isAt = false;
        this.text = ecTextMessageBody.getMessage();
        this.isAt = ecTextMessageBody.isAt();
        this.atMembers = ecTextMessageBody.getAtMembers();
    }

    public TextMessageBody(String text) {
        this.atMembers = new String[0];
        this.isAt = false;
        this.text = text;
    }

    /**
     * When isJson is true the text is parsed as JSON by parseJson; otherwise it is stored as-is.
     * Null or empty text leaves text null, isAt false and atMembers empty.
     */
    public TextMessageBody(String text, boolean isJson) {
        this.atMembers = new String[0];
        this.isAt = false;
        if(!TextUtils.isEmpty(text)) {
            if(isJson) {
                this.parseJson(text);
            } else {
                this.text = text;
            }
        }

    }

    @Override
    public boolean isCopyable() {
        return true;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    @Override
    public boolean isCollectable() {
        return true;
    }

    @Override
    public boolean isRevokable() {
        return true;
    }

    @Override
    public boolean isEmailable() {
        return true;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * There is no setter for isAt; only the constructors and parseJson assign it.
     */
    public boolean isAt() {
        return this.isAt;
    }

    public String[] getAtMembers() {
        return this.atMembers;
    }

    public void setAtMembers(String[] atMembers) {
        this.atMembers = atMembers;
    }

    /**
     * Two bodies are equal only if they are of exactly the same class and have the same isAt flag.
     * Their texts must also be equal, with two nulls counting as equal, and their member arrays
     * must match element by element through Arrays.equals, which also treats two null arrays as
     * equal.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            TextMessageBody that = (TextMessageBody)o;
            if(this.isAt != that.isAt) {
                return false;
            } else {
                if(this.text != null) {
                    if(!this.text.equals(that.text)) {
                        return false;
                    }
                } else if(that.text != null) {
                    return false;
                }

                return Arrays.equals(this.atMembers, that.atMembers);
            }
        } else {
            return false;
        }
    }

    /**
     * Combines the same three values equals compares, using the usual multiply-by-31 scheme. For
     * example, null text, isAt true and an empty array give 31 * (31 * 0 + 1) + 1 = 962, because
     * Arrays.hashCode of an empty array is 1.
     */
    public int hashCode() {
        int result = this.text != null?this.text.hashCode():0;
        result = 31 * result + (this.isAt?1:0);
        result = 31 * result + Arrays.hashCode(this.atMembers);
        return result;
    }

    /**
     * A missing "TextContent" gives "" and a missing "IsAt" gives false. Malformed JSON is caught
     * without changing any field.
     */
    protected void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.text = jsonObject.optString("TextContent");
            this.isAt = jsonObject.optBoolean("IsAt");
            JSONArray arrays = jsonObject.optJSONArray("AtMembers");
            // A missing or empty "AtMembers" array gives a fresh zero-length array, so after a
            // successful parse atMembers is never null.
            if(arrays != null && arrays.length() > 0) {
                this.atMembers = new String[arrays.length()];

                for(int i = 0; i < arrays.length(); ++i) {
                    this.atMembers[i] = arrays.getString(i);
                }
            } else {
                this.atMembers = new String[0];
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("TextContent", this.getText());
            jsonObject.put("IsAt", this.isAt());
            JSONArray array = new JSONArray();
            // When atMembers is null the "AtMembers" key is left out. parseJson then reads that
            // back as an empty array, so null and empty become the same after a round trip.
            if(this.atMembers != null) {
                String[] members = this.atMembers;
                int count = members.length;

                for(int index = 0; index < count; ++index) {
                    String member = members[index];
                    array.put(member);
                }

                jsonObject.put("AtMembers", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
