package cn.js.yiluzhan.bean;

public class ImeiWithMacBean {
    String imei;
    String mac;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
