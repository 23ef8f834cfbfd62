/*
 * Holds one door's number, name and status. Only the status has a setter, so a row's state changes
 * in place while its door number and name stay fixed.
 */
package zenlara.com.sacsffmpeg;

import java.io.Serializable;

/**
 * One door row. status is 0 locked and 1 unlocked, as GlobalACS.DoorInfo.aStatus.
 */
public class DoorListItem implements Serializable {
    private int door;
    private String name;
    private int status;

    public DoorListItem(int door, String name, int status) {
        this.door = door;
        this.name = name;
        this.status = status;
    }

    public int getDoor() {
        return door;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No value is checked here; any int is stored as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
