package com.evdalix.ekinglink.httpparse;

/**
 * IP 归属信息(IP 查询接口 data 字段, Gson 按字段名映射)
 */
public class IPInfoBean {

    private String ip;
    private String country;
    private String area;
    private String region;
    private String city;
    private String county;
    private String isp;
    private String country_id;
    private String area_id;
    private String region_id;
    private String city_id;
    private String county_id;
    private String isp_id;

    public String getIp() {
        return ip;
    }

    public String getCountry() {
        return country;
    }

    public String getArea() {
        return area;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getIsp() {
        return isp;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCounty_id() {
        return county_id;
    }

    public String getIsp_id() {
        return isp_id;
    }
}
