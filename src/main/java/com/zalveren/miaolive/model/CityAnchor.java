/*
 * Holds one anchor entry from a city search or a random pick, and SearchCityData carries a page of
 * these. Fields have getters only, so their values come from outside this class, such as a
 * deserializer.
 */
package com.zalveren.miaolive.model;

/**
 * An anchor found by city or picked at random. distance is in km and null when the
 * server gives none.
 */
public class CityAnchor {

    private int useridx;
    private String nickname;
    private String photo;
    private int sex;
    private int starlevel;
    private int roomid;
    private int serverid;
    private String flv;
    private int allnum;
    private int islock;
    private String position;
    /**
     * Boxed Double rather than double, so a missing distance stays null instead of reading as 0
     * km; callers must null-check before unboxing.
     */
    private Double distance;

    public int getUseridx() {
        return useridx;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public int getSex() {
        return sex;
    }

    public int getStarlevel() {
        return starlevel;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getServerid() {
        return serverid;
    }

    public String getFlv() {
        return flv;
    }

    public int getAllnum() {
        return allnum;
    }

    public int getIslock() {
        return islock;
    }

    public String getPosition() {
        return position;
    }

    public Double getDistance() {
        return distance;
    }
}
