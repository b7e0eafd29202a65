/*
 * Event with one public String payload; the constructor stores it as given.
 */
package com.fenberix.woyaopao.events;

/**
 * 语音播报文本
 */
public class EventSpeekTTS {
    public String str;
    public EventSpeekTTS(String str) {
        this.str = str;
    }
}
