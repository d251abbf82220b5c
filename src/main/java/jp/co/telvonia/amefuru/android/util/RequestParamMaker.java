/*
 * Builds a fresh mutable parameter map on each call: paramWithArea(4410) gives {area=4410}, and
 * paramDefault gives an empty map for all areas.
 */
package jp.co.telvonia.amefuru.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 予報APIへ送るパラメータの作成
 */
public class RequestParamMaker {
    /** 地域コードのパラメータ名 */
    private static final String PARAM_AREA = "area";

    /** 地域を指定する */
    public static Map<String, String> paramWithArea(int areacode) {
        Map<String, String> params = new HashMap<String, String>();
        // The area code is sent as its decimal text.
        params.put(PARAM_AREA, String.valueOf(areacode));
        return params;
    }

    /** 地域を指定しない（全地域） */
    public static Map<String, String> paramDefault() {
        return new HashMap<String, String>();
    }
}
