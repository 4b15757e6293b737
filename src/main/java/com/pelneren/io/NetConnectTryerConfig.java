/*
 * Holds the test URL and the channel, IMSI and IMEI sent with it.
 */
package com.pelneren.io;

public class NetConnectTryerConfig {
    public String mUrl = null;
    public String mChannelID = null;
    public String mImsi = null;
    public String mImei = null;
}
