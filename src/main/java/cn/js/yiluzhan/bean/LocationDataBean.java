/*
 * Plain holder for a latitude and a longitude, with no accessors.
 */
package cn.js.yiluzhan.bean;

public class LocationDataBean {
    double lat;
    double lng;
}
