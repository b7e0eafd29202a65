/*
 * Bundles one Track with its list of TrackPointSmall points. The setters store the given
 * references without copying, so changes made through the getters reach the same objects.
 */
package com.fenberix.woyaopao.entity;

import com.fenberix.woyaopao.greendao.Track;

import java.util.List;

public class TrackBean {

    private Track track;
    private List<TrackPointSmall> trackPointList;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public List<TrackPointSmall> getTrackPointList() {
        return trackPointList;
    }

    public void setTrackPointList(List<TrackPointSmall> trackPointList) {
        this.trackPointList = trackPointList;
    }
}
