/*
 * One recorded position sample for a track, with time, coordinates and accuracy values, plus a
 * packed flags int. The state, mode and level helpers read and write separate bytes of flags, so
 * each can change without touching the others.
 */
package vvv.locationtracker.model;

public class TrackRecord {
    public int id;
    public int trackId;
    public long time;
    // Low byte holds the state, second byte the mode, third byte the level.
    public int flags;
    public long providerTime;
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public float bearing;
    public float accuracy;
    public float verticalAccuracy;
    public float bearingAccuracy;
    public float speedAccuracy;

    public TrackRecord() {
        id = -1;
        trackId = -1;
        time = 0;
        flags = 0;
        providerTime = 0;
        latitude = 0;
        longitude = 0;
        altitude = 0;
        speed = 0;
        bearing = 0;
        accuracy = 0;
        verticalAccuracy = 0;
        bearingAccuracy = 0;
        speedAccuracy = 0;
    }

    public boolean isStateOne() {
        // Masking to the low byte, flags 0x00030201 gives state 1, so isStateOne is true.
        return (flags & 0xFF) == 0x01;
    }

    public boolean isStateTwo() {
        return (flags & 0xFF) == 0x02;
    }

    public boolean isStateThree() {
        return (flags & 0xFF) == 0x03;
    }

    public boolean isStateFour() {
        return (flags & 0xFF) == 0x04;
    }

    public boolean isModeOne() {
        // With flags 0x00030201, masking gives 0x0200 and shifting by 8 gives mode 2.
        return (flags & 0xFF00) >> 8 == 0x01;
    }

    public boolean isModeTwo() {
        return (flags & 0xFF00) >> 8 == 0x02;
    }

    public boolean isModeThree() {
        return (flags & 0xFF00) >> 8 == 0x03;
    }

    public boolean isModeFour() {
        return (flags & 0xFF00) >> 8 == 0x04;
    }

    public boolean isModeFive() {
        return (flags & 0xFF00) >> 8 == 0x05;
    }

    public void setState(int state) {
        // Clearing the byte first lets the new value replace the old one; state is cut to 8 bits,
        // so setState(0x1FF) stores 0xFF.
        flags &= ~0xFF;
        flags |= state & 0xFF;
    }

    public void setMode(int mode) {
        flags &= ~0xFF00;
        flags |= (mode << 8) & 0xFF00;
    }

    public void setLevel(int level) {
        flags &= ~0xFF0000;
        flags |= (level << 16) & 0xFF0000;
    }

    public int getLevel() {
        // Reads bits 16 to 23, so the result is always 0 to 255; flags 0x00030201 gives level 3.
        return (flags & 0xFF0000) >> 16;
    }

}
