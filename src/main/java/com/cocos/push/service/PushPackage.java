package com.cocos.push.service;

import java.io.Serializable;

/**
 * One package to or from the push server: the command id (msgId), its JSON body (dataInfo) and
 * the seq that pairs a reply with its request. Serializable so it rides in an Intent's Bundle.
 */
public class PushPackage implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int msgId;
	private final String dataInfo;
	private int seq;

	public PushPackage(int msgId, String dataInfo) {
		this.msgId = msgId;
		this.dataInfo = dataInfo;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getDataInfo() {
		return dataInfo;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
