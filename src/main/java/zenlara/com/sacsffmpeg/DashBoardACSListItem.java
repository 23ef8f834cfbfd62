/*
 * Value holder for one dashboard row: the constructor sets the image id, title and description
 * once, and the getters only read them back.
 */
package zenlara.com.sacsffmpeg;

/**
 * One dashboard row: icon, title and description.
 */
public class DashBoardACSListItem {
    private int imageId;
    private String title;
    private String desc;

    public DashBoardACSListItem(int imageId, String title, String desc) {
        this.imageId = imageId;
        this.title = title;
        this.desc = desc;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
