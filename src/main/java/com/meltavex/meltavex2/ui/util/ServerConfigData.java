package com.meltavex.meltavex2.ui.util;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Gson model of one school of the school list (name and server URL), fetched through Api. The
 * school name is what the school picker shows.
 */
public class ServerConfigData {

    @SerializedName("schoolName")
    public String schoolName;

    @SerializedName("url")
    public String url;

    public ServerConfigData(String schoolName, String url) {
        this.schoolName = schoolName;
        this.url = url;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return schoolName;
    }

    /**
     * Retrofit service definition, resolved against the base URL of the Retrofit instance that
     * creates it.
     */
    public interface Api {
        @GET("schools")
        Call<List<ServerConfigData>> getServerConfig();
    }
}
