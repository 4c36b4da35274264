/*
 * Tells whether the device has a usable network by asking ConnectivityManager. Any active network
 * counts. Failing that, a network whose type name is "WIFI" counts only if it is connected.
 */
package com.cn.melnorix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorbeno.logger.Logger;

public class NetworkUtil {
    static Logger logger = Logger.getLogger(NetworkUtil.class);

    /**
     *  判断是否有可用网络，或已连接的WIFI
     * */
    public static boolean isActive(Context context) {
        // Any exception, including one from a null context, is logged and the result is false.
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // A non-null active network returns true even if it is not reported as connected.
                if(info != null){
                    return true;
                }
                NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
                logger.error("NetworkInfo: {}", networkInfos+"");
                if(networkInfos != null){
                    for(int i=0;i<networkInfos.length;i++){
                        logger.error("network: {}", networkInfos[i].getTypeName());
                        // The type name is compared exactly with "WIFI". The first connected match
                        // returns true, and if none matches the method goes on to return false.
                        if(networkInfos[i].getTypeName().equals("WIFI") && networkInfos[i].isConnected()){
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            logger.error(e);
        }
        return false;
    }

}
