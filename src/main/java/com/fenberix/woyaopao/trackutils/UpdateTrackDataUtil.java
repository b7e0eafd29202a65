/*
 * Static helpers that each turn one live running statistic into display text. Totals and averages
 * come from the current Track held by TrackManager, and instantaneous values come from the last
 * point in TrackPointDb's current list. When there is no track or no points, the value stays 0 and
 * is still formatted. The average speed and average pace methods also write the figure they
 * compute back onto the current Track.
 */
package com.fenberix.woyaopao.trackutils;

import com.fenberix.woyaopao.database.TrackPointDb;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.greendao.TrackPoint;
import com.fenberix.woyaopao.manager.TrackManager;

import java.util.List;

public class UpdateTrackDataUtil {
    /**
     * Unit labels passed to StringUtils; strKm is also given to the altitude formatter as its
     * second unit.
     */
    public static String strKm = "公里";
    private static String strM = "米";
    private static String strcal = "卡";
    private static String strKcal = "千卡";
    private static String strKKcal = "大卡";
    private static String unitKMSpeed = "公里/小时";

    /**
     * 跑步总公里数
     *
     * @return 公里数（小数点后2位）
     */
    public static String updateTotalDistance() {
        int dis = 0;
        //获取当前Track
        Track curTrack = TrackManager.getInstance().getCurTrack();
        if (curTrack != null) {
            double movingDistance = curTrack.getMovingDistance();
            // The cast drops the fraction before formatting, so 1234.9 is formatted as 1234.
            dis = (int) movingDistance;
        }
        String strDis = StringUtils.getFormatDistance(dis, 2,strKm);

        return strDis;
    }

    /**
     * 海拔高度
     *
     * @return 高度（米）
     */
    public static String updateAltitude() {
        double altitude = 0.0f;
        List<TrackPoint> TrackPoints = TrackPointDb.getInstance().getCurTrackPoints();
        if (TrackPoints != null && TrackPoints.size() > 0) {
            // The last list entry is treated as the latest point; a null or empty list leaves 0.
            altitude= TrackPoints.get(TrackPoints.size() - 1).getAltitude();
        }
        String straltitude = StringUtils.getFormatAltitude(altitude, 2,strM,strKm);
        return straltitude;
    }

    /**
     * 卡路里
     *
     * @return 消耗的卡路里
     */
    public static String updateColarie() {
        double colarie = 0.0f;
        //获取当前Track
        Track curTrack = TrackManager.getInstance().getCurTrack();
        if (curTrack != null) {
            colarie = curTrack.getColarie();
        }
        String Strcolarie = StringUtils.getFormatColarie(colarie, 1,strcal,strKcal,strKKcal);
        return Strcolarie;
    }

    /**
     * 速度
     *
     * @return 当前速度，实时
     */
    public static String updateNowSpeed() {
        double NowSpeed = 0.0f;
        List<TrackPoint> TrackPoints = TrackPointDb.getInstance().getCurTrackPoints();
        if (TrackPoints != null && TrackPoints.size() > 0) {
                // Same latest-point rule as altitude, so the speed is only as fresh as the last
                // stored point.
                NowSpeed = TrackPoints.get(TrackPoints.size() - 1).getSpeed();
        }
        String strNowSpeed = StringUtils.getFormatNowSpeed(NowSpeed, 1, unitKMSpeed);
        return strNowSpeed;
    }

    /**
     * 平均速度
     *
     * @return 平均速度
     */
    public static String updateAverSpeed() {
        double AverSpeed = 0.0f;
        Track curTrack = TrackManager.getInstance().getCurTrack();
        if (curTrack != null) {
            // The null test comes first so the zero comparison never unboxes a null, and together
            // they keep the division from running on a missing or zero time.
            if ((curTrack.getSimulateTime() != null) && (curTrack.getSimulateTime() != 0)) {
                //计算平均速度，保存到当前Track
                AverSpeed = curTrack.getMovingDistance() / curTrack.getSimulateTime();
                // Each call overwrites the stored average, so displaying the value also updates
                // the track.
                curTrack.setAverspeed(AverSpeed);
            }
        }

        String strAverSpeed = StringUtils.getFormatAverSpeed(AverSpeed, 2, "");
        return strAverSpeed;
    }

    /**
     * 平均配速
     *
     * @return 平均配速---速度的倒数
     */
    public static String updateAverPace() {
        double AverPace = 0.0f;
        Track curTrack = TrackManager.getInstance().getCurTrack();
        if (curTrack != null) {
            // Only distance is tested for zero; a time of 0 simply yields a pace of 0.
            if ((curTrack.getMovingDistance() != 0) && (curTrack.getSimulateTime() != null)) {
                //计算平均配速，保存到当前Track
                AverPace = curTrack.getSimulateTime() / curTrack.getMovingDistance();
                curTrack.setAverpace(AverPace);
            }
        }
        String strAverPace = StringUtils.getFormatAverPace(AverPace, "ms");
        return strAverPace;
    }

    /*
    实时配速
     */
    public static String updateNowPace() {
        double NowPace = 0.0f;
        List<TrackPoint> TrackPoints = TrackPointDb.getInstance().getCurTrackPoints();
        if (TrackPoints != null && TrackPoints.size() > 0) {
            NowPace = TrackPoints.get(TrackPoints.size() - 1).getNowpace();
        }
        // Uses the same formatter and "ms" argument as the average pace, so both paces display the
        // same way.
        String strNowPace = StringUtils.getFormatAverPace(NowPace, "ms");
        return strNowPace;
    }
}
