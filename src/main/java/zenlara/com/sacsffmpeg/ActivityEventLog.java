/*
 * Lists event log records from the server one page at a time, with a final "More Data" row that
 * fetches the next page. onCreate, RequestMoreData and onActivityResult each read the filter (date
 * range, event, card holder, device name) from GlobalSingleton, send SendGetEventLogExPacket with
 * m_Offset and m_Limit, and show a progress dialog that back cannot close. OnNetEventOccurred
 * posts reply 2124 to the Handler, which appends the received records, re-adds the "More Data" row
 * while fewer rows than aTotal are shown, and dismisses the dialog. The scan button clears
 * everything and opens the filter screen; its result restarts paging at offset 0. m_aRowItems is
 * shared with the adapter, so every change to it is followed by notifyDataSetChanged.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ActivityEventLog extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, JASocket.JASocketListener {

    List<EventLogListItem> m_aRowItems;
    ListView m_listView;
    ImageButton m_navigBack;
    public Handler m_Activity_ACSEvent;
    public Handler m_Activity_EventLog;
    private ProgressDialog m_DlgProgress;

    AdapterEventLogBase m_adapter;
    Device m_deviceObj;
    ImageButton m_eventLogScan;
    /**
     * Request code for the filter screen, matched in onActivityResult.
     */
    private int REQUEST_SCAN=1;
    Context m_context=null;
    GlobalSingleton m_singleton;
    /**
     * Offset of the last requested page; RequestMoreData advances it by m_Limit and a new scan
     * resets it to 0.
     */
    int m_Offset=0;
    int m_Limit = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_log);

        m_context=this;
        Intent iin= getIntent();
        Bundle b = iin.getExtras();
        if(b!=null)
            m_deviceObj =(Device) iin.getSerializableExtra("Device");

        // Created before the adapter, which is given this same list, so rows added here are what
        // the ListView shows.
        m_aRowItems = new ArrayList<EventLogListItem>();

        // Fetched before the first request, which reads the filter values from it.
        m_singleton = GlobalSingleton.getInstance(m_context);
        if(GlobalACS.m_acsServer!=null)
            GlobalACS.m_acsServer.SetListener(this);

        TextView eventloglbl = (TextView) findViewById(R.id.eventlogtitle);
        eventloglbl.setText("Event Log - " + m_deviceObj.getDeviceName());
        m_navigBack=(ImageButton) findViewById(R.id.backeventlog);
        m_navigBack.setOnClickListener(this);

        m_eventLogScan=(ImageButton) findViewById(R.id.scaneventlog);
        m_eventLogScan.setOnClickListener(this);


        // Setting up the list
        m_listView = (ListView) findViewById(R.id.listeventlog);

        m_adapter = new AdapterEventLogBase(ActivityEventLog.this, m_aRowItems);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(this);
        // This listener replaces the one set by the previous call, so list clicks arrive here.
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventLogListItem item = (EventLogListItem) getItem(position);
                // The "More Data" row is recognised only by its device name; it is removed before
                // the next page is requested so the list never holds two of them.
                if(item.getDeviceName().compareTo("More Data")==0){
                    m_aRowItems.remove(position);
                    m_adapter.notifyDataSetChanged();
                    RequestMoreData();
                }
                else{
                    GotoEventLogDetail(position);
                }
            }
        });

        m_Activity_ACSEvent = new Handler(){
            public void handleMessage(Message msg) {
                switch(msg.what)
                {
                    case UserDefineMessage.DF_ACS_DISCONNECTED://ACS_NETEVENT_DISCONNECTED:
                        if(GlobalACS.m_acsServer != null)
                        {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;
                        }
                        if(GlobalACS.m_deviceMgr!= null)
                        {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }
                        finish();
                        break;

                    case UserDefineMessage.DF_ACSPACKETRESULT_EVENTLOGEX://EventLog Recalled
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            GregorianCalendar strEventLogTime = new GregorianCalendar(TimeZone.getTimeZone("UCT"));

                            // The old "More Data" row is dropped so the new records are appended
                            // after the real rows and the marker can go back at the end.
                            if(m_aRowItems.size()>0) {
                                EventLogListItem item = m_aRowItems.get(m_aRowItems.size() - 1);
                                if(item.getDeviceName().compareTo("More Data")==0){
                                    m_aRowItems.remove(m_aRowItems.size() - 1);
                                }
                            }

                            // Each record in the shared reply list becomes a row, in the order
                            // received.
                            ArrayList<GlobalACS.EventLog> logList =  GlobalACS.m_eventLogEx.m_EventLogList;
                            for (int i = 0; i < logList.size(); i++) {
                                GlobalACS.EventLog log = logList.get(i);
                                EventLogListItem item = new EventLogListItem(
                                        log.strEventTime,log.aDeviceType,log.aDeviceName,
                                        log.aDevicePort,log.aEventDescription,log.aUserNo,log.aUserName,
                                        log.aVideoTag,log.aEventNo,log.aCardNo);
                                System.out.println("m_aRowItems.add  " +
                                        log.strEventTime+log.aDeviceType+
                                        log.aDeviceName+log.aDevicePort+
                                        log.aEventDescription+log.aUserNo+
                                        log.aUserName+log.aVideoTag+
                                        log.aEventNo+log.aCardNo);
                                m_aRowItems.add(item);
                            }
                            if(m_aRowItems.size()>0)
                            {
                                // Counts only real rows, since any marker was removed above.
                                // Example with aTotal 60: 25 rows plus marker, marker removed
                                // gives 25, 25 records appended gives 50, 50 < 60 so the marker is
                                // added again for 51 rows.
                                if(m_aRowItems.size()<GlobalACS.m_eventLogEx.aTotal)
                                {
                                    // Only the device name "More Data" matters; the other fields
                                    // are empty or zero.
                                    EventLogListItem item = new EventLogListItem("", 0, "More Data", 0, "", 0, "", 0, 0, 0);
                                    m_aRowItems.add(item);
                                }

                            }else{
                                // Shown only when the list holds no rows at all after this reply.
                                Toast.makeText(getApplicationContext(), "There is No Data", Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            MakeErrorAlert(e.getMessage());
                        }
                        // Runs after the try block whether or not it threw, so the list is redrawn
                        // and the loading dialog closed in both cases.
                        m_adapter.notifyDataSetChanged();
                        if(m_DlgProgress!=null)
                        m_DlgProgress.dismiss();
                        // Nulled so the other dismiss paths see no dialog and skip it.
                        m_DlgProgress = null;
                        break;

                }
            }
        };

        long date_to ;
        long date_from ;
        int event;
        String card_holder;
        String device_name;

        // The stored dates are divided by 1000 before sending, e.g. 5000 becomes 5, and the stored
        // event is sent minus one, so a stored 1 goes out as 0.
        date_from = m_singleton.getLong("EVENTLOG_FROM");
        date_to = m_singleton.getLong("EVENTLOG_TO");
        event = m_singleton.getInt("EVENTLOG_EVENT");
        card_holder = m_singleton.getString("EVENTLOG_CARDHOLDER");
        device_name = m_singleton.getString("DEVICE_NAME");
        // The first request always starts at offset 0 with 25 records.
        m_Limit  = 25;
        m_Offset = 0;

        ACSClient.SendGetEventLogExPacket(date_from/1000l, date_to/1000l, -1, 0,
               device_name, event-1, 0, 0, card_holder, 0, m_Offset,m_Limit);

        m_DlgProgress = new ProgressDialog(this);
        String title = getString(R.string.search_title_srcloading);
        m_DlgProgress.setTitle(title);
        String strLoading = getString(R.string.search_msg_srcloading);
        String strCancel = getString(R.string.dialog_cancel);
        m_DlgProgress.setMessage(strLoading);
        m_DlgProgress.setIndeterminate(false);
        m_DlgProgress.setCancelable(false);

        m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dropping the listener stops later replies from reaching this activity before it
                // finishes.
                if(GlobalACS.m_acsServer!=null)
                    GlobalACS.m_acsServer.SetListener(null);			// Stop receiving network events
                if (m_DlgProgress != null) m_DlgProgress.dismiss();
                m_DlgProgress = null;

                finish();
            }
        });
        m_DlgProgress.show();


    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("onPostResume", "Event Log");
        if(!GlobalACS.IsConnected()){
            finish();
        }
    }

    /**
     * The row at position is passed whole as the "EventLogListItem" extra to the detail screen.
     */
    public void GotoEventLogDetail(int position){
        System.out.println("CLICK POSITION " + position);
        EventLogListItem item = (EventLogListItem) getItem(position);
        Intent intent = new Intent(m_context, ActivityEventLogDetail.class);
        intent.putExtra("EventLogListItem", item);
        m_context.startActivity(intent);
    }
    @Override
    public void OnNetEventOccurred(JASocket.MyEvent argMyEvent) {
        // The event log reply: post it for the UI thread to build the rows and close the
        // progress dialog.
        if(2124 == argMyEvent.GetEventID())
		{
            if(m_Activity_ACSEvent!=null)
            {
                Message m =new Message();
                m.what=UserDefineMessage.DF_ACSPACKETRESULT_EVENTLOGEX;
                m.arg1=0;
                m.arg2=0;
                m_Activity_ACSEvent.sendMessage(m);
            }
		}
        else if(2125 == argMyEvent.GetEventID()){
            finish();
        }
		else if(42 == argMyEvent.GetEventID())
		{
			// A disconnect is posted so the Handler shuts down the shared server and device
			// manager on the main thread.
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				m.what=UserDefineMessage.DF_ACS_DISCONNECTED;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
        // Zero matches none of the branches, so the same event object, if passed in again,
        // triggers nothing.
        argMyEvent.SetEventID(0);	// Event reset
    }
    /**
     * Both buttons only dismiss the dialog, and setCancelable(false) means back cannot close it.
     */
    public void MakeErrorAlert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEventLog.this);

        builder.setIcon(R.drawable.addinfo_click).setTitle("Alert").setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Sends a request for the next page with the saved filter, reached only from a click on the
     * "More Data" row.
     */
    public void RequestMoreData(){

        long date_to ;
        long date_from ;
        int event;
        String card_holder;
        String device_name;

        date_from = m_singleton.getLong("EVENTLOG_FROM");
        date_to = m_singleton.getLong("EVENTLOG_TO");
        event = m_singleton.getInt("EVENTLOG_EVENT");
        card_holder = m_singleton.getString("EVENTLOG_CARDHOLDER");
        device_name = m_singleton.getString("DEVICE_NAME");

        // request the next page
        if(m_Offset<GlobalACS.m_eventLogEx.aTotal)
        {
            // Registered again before each request so the reply is delivered to this activity.
            if(GlobalACS.m_acsServer!=null)
                GlobalACS.m_acsServer.SetListener(this);
            m_Offset+=m_Limit;
            m_Limit  = 25;
            ACSClient.SendGetEventLogExPacket(date_from / 1000l, date_to / 1000l, -1, 0,
                    device_name, event - 1, 0, 0, card_holder, 0, m_Offset, m_Limit);
            // Any previous dialog is dismissed before the reference is replaced, so it is not left
            // on screen.
            if (m_DlgProgress != null) m_DlgProgress.dismiss();

            m_DlgProgress = new ProgressDialog(this);
            String title = getString(R.string.search_title_srcloading);
            m_DlgProgress.setTitle(title);
            String strLoading = getString(R.string.search_msg_srcloading);
            String strCancel = getString(R.string.dialog_cancel);
            m_DlgProgress.setMessage(strLoading);
            m_DlgProgress.setIndeterminate(false);
            m_DlgProgress.setCancelable(false);

            m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (GlobalACS.m_acsServer != null)
                        GlobalACS.m_acsServer.SetListener(null);            // Stop receiving network events
                    if (m_DlgProgress != null) m_DlgProgress.dismiss();
                    m_DlgProgress = null;

                    finish();
                }
            });
            m_DlgProgress.show();

        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventLogListItem item = (EventLogListItem) getItem(position);
    }



    /**
     * Throws IndexOutOfBoundsException for a position outside m_aRowItems.
     */
    private Object getItem(int position) {
    return m_aRowItems.get(position);
}

    @Override
    public void onClick(View v) {
        try {
            switch(v.getId())
            {
                case R.id.backeventlog:
                    m_navigBack.setImageResource(R.drawable.back_click);
                    finish();
                    break;
                case R.id.scaneventlog:
                    m_eventLogScan.setImageResource(R.drawable.scan_click);
                    // Both the global reply list and the rows are cleared so nothing from the
                    // previous search shows while the filter screen is open.
                    GlobalACS.m_eventLogEx.m_EventLogList.clear();
                    m_aRowItems.clear();
                    m_adapter.notifyDataSetChanged();
                    //get data from filter screen
                    startActivityForResult(new Intent(m_context, ActivityEventLogFilter.class), REQUEST_SCAN);
                    break;
            }
        } catch (Exception e) {
            MakeErrorAlert(e.getMessage());
        }
    }
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        long date_to ;
        long date_from ;
        int event;
        String card_holder;
        String device_name;

        // Runs for every result, before the request code is checked.
        if(GlobalACS.m_acsServer!=null)
            GlobalACS.m_acsServer.SetListener(this);
        // The result code and data are not read; the new filter values come from GlobalSingleton.
        if(req== REQUEST_SCAN)
        {
            date_from = m_singleton.getLong("EVENTLOG_FROM");
            date_to = m_singleton.getLong("EVENTLOG_TO");
            event = m_singleton.getInt("EVENTLOG_EVENT");
            card_holder = m_singleton.getString("EVENTLOG_CARDHOLDER");
            device_name = m_singleton.getString("DEVICE_NAME");

            // Cleared again so the new search starts from empty lists, matching m_Offset reset to
            // 0 below.
            GlobalACS.m_eventLogEx.m_EventLogList.clear();
            m_aRowItems.clear();
            // restart paging from the first page
            m_Offset = 0;
            m_Limit = 25;
            ACSClient.SendGetEventLogExPacket(date_from / 1000l, date_to / 1000l, -1, 0,
                    device_name, event - 1, 0, 0, card_holder, 0, m_Offset, m_Limit);
            // Any dialog still showing is closed before a new one replaces it.
            if (m_DlgProgress != null) m_DlgProgress.dismiss();

            m_DlgProgress = new ProgressDialog(this);
            String title = getString(R.string.search_title_srcloading);
            m_DlgProgress.setTitle(title);
            String strLoading = getString(R.string.search_msg_srcloading);
            String strCancel = getString(R.string.dialog_cancel);
            m_DlgProgress.setMessage(strLoading);
            m_DlgProgress.setIndeterminate(false);
            m_DlgProgress.setCancelable(false);

            m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (GlobalACS.m_acsServer != null)
                        GlobalACS.m_acsServer.SetListener(null);            // Stop receiving network events
                    if (m_DlgProgress != null) m_DlgProgress.dismiss();
                    m_DlgProgress = null;

                    finish();
                }
            });
            m_DlgProgress.show();
        }
    }
}
