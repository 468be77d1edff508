package com.meltavex.meltavex2.cloud;

import android.content.Context;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;

/**
 * Addresses of the media the REST server streams.
 */
public class BYMediaCloudService {

    /**
     * The streaming address of a video, {REST base}/Media/Video?mediaId=<id>; callers append
     * further parameters with "&". The REST base is chosen as BYRESTConnector does.
     */
    public static String getVideoUrl(Long mediaId, Context context) {
        String baseUrl = BuildConfig.SERVER_HOST + "/REST";
        if (BuildConfig.ENABLE_SERVER_CONFIG || BuildConfig.ENABLE_SUBSERVER_SSO_LOGIN) {
            baseUrl = context.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                    .getString(BYRESTConnector.SERVER_URL, baseUrl);
        }
        return baseUrl + "/Media/Video?mediaId=" + mediaId;
    }
}
