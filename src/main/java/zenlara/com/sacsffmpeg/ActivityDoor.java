/*
 * Shows a paged list of doors for one access-control device, fetched over the shared ACS
 * connection held in GlobalACS. onResume sends the first page request and shows a blocking
 * progress dialog. The socket listener callback turns the door-info result event into a message
 * for a UI-thread Handler, which appends rows from GlobalACS.m_doorInfoEx and adds a "More Data"
 * row while fewer rows than the reported total are shown. Tapping that row requests the next page,
 * and tapping a door opens its detail screen. The scan button opens a filter screen whose door
 * number and name are read back from GlobalSingleton, and a disconnect event tears down the shared
 * server and device manager and closes the page.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the JASocket listener, so network events arrive through OnNetEventOccurred
 * and UI work is passed on through m_Activity_ACSEvent.
 */
public class ActivityDoor extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, JASocket.JASocketListener {
    /**
     * Request code for the filter screen; onActivityResult compares against it to reload the door
     * filter.
     */
    private int REQUEST_SCAN = 1;
    /**
     * May end with a synthetic "More Data" row that stands for no real door.
     */
    List<DoorListItem> m_aRowItems;	// ListView Items

    ListView m_listView;
    AdapterDoorBase m_adapter;
    Context m_context = null;
    ImageButton    m_navigBack;
    ImageButton    m_doorScan;
    GlobalSingleton m_singleton;

    /**
     * Request code for the detail screen, whose OK result carries a door number and its new
     * status.
     */
    private int REQUEST_DOOR = 2;
    /**
     * -1 means no door-number filter, used when DOOR_NUMBER is unset or empty.
     */
    int m_iDoorNo = -1;
    String m_strDoorName;
    /**
     * Page size and start offset of the most recently requested page; with a limit of 25 the
     * offset goes 0, 25, 50 and so on.
     */
    int m_iLimit;
    int m_iOffset;
    Device m_deviceObj;

    /**
     * At most one progress dialog is kept; each new request dismisses the old one before creating
     * another.
     */
    private ProgressDialog m_DlgProgress;

