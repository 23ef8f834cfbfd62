/*
 * Title and description pair for one threat level row, set once by the constructor and read back
 * through getters.
 */
package zenlara.com.sacsffmpeg;

/**
 * One threat level row.
 */
public class EmergencyListItem {
    private String title;
    private String desc;

    public EmergencyListItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
