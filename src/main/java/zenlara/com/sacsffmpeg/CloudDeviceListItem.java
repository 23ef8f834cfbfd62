/*
 * Holds one cloud device entry: an int device value, a title, a description, a model and a
 * device-id string, each with a getter and a setter. toString joins the title and the description
 * on two lines, which is the text a default ArrayAdapter would show for the item.
 */
package zenlara.com.sacsffmpeg;

public class CloudDeviceListItem
{
    private int device;
    private String title;
    private String desc;
    private String model;
    private String szDeviceId;

    public CloudDeviceListItem(int device,String title, String desc, String model,String DeviceId)
    {
        this.device=device;
        this.title = title;
        this.desc = desc;
        this.model= model;
        this.szDeviceId = DeviceId;
    }

    public String getModel()
    {
        return model;
    }
    public void setModel(String model)
    {
        this.model = model;
    }

    public int getDevice()
    {
        return device;
    }
    public void setDevice(int device)
    {
        this.device= device;
    }

    public String getDesc()
    {
        return desc;
    }
    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDeviceId()
    {
        return szDeviceId;
    }
    public void setDeviceId(String DeviceId)
    {
        this.szDeviceId= DeviceId;
    }

    /**
     * Example: title "Lobby" and desc "Cam 1" give "Lobby\nCam 1". A null field prints as "null".
     */
    @Override
    public String toString()
    {
        return title + "\n" + desc;
    }
}
