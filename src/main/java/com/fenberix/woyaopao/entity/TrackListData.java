/*
 * Groups tracks with section start indices and their letters. The two section lists are parallel
 * by position, but nothing here keeps them the same length, so callers must add to both together.
 */
package com.fenberix.woyaopao.entity;

import com.fenberix.woyaopao.greendao.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹的列表数据结构, 附带分段索引数据
 */
public class TrackListData {
    /** 轨迹列表 */
    public List<Track> tracks;
    /** 段落头指针 */
    public List<Integer> sectionIndices;
    /** 对应段落头指针指向的字母 */
    public List<String> headLetters;

    /**
     * Use this instead of the constructor, which leaves all three lists null.
     */
    public static TrackListData createEmptyTrackListData() {
        TrackListData trackListData = new TrackListData();
        trackListData.tracks = new ArrayList<Track>();
        trackListData.sectionIndices = new ArrayList<Integer>();
        trackListData.headLetters = new ArrayList<String>();
        return trackListData;
    }
}
