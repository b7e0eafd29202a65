/*
 * Gives each recording state the integer stored on a Track. Stored values are compared through
 * getValue().
 */
package com.fenberix.woyaopao.trackutils;

/**
 * 轨迹记录状态, 值存于 Track.recordStatus: 0结束，1暂停，2开始
 */
public enum RecordStatus {
	finished(0), paused(1), recording(2);

	private final int value;

	RecordStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
