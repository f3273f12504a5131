/*
 * Text message body that writes its text, at flag and at-member list to JSON, plus four delivery
 * flags: save, hint, sync and offline push. It is built either from a JSON string through the
 * parent constructors, or from an ECCmdMessageBody whose four flags are copied after the parent
 * has taken the raw body. Every capability override returns false, so these messages count as
 * neither copyable, forwardable, collectable, image, file nor previewable.
 */
package com.im.javabean.addinfo;

import com.yuntongxun.ecsdk.im.ECCmdMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtTextInfo extends TextMessageBody {

	public AtTextInfo(String json) {
		super(json);
	}

	public AtTextInfo(String json, boolean isParse) {
		super(json, isParse);
	}
	
	public AtTextInfo(ECCmdMessageBody raw) {
		super(raw);
		setSave(raw.isSave());
		setHint(raw.isHint());
		setSyncMsg(raw.isSyncMsg());
		setOfflinePush(raw.isOfflinePush());
	}
	
	@Override
	public boolean isCopyable() {
		return false;
	}

	@Override
	public boolean isForwardable() {
		return false;
	}

	@Override
	public boolean isCollectable() {
		return false;
	}

	@Override
	public boolean isImage() {
		return false;
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isPreviewable() {
		return false;
	}
	
	/**
	 * Field defaults are save and syncMsg true, hint and offlinePush false.
	 */
	private boolean save = true;
	public boolean isSave() {
		return save;
	}
	public void setSave(boolean save) {
		this.save = save;
	}
	private boolean hint = false;
	public boolean isHint() {
		return hint;
	}
	public void setHint(boolean hint) {
		this.hint = hint;
	}
	private boolean syncMsg = true;
	public boolean isSyncMsg() {
		return syncMsg;
	}
	public void setSyncMsg(boolean syncMsg) {
		this.syncMsg = syncMsg;
	}
	private boolean offlinePush = false;
	public boolean isOfflinePush() {
		return offlinePush;
	}
	public void setOfflinePush(boolean offlinePush) {
		this.offlinePush = offlinePush;
	}
	
	/**
	 * optBoolean gives false for an absent key, so JSON without isSave or isSyncMsg sets them
	 * false, unlike their field defaults. A missing or empty AtMembers list becomes an empty
	 * array, not null. A JSONException is printed and stops parsing, so later fields keep their
	 * earlier values.
	 */
	@Override
	protected void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			text = j.optString("TextContent");
			isAt = j.optBoolean("IsAt");
			JSONArray arr = j.optJSONArray("AtMembers");
			if (arr != null && arr.length() > 0) {
				atMembers = new String[arr.length()];
				for (int i = 0, len = arr.length(); i < len; i++) {
					atMembers[i] = arr.getString(i);
				}
			} else {
				atMembers = new String[0];
			}
			setSave(j.optBoolean("isSave"));
			setHint(j.optBoolean("isHint"));
			setSyncMsg(j.optBoolean("isSyncMsg"));
			setOfflinePush(j.optBoolean("isOfflinePush"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * AtMembers is written only when atMembers is non-null, and an empty array is written as [].
	 * The keys match the ones parseJson reads, so the output parses back.
	 */
	@Override
	public String toJson() {
		JSONObject j=new JSONObject();
		try {
			j.put("TextContent", getText());
			j.put("IsAt", isAt());
			JSONArray arr = new JSONArray();
			if (atMembers != null) {
				for (String s : atMembers) {
					arr.put(s);
				}
				j.put("AtMembers", arr);
			}
			j.put("isSave", isSave());
			j.put("isHint", isHint());
			j.put("isSyncMsg", isSyncMsg());
			j.put("isOfflinePush", isOfflinePush());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}
	
	/**
	 * Equality adds the four flags on top of the parent's equals, and the exact-class check keeps
	 * a parent instance from ever equalling this one.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		AtTextInfo that = (AtTextInfo) o;
		if (save != that.save) return false;
		if (hint != that.hint) return false;
		if (syncMsg != that.syncMsg) return false;
		return offlinePush == that.offlinePush;
	}
	
	@Override
	public int hashCode() {
		// Each flag adds 1 or 0 after a multiply by 31. With the default flags and a parent hash
		// of 0, the steps give 1, 31, 962 and finally 29822.
		int result = super.hashCode();
		result = 31 * result + (save ? 1 : 0);
		result = 31 * result + (hint ? 1 : 0);
		result = 31 * result + (syncMsg ? 1 : 0);
		result = 31 * result + (offlinePush ? 1 : 0);
		return result;
	}
	
}
