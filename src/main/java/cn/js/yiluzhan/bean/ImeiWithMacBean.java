/*
 * Mutable holder for an imei and a mac string, set only through its two setters.
 */
package cn.js.yiluzhan.bean;

public class ImeiWithMacBean {
    String imei;
    String mac;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
