/*
 * Shows the threat levels known to the access-control server as a list and sends the level the
 * adapter holds when the save button is pressed. onCreate registers the activity as the network
 * listener, builds the rows and adapter, creates the Handler, and only then asks for threat info.
 * OnNetEventOccurred does not touch the views; it turns event ids into Handler messages, so list
 * changes run on the main thread that created the Handler. A threat info reply rebuilds the rows
 * and then requests the current level, whose reply tells the adapter which level to mark.
 */
package zenlara.com.sacsffmpeg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class ActivityEmergency extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, JASocket.JASocketListener{

    List<EmergencyListItem> m_aRowItems;
    ListView m_listView;
    ImageButton m_navigBack;
    public Handler m_Activity_ACSEvent;
    AdapterEmergencyBase m_adapter;
    ImageButton m_emergSave;
    Device m_deviceObj;
    Context m_context=null;
    GlobalSingleton m_singleton;

    /**
     * Scales by the system display density and truncates, e.g. 3 dp at density 1.5 gives 4.5,
     * returned as 4.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Inverse of dpToPx with the same truncation, e.g. 5 px at density 2.0 gives 2.5, returned as
     * 2.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);

        // Registered first so OnNetEventOccurred receives events; until m_Activity_ACSEvent is
        // assigned below, its null checks drop any event that arrives.
        if(GlobalACS.m_acsServer!=null)
            GlobalACS.m_acsServer.SetListener(this);
        m_listView = (ListView) findViewById(R.id.listEmergency);
        m_context=this;

        Intent iin= getIntent();
        Bundle b = iin.getExtras();
        // Without extras m_deviceObj stays null.
        if(b!=null)
            m_deviceObj =(Device) iin.getSerializableExtra("Device");

        m_navigBack=(ImageButton) findViewById(R.id.backemerg);
        m_navigBack.setOnClickListener(this);

        m_emergSave=(ImageButton) findViewById(R.id.saveemerg);
        m_emergSave.setOnClickListener(this);

        // Setting up the list
        m_aRowItems = new ArrayList<EmergencyListItem>();
        m_listView = (ListView) findViewById(R.id.listEmergency);
        m_adapter = new AdapterEmergencyBase(ActivityEmergency.this, m_aRowItems);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            RadioButton yes = (RadioButton) findViewById(R.id.emergradiobutton);
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                            // Both globals are nulled after shutdown, so code that tests them for
                            // null sees no server or device manager afterwards.
                            GlobalACS.m_acsServer = null;
                        }
                        if(GlobalACS.m_deviceMgr!= null)
                        {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }
                        finish();
                        break;
                    case UserDefineMessage.DF_ACSPACKETRESULT_THREATINFOEX://threat info received
                        // Cleared first so a repeated threat info reply replaces the rows instead
                        // of appending a second copy.
                        m_aRowItems.clear();
                        // This fixed row always sits at position 0, so the threat from
                        // m_ThreatList index i lands at position i + 1.
                        EmergencyListItem first = new EmergencyListItem("DISABLE", "disable threat level");
                        m_aRowItems.add(first);

                        try {
                            ArrayList<GlobalACS.ThreatInfo> threatList =  GlobalACS.m_ThreatList;
                            for (int i = 0; i < threatList.size(); i++){
                                GlobalACS.ThreatInfo threat = threatList.get(i);
                                EmergencyListItem item = new EmergencyListItem(threat.aDescription,"Threat Level is "+threat.aDescription);
                                m_aRowItems.add(item);
                            }
                        } catch (Exception e) {
                            // Rows added before the exception stay in the list, and the level
                            // request below is still sent.
                            MakeErrorAlert(e.getMessage());
                        }
                        //get threat level
                        ACSClient.SendGetThreatLevelPacket();
                        break;
                    case UserDefineMessage.DF_ACSPACKETRESULT_THREATGETLEVEL://threat level received
                        // Runs on the main thread; notifyDataSetChanged redraws the rows with the
                        // new marked level.
                        m_adapter.setEmergencyLevel(GlobalACS.m_iThreatlevel);
                        m_adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        // Sent last in onCreate, after the Handler exists, so the reply can be posted to it.
        ACSClient.SendGetThreatInfoExPacket();
    }
    public void MakeErrorAlert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEmergency.this);


        // Both buttons only dismiss the dialog, and setCancelable(false) means back cannot close
        // it.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        try {
            switch(v.getId())
            {
                case R.id.backemerg:
                    // The pressed image is set just before finish closes the screen.
                    m_navigBack.setImageResource(R.drawable.back_click);
                    finish();
                    break;
                case R.id.saveemerg:
                    // Sends whatever level the adapter currently holds. Any exception from here is
                    // shown in an alert.
                    int threatLevel = m_adapter.getEmergencyLevel();
                    System.out.println("threatLevel   ==" + threatLevel);
                    // The value is read from the adapter at press time, so it reflects any row the
                    // adapter recorded since the level reply.
                    ACSClient.SendSetThreatLevelPacket(threatLevel);
                    break;
            }
        } catch (Exception e) {
            MakeErrorAlert(e.getMessage());
        }
    }
    @Override
    protected void onResume()
    {

        super.onResume();
        Log.d("onPostResume", "Emergency");
        // Checked on every resume, so returning to this screen after the connection is gone closes
        // it at once.
        if(!GlobalACS.IsConnected()){
            finish();
        }
    }
    @Override
    public void OnNetEventOccurred(JASocket.MyEvent argMyEvent) {
        // Ids 41, 2121, 2122 and 2123 do nothing here, and 2120, 2127 and 2118 only print; the
        // rest post a message with zero args to the Handler.
        if(41 == argMyEvent.GetEventID())
		{

		}
		else if(42 == argMyEvent.GetEventID())
		{
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				m.what=UserDefineMessage.DF_ACS_DISCONNECTED;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
		else if(52 == argMyEvent.GetEventID())
		{
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				// Posted with a literal what value; the Handler acts only on the three message
				// kinds in its switch and ignores any other.
				m.what=3014;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
		else if(54 == argMyEvent.GetEventID())
		{
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				m.what=3017;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
		else if(53 == argMyEvent.GetEventID())
		{
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				m.what=3016;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
		else if(2120 == argMyEvent.GetEventID()){
			System.out.println("Set Door Lock Call");
		}
		else if(2127 == argMyEvent.GetEventID()){
			System.out.println("Get Door Lock Call");
		}
		else if(2122 == argMyEvent.GetEventID() || 
				2123 == argMyEvent.GetEventID() || 
				2121 == argMyEvent.GetEventID()
				){
		}
		else if(2118 == argMyEvent.GetEventID()){
			System.out.println("Threat Info Activity Call");
		}
        else if(2125 == argMyEvent.GetEventID())
		{
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				m.what=3015;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
        else if(2126 == argMyEvent.GetEventID())
		{
			System.out.println("Threat Info Activity Call");
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				// Ids 2126 and 2129 both lead to the same rebuild of the threat rows.
				m.what=UserDefineMessage.DF_ACSPACKETRESULT_THREATINFOEX;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
        else if(2129 == argMyEvent.GetEventID())
		{
			System.out.println("Threat Info Activity Call");
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				m.what=UserDefineMessage.DF_ACSPACKETRESULT_THREATINFOEX;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
		else if(2128 == argMyEvent.GetEventID()){
			System.out.println("Threat level Activity Call");
			if(m_Activity_ACSEvent!=null){
                Message m =new Message();
				// This message makes the Handler apply GlobalACS.m_iThreatlevel to the adapter.
				m.what=UserDefineMessage.DF_ACSPACKETRESULT_THREATGETLEVEL;
				m.arg1=0;
				m.arg2=0;
				m_Activity_ACSEvent.sendMessage(m);
			}
		}
        // Zero matches none of the branches above, so if the same MyEvent object is handled again
        // it posts nothing.
        argMyEvent.SetEventID(0);	// Event reset
    }


}
