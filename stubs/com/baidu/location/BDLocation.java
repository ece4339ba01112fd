// Stand-in for the Baidu location SDK's BDLocation (device stand-in, see LocationClient): one fix
// as LocationClient hands it to its listeners.
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private int locType;
    private float direction;
    private float speed;
    private float radius;
    private String city;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** 61: a GPS fix, 161: a network fix, 62: no fix (no permission or no provider). */
    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** The locality of the fix when an address was asked for, else null. */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
