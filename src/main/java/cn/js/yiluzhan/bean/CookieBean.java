/*
 * Holds one cookie string so that Gson serializes it as a JSON object.
 */
package cn.js.yiluzhan.bean;

public class CookieBean {
    String cookie;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
