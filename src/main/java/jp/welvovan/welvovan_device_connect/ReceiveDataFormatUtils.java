/*
 * Keeps one static map, puts the success code and message into it on each call, and returns that
 * same map.
 */
package jp.welvovan.welvovan_device_connect;

import java.util.HashMap;

public class ReceiveDataFormatUtils {
    /**
     * BLEから値を取得したときのレスポンス
     */

    public static  HashMap resulthMap = new HashMap();

    public static HashMap RECEIVE_DATA_SUCCESS(){

        resulthMap.put("code","1001");
        resulthMap.put("message","Success Receive Data!!");

        return  resulthMap;
    }
}
