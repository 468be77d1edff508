package com.meltavex.meltavex2.authorization;

import android.content.Context;

import com.meltavex.meltavex2.cloud.BYRESTConnector;

import org.apache.http.HttpException;

/**
 * Asks the server, before a login, sync or shop request, whether it takes requests or is in
 * maintenance.
 */
public class PreCallServiceCheck {

    /** The status the server answers with while in maintenance (Service Unavailable). */
    private static final String MAINTENANCE_STATUS = "503";

    private final BYRESTConnector restConnector;

    private PreCallServiceCheck(BYRESTConnector restConnector) {
        this.restConnector = restConnector;
    }

    public static PreCallServiceCheck getInstance(BYRESTConnector restConnector) {
        return new PreCallServiceCheck(restConnector);
    }

    /**
     * GET /Ping. False when the server answers 503 (maintenance); any other failure, e.g. an
     * unreachable server, is thrown.
     */
    public boolean serverRequestGranted(Context context) throws Exception {
        try {
            restConnector.requestResource("/Ping", null, null, false);
        } catch (HttpException e) {
            if (MAINTENANCE_STATUS.equals(e.getMessage())) {
                return false;
            }
            throw e;
        }
        return true;
    }
}
