package com.android.eqra.fobeid.recognition.deep.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The discovery service's answer: the address of the speech server to use.
 */
public class ServerInfoResponse {
    @Expose
    @SerializedName("ip")
    private String ip;
    /**
     * Gson leaves ip null and port 0 when the answer lacks them.
     */
    @Expose
    @SerializedName("port")
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // Only for logging; it prints both fields as they are.
        return "ServerInfoResponse{ip='" + ip + "', port=" + port + '}';
    }
}
