/*
 * Lets the user search for a cloud device by MAC address or device ID and returns the chosen one
 * to the caller. onCreate immediately opens ActivityCloudDeviceFilter; each time a result comes
 * back, onActivityResult reads CLOUD_MACADDRESS and CLOUD_DEVICEIDO from GlobalSingleton, restarts
 * the CloudClient and shows the progress dialog. Socket event 56 triggers RedrawList, which copies
 * GlobalACS.m_gConnectInfo into the list and posts to m_timerHandler, which stops the client and
 * refreshes the adapter. Tapping a row builds a relay Device and returns it with RESULT_OK.
 */
package zenlara.com.sacsffmpeg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zenlara.com.sacsffmpeg.cloud.CloudClient;
import zenlara.com.sacsffmpeg.cloud.CloudDefine;

public class ActivitySearchCloudDevice extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, JASocket.JASocketListener {

    List<CloudDeviceListItem> m_rowItems;
    ImageButton     m_navigBack;
    ImageButton     m_cloudScan;

    ListView        m_listView;

    EditText        m_editDeviceID;
    EditText        m_editMacAddr;

    private int REQUEST_FORM = 1;
    Context m_context = null;

    /**
     * Built once in onCreate; every dismiss also nulls it, so searches after the first run without
     * a dialog.
     */
    private ProgressDialog m_DlgProgress = null;
    private Handler m_timerHandler;

    GlobalSingleton m_singleton;
    String          m_strMacAddr;
    String          m_strDeviceID;

    AdapterSearchCloudDeviceBase m_adapter;
    Device m_selectItem;

    CloudClient CLOUD_CLIENT;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_cloud_device);

        m_context = this;

        m_singleton = GlobalSingleton.getInstance(this);

        m_rowItems = new ArrayList<>();

        m_navigBack = (ImageButton) findViewById(R.id.backcloud);
        m_navigBack.setOnClickListener(this);
        m_cloudScan = (ImageButton) findViewById(R.id.scancloud);
        m_cloudScan.setOnClickListener(this);

        m_listView = (ListView)findViewById(R.id.listclouddevice);
        m_adapter = new AdapterSearchCloudDeviceBase(this, m_rowItems);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(this);

        {
            m_DlgProgress = new ProgressDialog(this);
            m_DlgProgress.setTitle(getString(R.string.search_title_srcloading));
            String strMessage = getString(R.string.search_msg_srcloading);
            String strCancel = getString(R.string.dialog_cancel);
            m_DlgProgress.setMessage(strMessage);
            m_DlgProgress.setIndeterminate(false);
            m_DlgProgress.setCancelable(false);
            m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (m_DlgProgress != null)
                        m_DlgProgress.dismiss();
                    m_DlgProgress = null;
                }
            });
        }

        // Posted with a 10 ms delay from the scan button and from RedrawList; it stops
        // CLOUD_CLIENT, shows a toast when the list is empty and redraws the rows on the main
        // thread.
        m_timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CLOUD_CLIENT.Stop();

                if(m_rowItems.size() == 0) {
                    Toast.makeText(getApplicationContext(), "There is No Data", Toast.LENGTH_SHORT).show();
                }
                m_adapter.notifyDataSetChanged();
            }
        };

        Intent intent = new Intent(this, ActivityCloudDeviceFilter.class);
        startActivityForResult(intent, REQUEST_FORM);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudDeviceListItem cloudItem = (CloudDeviceListItem) m_adapter.getItem(position);
        // The row's title and device become a Device with LINKTYPE_RELAY, which goes back to the
        // caller under the DEVICE_ITEM extra.
        m_selectItem = new Device(cloudItem.getTitle(), 1, cloudItem.getDevice(), "", "", CloudDefine.LINKTYPE_RELAY);

        Intent intent = new Intent();
        intent.putExtra("DEVICE_ITEM", m_selectItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int btn = v.getId();
        switch (btn) {
            case R.id.backcloud:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.scancloud:
                // Clearing the rows and posting the refresh empties the visible list before the
                // filter screen reopens.
                m_rowItems.clear();

                m_timerHandler.sendEmptyMessageDelayed(0,10);
                try {
                    m_cloudScan.setImageResource(R.drawable.scan_click);
                    Intent intent = new Intent(m_context, ActivityCloudDeviceFilter.class);
                    startActivityForResult(intent, REQUEST_FORM);
                } catch (Exception ex) {}
                break;
            default:
                break;
        }
    }

    public void RedrawList() {
        // The list holds at most one row, built from the single DeviceInfo in
        // GlobalACS.m_gConnectInfo, with its address shown as private address, colon, private
        // port.
        CloudDefine.DeviceInfo nodeInfo = GlobalACS.m_gConnectInfo;
        m_rowItems.clear();
        if(nodeInfo != null) {
            String strIP = nodeInfo.szPrivateAddr + ":" + nodeInfo.nPrivatePort;
            CloudDeviceListItem item = new CloudDeviceListItem(nodeInfo.nDeviceNo, strIP, nodeInfo.szMacAddr, nodeInfo.szModelName, nodeInfo.szDeviceId);
            m_rowItems.add(item);
        }

        m_timerHandler.sendEmptyMessageDelayed(0,10);

        if (m_DlgProgress != null)
            m_DlgProgress.dismiss();
        m_DlgProgress = null;
    }

    @Override
    public void OnNetEventOccurred(JASocket.MyEvent e) {
        // Only event 56 is handled; all other events are ignored.
        if (56 == e.GetEventID()) {RedrawList();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning result, whatever the request or result code, so closing the
        // filter screen also reaches this search path.
        m_strMacAddr = m_singleton.getString("CLOUD_MACADDRESS");
        m_strDeviceID = m_singleton.getString("CLOUD_DEVICEIDO");

        if (CLOUD_CLIENT != null) {
            CLOUD_CLIENT.Stop();
        }

        // Both strings are dereferenced, so getString must not return null; when both are empty no
        // search starts and the current list stays as it is.
        if (m_strMacAddr.length() > 0 || m_strDeviceID.length() > 0) {

            if (m_DlgProgress != null)
                m_DlgProgress.show();

            GlobalACS.m_iacsDeviceID = 0;

            CLOUD_CLIENT = CloudClient.GetInstance(this, m_context);

            System.out.println("ENTRY1");

            // If Init or Start returns false, the client is stopped and the main thread sleeps one
            // second; Start is still attempted after a failed Init.
            if (!CLOUD_CLIENT.Init()) {
                CLOUD_CLIENT.Stop();
                try {Thread.sleep(1000);} catch (Exception ex) {}
            }
            System.out.println("ENTRY2");
            if (!CLOUD_CLIENT.Start()) {
                CLOUD_CLIENT.Stop();
                try {Thread.sleep(1000);} catch (Exception ex) {}
            }
        }
    }
}
