package jp.co.telvonia.amefuru.android;

import java.util.List;

/**
 * 降雨情報Beanクラス.
 */
public class WeatherListInfo {

    // 地点リスト
    private List<Point> points;

    // 補足情報
    private ExtraInfo extraInfo;
    
    
    /**
     * @param points 地点リスト
     * @param extraInfo 補足情報
     */
    public WeatherListInfo(List<Point> points, ExtraInfo extraInfo) {
        super();
        // Keeps the given references as they are; the getters return the same objects, so changes
        // made through them are seen by every holder.
        this.points = points;
        this.extraInfo = extraInfo;
    }


    /**
     * @return extraInfo
     */
    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    
    /**
     * @return points
     */
    public List<Point> getPoints() {
        return points;
    }

}
