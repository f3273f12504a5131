/*
 * Stores one file-carrying chat message as a row of the msgFileRecord table, using xUtils column
 * annotations. The ImMessage constructor copies the message's addressing fields into columns. When
 * the message's add-info is a FileAddInfo, or a subclass such as ImageAddInfo, it also copies the
 * file fields. toChatFileAddInfo rebuilds a FileAddInfo from the file columns alone. The
 * isDownload flag lives only in this record, and neither conversion fills it.
 */
package com.evtavia.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.message.MessageUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "msgFileRecord")
public class FileMessageRecord extends BaseSerializable {
	
	/**
	 * Marked isId, so msgId is the key xUtils uses to identify the row.
	 */
	@Column(name = "msgId", isId = true)
	private String msgId;
	@Column(name = "partnerId")
	private String partnerId;
	@Column(name = "fromId")
	private String fromId;
	@Column(name = "toId")
	private String toId;
	/**
	 * The column is declared with DEFAULT 0, so a row that gets no value here reads as false.
	 */
	@Column(name = "isGroup", property = "DEFAULT 0")
	private boolean isGroup = false;
	@Column(name = "groupId")
	private String groupId;
	@Column(name = "groupName")
	private String groupName;	
	@Column(name = "localUrl")
	private String localUrl;	
	@Column(name = "remoteUrl")
	private String remoteUrl;	
	/**
	 * Column and field both use the spelling lenght. Changing the name string points the field at
	 * a different column from the one existing tables hold.
	 */
	@Column(name = "lenght")
	private long lenght;	
	@Column(name = "fileName")
	private String fileName;
	@Column(name = "fileExt")
	private String fileExt;
	@Column(name = "isCompress")
	private boolean isCompress = false;
	/**
	 * Neither conversion sets this flag, so it stays false until setDownload is called.
	 */
	@Column(name = "isDownload")
	private boolean isDownload = false;
	@Column(name = "msgTime")
	private long msgTime;
	

	/**
	 * Leaves every field at its default: null strings, zero numbers and false flags.
	 */
	public FileMessageRecord() {
		
	}
	
	public FileMessageRecord(ImMessage imMessage) {
		setMsgId(imMessage.getMsgId());
		setPartnerId(imMessage.getPartnerId());
		setFromId(imMessage.getFromId());
		setToId(imMessage.getToId());
		setGroup(imMessage.isGroup());
		setGroupId(imMessage.getGroupId());
		// The group name is not read straight from the message; resolveGroupName derives it from
		// the group id and the add-info.
		setGroupName(MessageUtils.resolveGroupName(imMessage.getGroupId(), imMessage.getChatAddInfo()));
		setMsgTime(imMessage.getMsgTime());
		ChatAddInfo chatAddInfo = imMessage.getChatAddInfo();
		// instanceof also matches ImageAddInfo, so image messages fill the file columns too. Any
		// other add-info, or a null one, leaves the file fields null, 0 and false.
		if (chatAddInfo instanceof FileAddInfo){
			FileAddInfo fileAddInfo = (FileAddInfo) chatAddInfo;
			setLocalUrl(fileAddInfo.getLocalUrl());
			setRemoteUrl(fileAddInfo.getRemoteUrl());
			// getLength may read the local file's size when its stored length is not positive, so
			// this column can hold a size the message JSON did not carry.
			setLenght(fileAddInfo.getLength());
			setFileName(fileAddInfo.getFileName());
			setFileExt(fileAddInfo.getFileExt());
			setCompress(fileAddInfo.isCompress());
		}
		
	}
	
	/**
	 * Carries only the six file columns; ids, times and isDownload are dropped. If the stored
	 * lenght is 0 and a local path is set, the new object's getLength looks the size up again.
	 */
	public FileAddInfo toChatFileAddInfo() {
		FileAddInfo fileAddInfo = new FileAddInfo();
		fileAddInfo.setFileName(getFileName());
		fileAddInfo.setFileExt(getFileExt());
		fileAddInfo.setRemoteUrl(getRemoteUrl());
		fileAddInfo.setLocalUrl(getLocalUrl());
		fileAddInfo.setLength(getLenght());
		fileAddInfo.setCompress(isCompress());
		return fileAddInfo;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public long getLenght() {
		return lenght;
	}

	public void setLenght(long lenght) {
		this.lenght = lenght;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public boolean isCompress() {
		return isCompress;
	}

	public void setCompress(boolean isCompress) {
		this.isCompress = isCompress;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

}
