/*
 * Holds one sub-server record that Gson maps from JSON, and declares a Retrofit call that fetches
 * such a record by email domain. Each field is public and also has a getter and a setter.
 * @SerializedName fixes the JSON key, so renaming a Java field does not change how it maps. A key
 * missing from the JSON leaves the field at its Java default: null for strings, 0 for numbers.
 */
package com.meltavex.meltavex2.ui.util;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class SubServer {

    @SerializedName("baseUrl")
    public String baseUrl;

    @SerializedName("emailDomain")
    public String emailDomain;

    @SerializedName("label")
    public String label;

    @SerializedName("serverBaseUrl")
    public String serverBaseUrl;

    @SerializedName("webBaseUrl")
    public String webBaseUrl;

    /**
     * The int limits read as 0 when the server omits them, so a zero can mean either no value was
     * sent or a real zero.
     */
    @SerializedName("maxUsers")
    public int maxUsers;

    @SerializedName("maxCardsPerUser")
    public int maxCardsPerUser;

    @SerializedName("megabytesPerUser")
    public int megabytesPerUser;

    /**
     * Both timestamps are kept as plain long numbers, not date objects, and no conversion happens
     * here.
     */
    @SerializedName("createDate")
    public long createDate;

    @SerializedName("lastUpdate")
    public long lastUpdate;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    public void setEmailDomain(String emailDomain) {
        this.emailDomain = emailDomain;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    public String getWebBaseUrl() {
        return webBaseUrl;
    }

    public void setWebBaseUrl(String webBaseUrl) {
        this.webBaseUrl = webBaseUrl;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public int getMaxCardsPerUser() {
        return maxCardsPerUser;
    }

    public void setMaxCardsPerUser(int maxCardsPerUser) {
        this.maxCardsPerUser = maxCardsPerUser;
    }

    public int getMegabytesPerUser() {
        return megabytesPerUser;
    }

    public void setMegabytesPerUser(int megabytesPerUser) {
        this.megabytesPerUser = megabytesPerUser;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Retrofit generates the implementation, resolving the path against the base URL of the
     * Retrofit instance and URL-encoding the domain into the path segment; the returned Call does
     * nothing until execute or enqueue is called, and each Call can run only once.
     */
    public interface Api {
        @GET("SubServer/{emaildomain}")
        Call<SubServer> getSubServerApi(@Path("emaildomain") String emaildomain);
    }
}
