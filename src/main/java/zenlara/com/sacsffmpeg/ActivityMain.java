/*
 * Shows the saved device list and sends the user to add, open or delete devices. On creation it
 * seeds default server options in GlobalSingleton and copies them into GlobalACS. It also derives
 * video display bounds from the screen size and builds one DeviceListItem per Device in the stored
 * DEVICELIST map. A tap opens ActivityDashBoardACS, a long press asks before deleting, and the add
 * button opens ActivityDeviceAddEdit; their results come back through onActivityResult, which
 * rebuilds or trims the list. List positions index m_aRowItems while device names key
 * m_DeviceListInfo, so both are rebuilt together from the same map order.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private static final String TAG = "ActivityMain";
    /**
     * Request codes tell onActivityResult which child screen returned: 1 for the add/edit screen,
     * 2 for the dashboard.
     */
    private int REQUEST_EDIT = 1;
    private int REQUEST_DASH = 2;

    Context 		m_context 		= null;
    /**
     * Set on each row tap from the row's type label and later sent as the HEAD extra when the add
     * button is pressed.
     */
    boolean 		m_bisHead 		= true;
    ListView 		m_listView;
    ImageButton     m_btnImgOption;
    ImageButton     m_btnImgDeviceAdd;
    /**
     * Position of the last tapped or long-pressed row; the delete dialog's YES handler reads this
     * field when it runs later rather than the listener's own position argument.
     */
    private int     m_iItemPosition = 0;

    /**
     * Rows backing the adapter, rebuilt from m_DeviceListInfo in the map's insertion order.
     */
    List<DeviceListItem>    m_aRowItems;
    /**
     * Device name to Device, persisted under DEVICELIST; the tap handler looks devices up by the
     * displayed name, so names act as unique keys.
     */
    LinkedHashMap<String,Device> m_DeviceListInfo;
    GlobalSingleton         m_singleton;
        AdapterMainBase         m_adapter = null;


    /**
     * Scales by the system display density and truncates, e.g. 231 dp at density 2.0 gives 462 px.
     */
    public static int dpToPx(int dp)
    {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Inverse of dpToPx, also truncating, e.g. 462 px at density 2.0 gives 231 dp.
     */
    public static int pxToDp(int px)
    {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // For a VIEW intent carrying a URI, the when and message query parameters are only logged.
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String when = uri.getQueryParameter("when");
                String message = uri.getQueryParameter("message");
                Log.d("MyTag", "when : " + when + " , message : " + message);
            }
        }

        m_context = this;
        m_singleton = GlobalSingleton.getInstance(this);
        // An empty stored address is treated as no settings yet, so the default address and port
        // 9500 are stored before being read back below.
        if(m_singleton.getString("OPTION_ADDRESS").length() == 0){
            m_singleton.put("OPTION_ADDRESS",		"cloud.server.example");
            m_singleton.put("OPTION_PORT",		9500);
        }
        // Static GlobalACS fields carry the server settings to the rest of the app.
        GlobalACS.m_strCloudServerAddress  = m_singleton.getString("OPTION_ADDRESS");
        if(GlobalACS.m_strCloudServerAddress != null && GlobalACS.m_strCloudServerAddress != ""){
            GlobalACS.m_iCloudServerPort       = m_singleton.getInt("OPTION_PORT");
        }

        // The comma-separated string splits into four permission names handed to PermissionUtil.
        String[] PermissionList = "android.permission.READ_INTERNAL_STORAGE,android.permission.WRITE_INTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE".split(",");
        PermissionUtil permission = new PermissionUtil(this);
        permission.requestPermission(this, PermissionList);

        // Real screen size in pixels becomes the video width and height.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int tempWidth = metrics.widthPixels;
        int tempHeight = metrics.heightPixels;
        Global.VideoDisplay.videoWidth = tempWidth;
        Global.VideoDisplay.videoHeight = tempHeight;

        // Integer division happens before the float conversion, e.g. height 1000 gives 333, not
        // 333.33.
        float videoheight = tempHeight / 3;

        Global.VideoDisplay.videoTop = dpToPx(231);
        // Bottom leaves room for about 70% of a third of the screen, e.g. height 1000: 333 * 0.7 =
        // 233.1, truncated to 233, so bottom is 767.
        Global.VideoDisplay.videoBottom = tempHeight - (int)(videoheight * 0.7);
        Global.VideoDisplay.videoRight = Global.VideoDisplay.videoWidth;

        System.out.println("density = " + metrics.density);
        System.out.println("scaledDensity = " + metrics.scaledDensity);
        System.out.println("widthPixels = " + metrics.widthPixels);
        System.out.println("heightPixels = " + metrics.heightPixels);
        System.out.println("xdpi = " + metrics.xdpi);
        System.out.println("ydpi = " + metrics.ydpi);

        // Both buttons use this activity as listener, so onClick dispatches on the view id.
        m_btnImgOption          = (ImageButton)findViewById(R.id.optionicon);
        m_btnImgOption.setOnClickListener(this);

        m_btnImgDeviceAdd       = (ImageButton)findViewById(R.id.addicon);
        m_btnImgDeviceAdd.setOnClickListener(this);

        m_aRowItems             = new ArrayList<DeviceListItem>();

        // A null map means nothing has been saved yet, so an empty map is used.
        m_DeviceListInfo        = m_singleton.getLinkedHashMap("DEVICELIST");
        if(m_DeviceListInfo == null)
            m_DeviceListInfo    = new LinkedHashMap<String, Device>();

        for (Map.Entry<String, Device> stringDeviceEntry : m_DeviceListInfo.entrySet()) {
            String key = stringDeviceEntry.getKey();
            Device device = stringDeviceEntry.getValue();

            String deviceName = device.getDeviceName();
            String description = "";
            String strTypeName = "";

            // Connection type 0 shows host:port under "Address:"; any other type shows the device
            // ID under "Device No:". That label prefix later decides the HEAD extra.
            if (device.getConnectionType() == 0) {
                description = device.getAddress() + ":" + device.getPort();
                strTypeName = "Address:";
            } else {
                strTypeName = "Device No:";
                description = String.valueOf(device.getDeviceID());
            }
            Toast.makeText(getApplicationContext(), "Save  " + deviceName + "  " + strTypeName + "   " + description, Toast.LENGTH_SHORT);

            DeviceListItem item = new DeviceListItem(deviceName, device.getAddress(), device.getPort(), strTypeName,description);
            m_aRowItems.add(item);
        }

        m_listView              = (ListView) findViewById(R.id.list);
        m_adapter              = new AdapterMainBase(this, m_aRowItems);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItem reads m_aRowItems, so the position must match the adapter's rows.
                DeviceListItem item = (DeviceListItem) getItem(position);
                Device device = m_DeviceListInfo.get(item.getDeviceName());
                // Card format and access level data in GlobalACS are reset before every dashboard
                // launch.
                GlobalACS.m_cardFormatEx = null;
                GlobalACS.m_accessLevelEx = null;
                GlobalACS.m_cardAccessLevel = null;
                Intent detailIntent = new Intent(m_context, ActivityDashBoardACS.class);
                // "Address:" rows set HEAD true and "Device No:" rows set it false.
                if (item.getType().startsWith("Address"))
                    m_bisHead = true;
                else
                    m_bisHead = false;

                m_iItemPosition = position;
                if (m_bisHead) {
                    detailIntent.putExtra("HEAD", true);
                } else {
                    detailIntent.putExtra("HEAD", false);
                }
                detailIntent.putExtra("Device", device);
                detailIntent.putExtra("UPDATE", false);
                // The dashboard's result arrives in onActivityResult under REQUEST_DASH.
                startActivityForResult(detailIntent, REQUEST_DASH);
            }
        });

        m_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                m_iItemPosition = position;
                android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(ActivityMain.this);

                b.setTitle("Alert!!");
                b.setMessage("Are you sure to delete device");
                b.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Deletion goes by the device name of the row at the stored position.
                        DeviceListItem item = (DeviceListItem) getItem(m_iItemPosition);
                        DeviceListItemDelete(item.getDeviceName());
                    }
                });

                b.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                b.show();


                // Returning true consumes the long press so the normal item click does not also
                // fire.
                return true;
            }
        });

    }

    /**
     * targetName is not used: the whole map is reloaded from GlobalSingleton and every row
     * rebuilt, so the list shows whatever DEVICELIST now holds.
     */
    private void DeviceListItemEdit(String targetName) {
        m_aRowItems.clear();
        m_DeviceListInfo = m_singleton.getLinkedHashMap("DEVICELIST");
        if (m_DeviceListInfo == null)
            m_DeviceListInfo = new LinkedHashMap<String, Device>();

        for (Map.Entry<String, Device> stringDeviceEntry : m_DeviceListInfo.entrySet()) {
            String key = stringDeviceEntry.getKey();
            Device device = stringDeviceEntry.getValue();

            String deviceName = device.getDeviceName();
            String description = "";
            String strTypeName = "";

            if (device.getConnectionType() == 0) {
                description = device.getAddress() + ":" + device.getPort();
                strTypeName = "Address:";
            } else {
                strTypeName = "Device No:";
                description = String.valueOf(device.getDeviceID());
            }
            Toast.makeText(getApplicationContext(), "Save  " + deviceName + "  " + strTypeName + "   " + description, Toast.LENGTH_SHORT);

            DeviceListItem item = new DeviceListItem(deviceName, device.getAddress(), device.getPort(), strTypeName,description);
            m_aRowItems.add(item);
        }
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first row whose name matches from both the map and the rows, persists the
     * shorter map, then reloads and rebuilds all rows; with no match nothing is removed but the
     * list is still rebuilt.
     */
    private void DeviceListItemDelete(String targetName) {
        for (int i = 0; i < m_aRowItems.size(); i++) {
            DeviceListItem item = m_aRowItems.get(i);
            if (targetName.compareTo(item.getDeviceName()) == 0) {
                m_DeviceListInfo.remove(item.getDeviceName());
                m_singleton.put("DEVICELIST",m_DeviceListInfo);
                m_aRowItems.remove(i);
                m_adapter.notifyDataSetChanged();
                break;
            }
        }

        // Rebuilding from the persisted map keeps rows and map in the same order after the
        // removal.
        m_aRowItems.clear();
        m_DeviceListInfo = m_singleton.getLinkedHashMap("DEVICELIST");
        if (m_DeviceListInfo == null)
            m_DeviceListInfo = new LinkedHashMap<String, Device>();

        for (Map.Entry<String, Device> stringDeviceEntry : m_DeviceListInfo.entrySet()) {
            String key = stringDeviceEntry.getKey();
            Device device = stringDeviceEntry.getValue();

            String deviceName = device.getDeviceName();
            String description = "";
            String strTypeName = "";

            if (device.getConnectionType() == 0) {
                description = device.getAddress() + ":" + device.getPort();
                strTypeName = "Address:";
            } else {
                strTypeName = "Device No:";
                description = String.valueOf(device.getDeviceID());
            }
            Toast.makeText(getApplicationContext(), "Save  " + deviceName + "  " + strTypeName + "   " + description, Toast.LENGTH_SHORT);

            DeviceListItem item = new DeviceListItem(deviceName, device.getAddress(), device.getPort(), strTypeName,description);
            m_aRowItems.add(item);
        }
        m_adapter.notifyDataSetChanged();
    }



    public void startDeviceDetailActivity(Intent intent) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        // Puts back the normal button images that onClick switched to their clicked state.
        m_btnImgDeviceAdd.setImageResource(R.drawable.add_normal);
        m_btnImgOption.setImageResource(R.drawable.option_normal);

        if (REQUEST_EDIT == requestCode) {
            // 2: device deleted, 0: device saved
            if (resultCode == Global.RESULT_DEVICE_ADD_EDIT_DEL) {
                if (intent != null) {
                    // The child screen returns the affected device's name in the DEVICE_NAME
                    // extra.
                    String DeviceName = intent.getStringExtra("DEVICE_NAME");
                    DeviceListItemDelete(DeviceName);
                }
            } else if (resultCode == Global.RESULT_DEVICE_ADD_EDIT_OK) {
                if (intent != null) {
                    String DeviceName = intent.getStringExtra("DEVICE_NAME");
                    DeviceListItemEdit(DeviceName);
                }
            }
        } else if (REQUEST_DASH == requestCode) {
            // Only the authentication and host-not-found result codes raise an alert; other
            // dashboard results are ignored.
            if (resultCode == UserDefineMessage.DF_JA_ACSSOCKET_AUTHENTICATION_ERROR){
                MakeErrorAlert("AUTHENTICATION ERROR");
            }
            else if (resultCode == UserDefineMessage.DF_JA_ACSSOCKET_HOST_NOT_FOUND_ERROR){
                MakeErrorAlert("NETWORK HOST NOT FOUND");
            }
        }

        m_adapter.notifyDataSetChanged();
    }

    /**
     * Shows a modal message whose OK button only dismisses it.
     */
    public void MakeErrorAlert(String result) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ActivityMain.this);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        alertDialog.setMessage(result);
        alertDialog.show();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // A new Device always gets connection type 1; only the HEAD extra follows m_bisHead.
            // UPDATE false and POSITION 0 go along with it, and any exception is swallowed.
            case R.id.addicon:{
                try{
                    m_btnImgDeviceAdd.setImageResource(R.drawable.add_click);
                    Device info = new Device();
                    Intent intent = new Intent(m_context, ActivityDeviceAddEdit.class);
                    if(m_bisHead)
                    {
                        intent.putExtra("HEAD", true);
                        info.setConnectionType(1);
                    }
                    else
                    {
                        intent.putExtra("HEAD", false);
                        info.setConnectionType(1);
                    }
                    intent.putExtra("Device", info);
                    intent.putExtra("UPDATE", false);
                    intent.putExtra("POSITION", 0);
                    startActivityForResult(intent, REQUEST_EDIT);
                }catch(Exception e){
                }
            }  break;
            // Started without a request code, so onActivityResult is not called when the options
            // screen closes.
            case R.id.optionicon:{
                try{
                    m_btnImgOption.setImageResource(R.drawable.option_click);
                    Intent intent = new Intent(m_context, ActivityOption.class);
                    startActivity(intent);
                }catch(Exception e){
                }
            } break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        DeviceListItem item = (DeviceListItem) getItem(position);
    }


    /**
     * Returns a plain Object that callers cast to DeviceListItem; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    private Object getItem(int position) {
        return m_aRowItems.get(position);
    }
}
