package com.privotix.unityplugin;

import java.util.ArrayList;

/**
 * One hop of a trace: its TTL, the address that answered and the round-trip times in ms.
 */
public class TracerouteContainer {
    private int ttl;
    private String ip;
    private ArrayList<String> times;

    public TracerouteContainer(int ttl, String ip, ArrayList<String> times) {
        this.ttl = ttl;
        this.ip = ip;
        this.times = times;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The hop line Unity receives, e.g. "1 127.0.0.1 0.035ms 0.036ms"; a hop with no answer shows
     * "*".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ttl).append(" ").append(ip.isEmpty() ? "*" : ip);
        for (String time : times) {
            sb.append(" ").append(time).append("ms");
        }
        return sb.toString();
    }
}