    /**
     * Created in onCreate on the UI thread, so messages sent to it from the socket callback are
     * handled on that thread.
     */
    public Handler   m_Activity_ACSEvent;
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_door);
        m_context = this;

        // Get Device Object
        if(getIntent().getExtras() != null) {
            m_deviceObj= (Device)getIntent().getSerializableExtra("Device");
        }

        // Display Title
        TextView devtitle = (TextView) findViewById(R.id.doortitle);
        devtitle.setText("Door - " + m_deviceObj.getDeviceName());

        m_aRowItems = new ArrayList<DoorListItem>();

        m_singleton = GlobalSingleton.getInstance(this);
        // Empties the shared door list, so only entries that arrive after this point are turned
        // into rows.
        GlobalACS.m_doorInfoEx.m_DoorInfoList.clear();

        // Events only reach this page if the shared server exists now; onActivityResult registers
        // the listener again later.
        if (GlobalACS.m_acsServer != null)
            GlobalACS.m_acsServer.SetListener(this);

        // Initial Navigation Bar buttons
        m_navigBack = (ImageButton)findViewById(R.id.backdoor);
        m_navigBack.setOnClickListener(this);
        m_doorScan = (ImageButton)findViewById(R.id.scandoor);
        m_doorScan.setOnClickListener(this);

        m_listView = (ListView)findViewById(R.id.listdoor);
        m_adapter = new AdapterDoorBase(ActivityDoor.this, m_aRowItems);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(this);

        // Paging starts at the first row, asking for 25 rows per request.
        m_iOffset = 0;
        m_iLimit = 25;

        String strTemp = null;
        m_iDoorNo = -1;
        // Door filter saved by the filter screen; a missing or empty number leaves -1, and a
        // non-numeric one makes parseInt throw.
        strTemp = m_singleton.getString("DOOR_NUMBER");
        if( strTemp != null && strTemp.length() > 0)
            m_iDoorNo = Integer.parseInt( strTemp);
        m_strDoorName = m_singleton.getString("DOOR_NAME");

        m_Activity_ACSEvent = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch ( msg.what ) {
                    // Result of a page request: close the loading dialog, then rebuild the tail of
                    // the list.
                    case UserDefineMessage.DF_ACSPACKETRESULT_DOORINFOEX:
                        if( m_DlgProgress != null )
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                        try {
                            // Drop the trailing "More Data" row before appending the new page
                            if( m_aRowItems.size() > 0
                                    && m_aRowItems.get(m_aRowItems.size() - 1).getName().compareTo("More Data") == 0 )
                                m_aRowItems.remove(m_aRowItems.size() - 1);

                            // Appends every entry currently in the shared list, in order, after
                            // the rows already shown.
                            ArrayList<GlobalACS.DoorInfo> doorInfoList = GlobalACS.m_doorInfoEx.m_DoorInfoList;
                            for( int iCount = 0; iCount < doorInfoList.size(); ++iCount ) {
                                GlobalACS.DoorInfo info = doorInfoList.get(iCount);
                                DoorListItem item = new DoorListItem(info.aDoorNo, info.aName, info.aStatus);
                                m_aRowItems.add(item);
                            }

                            // Example with 25 rows per page and aTotal 60: row counts go 25 and
                            // then 50 with a "More Data" row after each, then 60 with none.
                            if( m_aRowItems.size() > 0 ) {
                                // More rows are available on the server
                                if( m_aRowItems.size() < GlobalACS.m_doorInfoEx.aTotal ) {
                                    DoorListItem item = new DoorListItem(0, "More Data", 0);
                                    m_aRowItems.add(item);
                                }
                            } else {
                                // Shown only when the list holds no rows at all after this result.
                                Toast.makeText(getApplicationContext(), "There is No Data", Toast.LENGTH_SHORT).show();
                            }
                        } catch( Exception e ) {
                            MakeErrorAlert(e.getMessage());
                        }
                        // Runs on both success and error, so the view shows whatever rows were
                        // added before an exception.
                        m_adapter.notifyDataSetChanged();
                        break;
                    case UserDefineMessage.DF_ACS_DISCONNECTED:
                        // Disconnect closes all connections and stops the device manager, nulls
                        // both globals so other code sees them as gone, then closes this page.
                        if( GlobalACS.m_acsServer != null)
                        {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;
                        }
                        if( GlobalACS.m_deviceMgr != null ) {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }
                        finish();
                        break;
                }
            }
        };
    }

    protected void onResume() {
        super.onResume();
        Log.d("onPostResume","Door");
        // Without a live connection the page closes instead of sending a request.
        if(GlobalACS.IsConnected() == false) {
            finish();
            return ;
        }

        // Each return to this page, including from the filter or detail screen, restarts at the
        // first page; onActivityResult runs before onResume, so a new filter is already in
        // m_iDoorNo and m_strDoorName.
        GlobalACS.m_doorInfoEx.m_DoorInfoList.clear();
        m_aRowItems.clear();
        m_adapter.notifyDataSetChanged();
        m_iOffset = 0;
        // The fourth argument is the offset, fixed at 0 here, and the fifth is the page size; this
        // class always passes -1 as the third.
        ACSClient.SendGetDoorInfoExPacket(m_strDoorName, m_iDoorNo,
                -1, 0, m_iLimit);

        if( m_DlgProgress != null )
            m_DlgProgress.dismiss();
        m_DlgProgress = null;
        m_DlgProgress = new ProgressDialog(this);
        String tmp = getString( R.string.search_title_srcloading);
        m_DlgProgress.setTitle( tmp );
        tmp = getString( R.string.search_msg_srcloading);
        String tmpcancel = getString( R.string.dialog_cancel);
        m_DlgProgress.setMessage( tmp );
        m_DlgProgress.setIndeterminate(false);
        // Back and outside taps do not close it; only the Cancel button or a result message
        // removes it.
        m_DlgProgress.setCancelable(false);

        m_DlgProgress.setButton( AlertDialog.BUTTON_NEUTRAL , tmpcancel,
                new DialogInterface.OnClickListener() {
                    // Cancel detaches this page from the socket before finishing, so it stops
                    // receiving network events.
                    public void onClick( DialogInterface dialog, int whichButton ) {
                        // Stop listening and exit this page
                        if( GlobalACS.m_acsServer != null ) {
                            GlobalACS.m_acsServer.SetListener(null);
                        }
                        if( m_DlgProgress != null )
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                        finish();
                    }
                });
        m_DlgProgress.show();
    }

    /**
     * Position indexes m_aRowItems directly, the same list the adapter shows.
     */
    private Object getItem(int position) {
        return m_aRowItems.get(position);
    }

    /**
     * Both the OK and the Retry button just dismiss the dialog.
     */
    public void MakeErrorAlert( String msg ) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.addinfo_click).setTitle("Alert")
                .setMessage(msg).setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertD = alert.create();
        alertD.show();
    }

    @Override
    public void onClick( View v ) {
        try {
            // Exceptions from either button are caught and ignored.
            switch ( v.getId() ) {
                case R.id.backdoor:
                    m_navigBack.setImageResource(R.drawable.back_click);
                    finish();
                    break;

                case R.id.scandoor:
                    m_doorScan.setImageResource(R.drawable.scan_click);
                    // Clears the shown rows before opening the filter; the list refills in
                    // onResume after the filter screen returns.
                    GlobalACS.m_doorInfoEx.m_DoorInfoList.clear();
                    m_aRowItems.clear();
                    m_adapter.notifyDataSetChanged();

                    Intent	intent = new Intent( m_context, ActivityDoorFilter.class );
                    startActivityForResult(intent, REQUEST_SCAN);
                    break;
            }
        } catch( Exception ex ) {
        }
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        DoorListItem item = (DoorListItem) getItem(position);
        // The marker row is recognised by its name alone, so any row named exactly "More Data" is
        // removed and the next page requested instead of opening a detail screen.
        if( item.getName().compareTo( "More Data" ) == 0 ) {
            m_aRowItems.remove(position);
            m_adapter.notifyDataSetChanged();
            RequestMoreData();
        } else {
            Intent intent = new Intent(m_context, ActivityDoorDetail.class);
            // DoorListItem travels as an Intent extra, so it has to be Serializable or Parcelable.
            intent.putExtra("DoorListItem", item );
            ((Activity) m_context).startActivityForResult(intent, REQUEST_DOOR);
        }
    }

    public void RequestMoreData() {
        // Once the offset reaches aTotal nothing is sent and no dialog appears. With 25 per page
        // and a total of 60, taps move the offset from 0 to 25 to 50, and after that page no
        // marker row is added.
        if( m_iOffset < GlobalACS.m_doorInfoEx.aTotal ) {
            m_iOffset += m_iLimit;
            String strTemp = null;
            // The filter is read again here, so a changed DOOR_NUMBER or DOOR_NAME also applies to
            // later pages.
            m_iDoorNo = -1;
            strTemp = m_singleton.getString("DOOR_NUMBER");
            if (strTemp != null && strTemp.length() > 0) {
                m_iDoorNo = Integer.parseInt(strTemp);
            }
            m_strDoorName = m_singleton.getString("DOOR_NAME");
            ACSClient.SendGetDoorInfoExPacket(m_strDoorName, m_iDoorNo,
                    -1, m_iOffset, m_iLimit);
            if( m_DlgProgress != null )
                m_DlgProgress.dismiss();
            m_DlgProgress = null;
            m_DlgProgress = new ProgressDialog(this);
            String tmp = getString( R.string.search_title_srcloading);
            m_DlgProgress.setTitle( tmp );
            tmp = getString( R.string.search_msg_srcloading);
            String tmpcancel = getString( R.string.dialog_cancel);
            m_DlgProgress.setMessage( tmp );
            m_DlgProgress.setIndeterminate(false);
            m_DlgProgress.setCancelable(false);

            m_DlgProgress.setButton( AlertDialog.BUTTON_NEUTRAL , tmpcancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int whichButton ) {
                            // Stop listening and exit this page
                            if (GlobalACS.m_acsServer != null) {
                                GlobalACS.m_acsServer.SetListener(null);
                            }
                            if (m_DlgProgress != null)
                                m_DlgProgress.dismiss();
                            m_DlgProgress = null;
                            finish();
                        }
                    });
            m_DlgProgress.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Makes this page the socket listener again whenever a child screen returns.
        if( GlobalACS.m_acsServer != null )
            GlobalACS.m_acsServer.SetListener(this);
        if (requestCode == REQUEST_SCAN ) {

            String strTemp = null;
            m_iDoorNo = -1;
            strTemp = m_singleton.getString("DOOR_NUMBER");
            if( strTemp != null && strTemp.length() > 0)
                m_iDoorNo = Integer.parseInt( strTemp);
            m_strDoorName = m_singleton.getString("DOOR_NAME");

            // Only resets state; onResume, which runs after this, sends the first-page request
            // with the new filter.
            GlobalACS.m_doorInfoEx.m_DoorInfoList.clear();
            m_aRowItems.clear();
            m_adapter.notifyDataSetChanged();
            m_iOffset = 0;
        } else if (requestCode == REQUEST_DOOR ) {
            if( RESULT_OK == resultCode) {
                // Updates the first row whose door number matches, and with no match only the
                // adapter is refreshed; a missing extra gives door 0 and status 0.
                int iDoorNum = data.getIntExtra("doornum", 0);
                int iNewStatus = data.getIntExtra("status", 0);

                int iCount;
                for( iCount = 0; iCount < m_aRowItems.size(); ++iCount) {
                    if( m_aRowItems.get(iCount).getDoor() == iDoorNum ) {
                        m_aRowItems.get(iCount).setStatus(iNewStatus);
                        break;
                    }
                }
                m_adapter.notifyDataSetChanged();
                System.out.println("Set Door Lock Result " + iDoorNum + " Status = " + iNewStatus);
            }
        }
    }

    @Override
    public void OnNetEventOccurred(JASocket.MyEvent iEvent) {
        // Only events 42, 2122 and 2125 change anything here; 2120 and 2127 just print, and the
        // other listed IDs do nothing.
        if( 41 == iEvent.GetEventID() ) {

        } else if( 42 == iEvent.GetEventID() ) {
            // The handler is built in onCreate, so this null check only skips events that arrive
            // before then.
            if( m_Activity_ACSEvent != null ) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(msg);
            }
        } else if( 52 == iEvent.GetEventID() ){
        } else if( 54 == iEvent.GetEventID() ){
        } else if( 53 == iEvent.GetEventID() ){
        } else if( 2120 == iEvent.GetEventID() ) {
            System.out.println("Set Door Lock Call");
        } else if( 2127 == iEvent.GetEventID() ) {
            System.out.println("Get Door Lock Call");
        } else if( 2122 == iEvent.GetEventID() ) {
            if( m_Activity_ACSEvent != null ) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_ACSPACKETRESULT_DOORINFOEX;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(msg);
            }
        } else if( 2123 == iEvent.GetEventID() ) {
        } else if( 2121 == iEvent.GetEventID() ) {
        } else if( 2118 == iEvent.GetEventID() ) {
        } else if( 2125 == iEvent.GetEventID() ) {
            // Closes the page directly from this callback instead of going through the handler.
            finish();
        }
        // Every path resets the event's ID to 0 after dispatch.
        iEvent.SetEventID(0);
    };

}
