/*
 * Plain coordinate holder with an id and a group id, where -1 means not yet assigned.
 */
package vvv.locationtracker.model;

public class Point2 {
    public int id;
    public int groupId;
    public double latitude;
    public double longitude;

    public Point2() {
        this.id = -1;
        this.groupId = -1;
        this.latitude = 0;
        this.longitude = 0;
    }
}
