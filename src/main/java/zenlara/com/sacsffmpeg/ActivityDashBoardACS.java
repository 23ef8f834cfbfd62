/*
 * Runs the dashboard for one access-control device. It resolves the device from the launching
 * intent and the singleton's DEVICELIST, copies that device's connection settings into GlobalACS
 * static fields, resets every stored filter key and lists four menu rows that open the matching
 * screens. It creates or reuses the shared JA_ACSDevice in GlobalACS.m_acsServer and receives its
 * network events as a JASocketListener. Connection-loss and error events are posted to a Handler,
 * which tears the connection down and finishes with the message code as the result. A loading
 * dialog stays up from onCreate until the first network event arrives or the user presses its
 * Cancel button.
 */
package zenlara.com.sacsffmpeg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityDashBoardACS extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, JASocket.JASocketListener {

    Context m_context = null;
    GlobalSingleton m_singleton;
    Device m_deviceObj;
    LinkedHashMap<String, Device> m_deviceList;

    public Handler m_Activity_ACSEvent;

    ListView m_listView;
    List<DashBoardACSListItem> m_rowItems;
    public AdapterDashBoardACSBase m_adapter = null;

    ImageButton m_navigBack;
    /**
     * m_isHead comes from the HEAD extra. m_isFirstConnect turns true once event 41 arrives, and
     * onResume uses it to close the screen if the connection has dropped since then.
     */
    boolean m_isHead = false;
    boolean m_isFirstConnect = false;

    private ProgressDialog m_DlgProgress;

    /**
     * The titles, descriptions and images are parallel arrays: index i builds row i. onItemClick
     * dispatches on the title text, so changing a title changes which screen its row opens.
     */
    public final static String[] m_titles = {"Event Log", "Door", "Card Holder", "Threat Level"};
    public final static String[] m_descriptions = {
            "View event logs",
            "View and control door",
            "View and manage card holder",
            "View and manage threat level"
    };
    public final static Integer[] m_images = {
            R.drawable.eventlog_normal,
            R.drawable.door_normal,
            R.drawable.cardholder_normal,
            R.drawable.emergency_normal
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ActivityDashBoardACS", "onCreate");

        // When any extras are present, both HEAD and Device must be among them, because the
        // Boolean cast unboxes HEAD and updateDeviceDetail dereferences the device.
        if (getIntent().getExtras() != null) {
            m_isHead = (Boolean) getIntent().getSerializableExtra("HEAD");
            m_deviceObj = (Device) getIntent().getSerializableExtra("Device");
        }

        m_singleton = GlobalSingleton.getInstance(m_context);
        m_deviceList = m_singleton.getLinkedHashMap("DEVICELIST");

        // Looking the device up by its own name swaps the intent's copy for the entry currently
        // held in DEVICELIST.
        updateDeviceDetail(m_deviceObj.getDeviceName());

        if (android.os.Build.VERSION.SDK_INT > 8) {
            // permitAll lifts the thread policy, so blocking calls such as network I/O on the main
            // thread are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.activity_dash_board_acs);

        m_context = this;
        m_rowItems = new ArrayList<DashBoardACSListItem>();

        for (int i = 0; i < m_titles.length; i++) {
            DashBoardACSListItem item = new DashBoardACSListItem(m_images[i], m_titles[i], m_descriptions[i]);
            m_rowItems.add(item);
        }

        // Every time the dashboard opens, the child screens start with empty filters.
        ClearFilterData();

        TextView ti  = (TextView)findViewById(R.id.dashtitle);
        ti.setText("Dashboard - " + m_deviceObj.getDeviceName());

        m_navigBack = (ImageButton) findViewById(R.id.backdash);
        m_navigBack.setOnClickListener(this);

        m_listView = (ListView) findViewById(R.id.dashlist);
        m_adapter = new AdapterDashBoardACSBase(this, m_rowItems);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(this);
        m_listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A Handler built with the no-argument constructor is bound to the looper of the thread
        // that creates it, here the UI thread, so handleMessage can touch views even when the
        // event came from elsewhere. Whatever the message, the handler ends with DisconnectAll,
        // the message code as the result and finish; the disconnect message also tears down and
        // finishes first.
        m_Activity_ACSEvent = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == UserDefineMessage.DF_ACS_DISCONNECTED) {
                    if (GlobalACS.m_acsServer != null) {
                        GlobalACS.m_acsServer.VM_DisconnectAll();
                        GlobalACS.m_acsServer = null;
                    }

                    if (GlobalACS.m_deviceMgr != null) {
                        GlobalACS.m_deviceMgr.Stop();
                        GlobalACS.m_deviceMgr = null;
                    }
                    finish();
                }

                DisconnectAll();
                setResult(msg.what);
                finish();
            }
        };

        m_DlgProgress = new ProgressDialog(this);
        String strTitle = getString(R.string.search_title_srcloading);
        m_DlgProgress.setTitle(strTitle);
        String strMsg = getString(R.string.search_msg_srcloading);
        String strCancel = getString(R.string.dialog_cancel);
        m_DlgProgress.setMessage(strMsg);
        m_DlgProgress.setIndeterminate(false);
        // The dialog cannot be dismissed with back; only its Cancel button closes it. That button
        // detaches this listener first so no event arrives during teardown, then disconnects and
        // finishes.
        m_DlgProgress.setCancelable(false);
        m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (GlobalACS.m_acsServer != null) GlobalACS.m_acsServer.SetListener(null);
                DisconnectAll();
                if (m_DlgProgress != null) m_DlgProgress.dismiss();
                m_DlgProgress = null;
                finish();
            }
        });

        m_DlgProgress.show();

        // A new shared connection is created only when none exists; an existing one is reused, and
        // its listener is pointed at this activity so that its events reach this screen.
        if (GlobalACS.m_acsServer == null) {
            GlobalACS.m_acsServer = JA_ACSDevice.getInstance(this, m_context);
        }
        else {
            GlobalACS.m_acsServer.SetListener(this);
        }
    }

    protected void onResume(){
        super.onResume();
        Log.d("onPostResume", "DashBoardACS");
        // Before the first connect event no check is made, so resuming while still connecting
        // keeps the screen open.
        if (m_isFirstConnect) {
            if (!GlobalACS.IsConnected()) finish();
        }
    }

    /**
     * Empty strings and zeros stand for "no filter"; the event-log range is stored as long zeros
     * and the other numeric keys as int zeros.
     */
    void ClearFilterData() {
        m_singleton.put("CARD_CARDNO", "");
        m_singleton.put("CARD_USERNO", "");
        m_singleton.put("CARD_STATUS", 0);
        m_singleton.put("CARD_TYPE", 0);
        m_singleton.put("CARDHOLDER_USERNO", "");
        m_singleton.put("CARDHOLDER_FIRSTNAME", "");
        m_singleton.put("CARDHOLDER_LASTNAME", "");
        m_singleton.put("DOOR_NUMBER", "");
        m_singleton.put("DOOR_NAME", "");
        m_singleton.put("EVENTLOG_FROM", (long) 0);
        m_singleton.put("EVENTLOG_TO", (long) 0);
        m_singleton.put("EVENTLOG_EVENT", 0);
        m_singleton.put("EVENTLOG_CARDHOLDER", "");
        m_singleton.put("DEVICE_NAME", "");
    }

    /**
     * Both lookups use a name as the DEVICELIST key. A name that is not in the list gives null,
     * and the getDeviceName call below then throws, so the name must already be a key. An empty or
     * null deviceName keeps the result of the first lookup.
     */
    void updateDeviceDetail(String deviceName) {
        if (m_deviceList != null && m_deviceObj != null) {
            m_deviceObj = m_deviceList.get(m_deviceObj.getDeviceName());
        }

        if (deviceName != null && !deviceName.isEmpty()) {
            m_deviceObj = m_deviceList.get(deviceName);
        }

        String deviceNameStr = m_deviceObj.getDeviceName();
        String ip, uname, password;
        int port, connectT, deviceId, linkType;

        ip = uname = password = "";
        port = connectT = deviceId = linkType = 0;

        connectT = m_deviceObj.getConnectionType();

        // Connection type 0 uses an address and port; any other value uses a device ID and link
        // type.
        if (connectT == 0) {
            ip = m_deviceObj.getAddress();
            port = m_deviceObj.getPort();
        } else {
            deviceId = m_deviceObj.getDeviceID();
            linkType = m_deviceObj.getLinkType();
        }

        uname = m_deviceObj.getUserName();
        password = m_deviceObj.getPassword();

        // For type 0 only the IP and port statics are written, otherwise only the device ID and
        // link type, so the other pair keeps whatever an earlier device left in GlobalACS.
        GlobalACS.m_stracsDeviceName = deviceNameStr;
        GlobalACS.m_iConnectType = connectT;
        GlobalACS.m_iacsConnectType = connectT;
        GlobalACS.m_stracsUserName = uname;
        GlobalACS.m_stracsPassword = password;

        if (connectT == 0) {
            GlobalACS.m_stracsIPAddress = ip;
            GlobalACS.m_iacsPort = port;
        } else {
            GlobalACS.m_iacsDeviceID = deviceId;
            GlobalACS.m_iCloudLinkType = linkType;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DashBoardACSListItem rowItem = (DashBoardACSListItem) getItem(position);

        String title = rowItem.getTitle();
        // Matching is by substring of the title, tested in this order; each child screen gets the
        // resolved device as the "Device" extra and is started without a request code, so no
        // result returns here.
        if (title.contains("Event Log")) {
            System.out.println("Event Log Activity Call");
            Intent intent = new Intent(m_context, ActivityEventLog.class);
            intent.putExtra("Device", m_deviceObj);
            m_context.startActivity(intent);
        } else if (title.contains("Door")) {
            System.out.println("Door Info Activity Call");
            Intent intent = new Intent(m_context, ActivityDoor.class);
            intent.putExtra("Device", m_deviceObj);
            m_context.startActivity(intent);
        } else if (title.contains("Card Holder")) {
            System.out.println("Card Holder Activity Call");
            Intent intent = new Intent(m_context, ActivityCardHolder.class);
            intent.putExtra("Device", m_deviceObj);
            m_context.startActivity(intent);
        } else if (title.contains("Threat Level")) {
            System.out.println("Threat Level Activity Call");
            Intent intent = new Intent(m_context, ActivityEmergency.class);
            intent.putExtra("Device", m_deviceObj);
            m_context.startActivity(intent);
        }
    }

    private Object getItem(int position) {
        return m_rowItems.get(position);
    }

    /**
     * Nulling the statics makes the next dashboard's onCreate build a fresh connection. The
     * pressed-back image is set here because every teardown path passes through this method.
     * Exceptions are swallowed so the callers still reach finish.
     */
    private void DisconnectAll() {
        try {
            m_navigBack.setImageResource(R.drawable.back_click);
            if (GlobalACS.m_acsServer != null) {
                GlobalACS.m_acsServer.VM_DisconnectAll();
                GlobalACS.m_acsServer = null;
            }

            if (GlobalACS.m_deviceMgr != null) {
                GlobalACS.m_deviceMgr.Stop();
                GlobalACS.m_deviceMgr = null;
            }
        } catch (Exception e) {
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backdash:
                DisconnectAll();
                finish();
                break;
        }
    }

    /**
     * Event IDs are mapped to handler messages so that UI work runs on the handler's thread: 42
     * becomes DF_ACS_DISCONNECTED; 52, 54 and 53 become the authentication, wrong-parameter and
     * max-user errors; 2125 becomes host-not-found; 41 only marks the first connect. Door
     * responses are printed or ignored.
     */
    public void OnNetEventOccurred(JASocket.MyEvent iEvent) {
        if (42 == iEvent.GetEventID()) {
            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(msg);
            }
        }
        else if (41 == iEvent.GetEventID()) {
            m_isFirstConnect = true;
        }
        else if (52 == iEvent.GetEventID()) {
            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_JA_ACSSOCKET_AUTHENTICATION_ERROR;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(msg);
            }
        }
        else if (54 == iEvent.GetEventID()) {
            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_JA_ACSSOCKET_WRONG_PARAM_ERROR;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(msg);
            }
        }
        else if (53 == iEvent.GetEventID()) {
            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_JA_ACSSOCKET_MAX_USER_OVER_ERROR;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(msg);
            }
        }
        else if (2120 == iEvent.GetEventID()) {
            System.out.println("Set Door Lock Call");
        }
        else if (2127 == iEvent.GetEventID()) {
            System.out.println("Get Door Lock Call");
        }
        else if (2122 == iEvent.GetEventID() || 2123 == iEvent.GetEventID() || 2121 == iEvent.GetEventID() || 2118 == iEvent.GetEventID()) {
            // Door control responses need no handling here
        }
        else if (2125 == iEvent.GetEventID()) {
            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_JA_ACSSOCKET_HOST_NOT_FOUND_ERROR;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(msg);
            }
        }
        else {
            iEvent.GetEventID();
        }

        // The event ID is zeroed once handled, and any event, even an unmatched one, closes the
        // loading dialog.
        iEvent.SetEventID(0);
        m_DlgProgress.dismiss();
    }

    public void MakeErrorAlert(String strMessage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Confirming the alert runs the same teardown as back, so an error always ends this
        // dashboard.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                DisconnectAll();
                finish();
            }
        });
        dialog.setMessage(strMessage);
        dialog.show();
    }
}
