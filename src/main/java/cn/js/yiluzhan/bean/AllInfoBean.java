/*
 * Groups the cookie, device and location beans into one object so Gson can serialize them as a
 * single nested JSON reply.
 */
package cn.js.yiluzhan.bean;

public class AllInfoBean {
    /**
     * With Gson's default naming these field names become the JSON keys, so renaming them changes
     * the reply pages receive.
     */
    CookieBean cookieBean;
    ImeiWithMacBean imeiWithMac;
    LocationDataBean locationData;

    public ImeiWithMacBean getImeiWithMac() {
        return imeiWithMac;
    }

    public void setImeiWithMac(ImeiWithMacBean imeiWithMac) {
        this.imeiWithMac = imeiWithMac;
    }

    public LocationDataBean getLocationData() {
        return locationData;
    }

    public void setLocationData(LocationDataBean locationData) {
        this.locationData = locationData;
    }

    public CookieBean getCookieBean() {
        return cookieBean;
    }

    public void setCookieBean(CookieBean cookieBean) {
        this.cookieBean = cookieBean;
    }

}
