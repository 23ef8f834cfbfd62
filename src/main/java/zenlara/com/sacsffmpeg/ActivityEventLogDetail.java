/*
 * Shows the details of one event log entry, passed in the launching intent under
 * "EventLogListItem". Rows whose value is empty or zero are hidden, and the remaining rows link to
 * the door detail and recorded video screens. The activity registers itself as listener of the
 * shared ACS server. OnNetEventOccurred turns the socket events it cares about into messages on
 * m_Activity_EventLogDetail, so that view changes happen on the thread that built that handler in
 * onCreate. When the entry has a video tag, onCreate asks the server for play video info, and the
 * result in GlobalACS.m_PlayVideoInfo decides whether the video arrow appears; GotoVideoTag later
 * hands that same object to the player. A disconnect event tears down the shared server and device
 * manager and closes the screen.
 */
package zenlara.com.sacsffmpeg;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityEventLogDetail extends AppCompatActivity implements  AdapterView.OnItemClickListener, View.OnClickListener, JASocket.JASocketListener {
    ImageButton m_navigBack;
    ImageButton m_elogdetailuserarrow;
    ImageButton m_elogdetailcardarrow ;
    ImageButton m_elogdetaildevarrow;
    ImageButton m_elogdetailvideoarrow;
    Context m_context = null;

    /**
     * Handles disconnect and play video info messages. It is created in onCreate only after the
     * views are filled, so until then OnNetEventOccurred and the alert's Retry button skip posting
     * because of their null checks.
     */
    public Handler m_Activity_EventLogDetail;
    EventLogListItem m_EventLogitem = null;
    /**
     * Each delayed message carries a tapped row's view id in what, and its handler restores that
     * row's normal background.
     */
    private Handler m_timerHandler;

    /**
     * Shows a non-cancelable alert with the given text. OK only dismisses it, while Retry posts a
     * message with what 52 and arg1 0 to m_Activity_EventLogDetail when that handler exists.
     */
    public void MakeErrorAlert(String Msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
// Add the buttons
        builder.setIcon(R.drawable.addinfo_click);
        builder.setTitle("Alert").setMessage(Msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if(m_Activity_EventLogDetail!=null )
                {
                    android.os.Message msg=new android.os.Message();
                    msg.what = 52;
                    msg.arg1 = 0;
                    m_Activity_EventLogDetail.sendMessage(msg);
                }
            }
        });
// Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The entry is read only from this extra, and it is the sole source of every value shown
        // below.
        if(null != getIntent().getExtras())
        {
            m_EventLogitem= (EventLogListItem) getIntent().getSerializableExtra("EventLogListItem");
        }

        setContentView(R.layout.activity_event_log_detail);


        m_context=this;

        if(GlobalACS.m_acsServer!=null)
        {
            // Makes this activity receive the shared server's network events through
            // OnNetEventOccurred; nothing is registered when no server exists.
            GlobalACS.m_acsServer.SetListener(this);
        }
        try {
            m_navigBack = (ImageButton)findViewById(R.id.backelogdet);
            m_navigBack.setOnClickListener(this);

            TextView pelogdetailtimevalue = (TextView)findViewById(R.id.elogdetailtimevalue);
            TextView pelogdetaildevicevalue = (TextView)findViewById(R.id.elogdetaildevicevalue);

            LinearLayout plineartype=(LinearLayout)findViewById(R.id.linearType);
            plineartype.setOnClickListener(this);
            TextView pelogdetailtypevalue = (TextView)findViewById(R.id.elogdetailtypevalue);
            View pview = findViewById(R.id.border3);
            m_elogdetaildevarrow=(ImageButton)findViewById(R.id.elogdetailtypearrow);


            LinearLayout plinearcardholder=(LinearLayout)findViewById(R.id.linearcardholder);
            plinearcardholder.setOnClickListener(this);
            TextView pelogdetailcardholder= (TextView)findViewById(R.id.elogdetailcardholdervalue);
            View pview2 = findViewById(R.id.border4);
            m_elogdetailuserarrow=(ImageButton)findViewById(R.id.elogdetailcardholderarrow);

            LinearLayout plinearcard=(LinearLayout)findViewById(R.id.linearcard);
            plinearcard.setOnClickListener(this);
            TextView pelogdetailcardvalue = (TextView)findViewById(R.id.elogdetailcardvalue);
            View pview3 = findViewById(R.id.border5);
            m_elogdetailcardarrow=(ImageButton)findViewById(R.id.elogdetailcardarrow);

            TextView pelogdetailevent = (TextView)findViewById(R.id.elogdetaileventvalue);

            LinearLayout plinearvideotag=(LinearLayout)findViewById(R.id.linearvideotag);
            plinearvideotag.setOnClickListener(this);
            TextView pelogdetailvideotagvalue = (TextView)findViewById(R.id.elogdetailvideotagvalue);
            View pview4 = findViewById(R.id.border7);
            m_elogdetailvideoarrow=(ImageButton)findViewById(R.id.elogdetailvideotagarrow);

            // All four arrows share onClick with the rows, which tells them apart by view id.
            m_elogdetaildevarrow.setOnClickListener(this);
            m_elogdetailuserarrow.setOnClickListener(this);
            m_elogdetailcardarrow.setOnClickListener(this);
            m_elogdetailvideoarrow.setOnClickListener(this);

            pelogdetailtimevalue.setText(m_EventLogitem.getTime());
            pelogdetaildevicevalue.setText( m_EventLogitem.getDeviceName());
            pelogdetailtypevalue.setText(m_EventLogitem.getTypeString());
            pelogdetailcardholder.setText(m_EventLogitem.getOwner());
            // Card number and video tag are ints shown as decimal text; further down, a value of 0
            // hides the matching row.
            pelogdetailcardvalue.setText(Integer.toString(m_EventLogitem.getCardNum()));
            pelogdetailvideotagvalue.setText(Integer.toString(m_EventLogitem.getVideoTag()));
            // The type row and its border are always hidden, so its arrow, the only caller of
            // GotoDoorDetail, is never on screen.
            plineartype.setVisibility(View.GONE);
            pview.setVisibility(View.GONE);
            pelogdetailevent.setText(m_EventLogitem.getEvent());

            // An empty owner string hides the cardholder row and its border; any non-empty owner
            // leaves them as laid out.
            if(m_EventLogitem.getOwner().length()>0)
            {

            }else
            {
                plinearcardholder.setVisibility(View.GONE);
                pview2.setVisibility(View.GONE);
            }

                // A card number of 0 or less hides the card row and border. A positive one, for
                // example 1234, keeps the row and shows its arrow.
                if(m_EventLogitem.getCardNum()>0)
                {
                    m_elogdetailcardarrow.setVisibility(View.VISIBLE);
                }
                else
                {
                    plinearcard.setVisibility(View.GONE);
                    pview3.setVisibility(View.GONE);
                }
                int iVideoTag = m_EventLogitem.getVideoTag();
                // A positive tag keeps the row but hides its arrow until the server answers. A tag
                // of 0 or less hides the row and border, and no request is sent at the end of
                // onCreate.
                if(iVideoTag > 0)
                {
                    // The arrow stays hidden until the play video info result arrives
                    m_elogdetailvideoarrow.setImageResource(R.drawable.capture_normal);
                    m_elogdetailvideoarrow.setVisibility(View.GONE);
                }
                else
                {
                    plinearvideotag.setVisibility(View.GONE);
                    pview4.setVisibility(View.GONE);
                }

        }
        catch (Exception ex)
        {
            MakeErrorAlert(ex.getMessage());
        }

        // Restores the row background after the click highlight
        m_timerHandler=new Handler() {
            public void handleMessage(Message msg) {
                // msg.what is the row's view id, so one handler serves both clickable rows.
                LinearLayout layout = (LinearLayout)findViewById(msg.what);
                layout.setBackgroundColor(0xFF262626);
            }
        };
        m_Activity_EventLogDetail=new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what)
                {
                    // Disconnects and stops the shared server and device manager before clearing
                    // the globals, so other screens find no connection, then closes this screen.
                    case UserDefineMessage.DF_ACS_DISCONNECTED :
                        if(GlobalACS.m_acsServer!=null)
                        {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer=null;
                        }
                        if(GlobalACS.m_deviceMgr!=null)
                        {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr=null;
                        }
                        finish();
                        break;
                    case UserDefineMessage.DF_ACSPACKETRESULT_PLAY_VIDEO_INFO:
                        // An iResult of 0 reveals the video arrow. Any other value keeps it
                        // hidden, although the row itself stays clickable.
                        if(GlobalACS.m_PlayVideoInfo.iResult == 0)
                        {
                            m_elogdetailvideoarrow.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            m_elogdetailvideoarrow.setVisibility(View.GONE);
                        }

                        break;
                }
            }
        };

        // The request carries the tag and the event time. Its result is handled as event 2143 and
        // forwarded as message 3030, so it is sent once that handler exists.
        if(m_EventLogitem.getVideoTag() > 0)
            ACSClient.SendGetPlayVideoInfoPacket(m_EventLogitem.getVideoTag(),m_EventLogitem.getTime());
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("onPostResume", "Event Log Detail");
        // Closes the screen as soon as it returns to the front without a connection, so the
        // details are never shown against a dropped server.
        if(false == GlobalACS.IsConnected()) {
            finish();
            return;
        }

    }
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


    }

    private void GotoCardholder()
    {

    }
    private void GotoCard()
    {

    }

    private void GotoDoorDetail()
    {
        try {
            Intent intentDoorDetail = new Intent(m_context, ActivityDoorDetail.class);
            // The door screen receives only the device port, with an empty name and 0 for the
            // other DoorListItem fields.
            DoorListItem item = new DoorListItem(m_EventLogitem.getDevicePort(), "", 0);
            intentDoorDetail.putExtra("DoorListItem", item);
            m_context.startActivity(intentDoorDetail);
        }catch (Exception e)
        {
            MakeErrorAlert(e.getMessage());

        }
    }

    private void GotoVideoTag()
    {

        // Relies on GlobalACS.m_PlayVideoInfo, which the request sent from onCreate fills. The
        // player opens in playback mode because IsLive is false.
        m_elogdetailvideoarrow.setImageResource(R.drawable.capture_normal);
        Intent intent=new Intent(m_context,ActivityEventLogVideoView.class);
        intent.putExtra("IsLive", false);
        intent.putExtra("VideoInfo", GlobalACS.m_PlayVideoInfo);
        m_context.startActivity(intent);
    }
    @Override
    public void onClick(View v){
    switch(v.getId())
    {
        case R.id.backelogdet:
            try {
                // Shows the pressed back icon just before the activity closes.
                m_navigBack.setImageResource(R.drawable.back_click);
                finish();
            } catch (Exception ex) {
                MakeErrorAlert(ex.getMessage());
            }

            break;
        case R.id.elogdetailtypearrow: GotoDoorDetail(); break;

        case R.id.linearcard:
        {
            // Darkens the tapped row to 0xFF161616 and asks m_timerHandler to restore 0xFF262626
            // after 200 ms, keyed by the row's id, before navigating.
            LinearLayout pRow = (LinearLayout) findViewById(v.getId());
            pRow.setBackgroundColor(0xFF161616);
            m_timerHandler.sendEmptyMessageDelayed(v.getId(),200);
            GotoCard();
        }
            break;
        case R.id.elogdetailcardarrow:
            GotoCard();
            break;
        case R.id.elogdetailcardholderarrow: GotoCardholder(); break;

        case R.id.linearvideotag:
        {
            LinearLayout pRow = (LinearLayout) findViewById(v.getId());
            pRow.setBackgroundColor(0xFF161616);
            m_timerHandler.sendEmptyMessageDelayed(v.getId(),200);
            GotoVideoTag();
        }
            break;
        case R.id.elogdetailvideotagarrow: GotoVideoTag(); break;
        default:
            break;
    }
    }
    @Override
    public void OnNetEventOccurred(final JASocket.MyEvent event)
    {
        // Only events 42 and 2143 have an effect. Each is forwarded as a message, so the handler
        // and not this method touches the views.
        switch(event.GetEventID())
        {
            case 41:
                break;
            case 42:
                // Event 42 is handled as the connection dropping and leads to the teardown in
                // m_Activity_EventLogDetail.
                if(this.m_Activity_EventLogDetail!=null)
                {
                    android.os.Message msg=new android.os.Message();
                    msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    this.m_Activity_EventLogDetail.sendMessage(msg);
                }
                break;
            case 52:
                break;
            case 54:
                break;
            case 2143:
                System.out.println("Play Video Info");
                System.out.println("EID_ACSPLAYVIDEOINFOPACKETRESULT" );
                if(this.m_Activity_EventLogDetail!=null)
                {
                    android.os.Message msg=new android.os.Message();
                    msg.what = UserDefineMessage.DF_ACSPACKETRESULT_PLAY_VIDEO_INFO;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    this.m_Activity_EventLogDetail.sendMessage(msg);
                }
                break;
            default:
                break;
        }
        // Every event, handled or not, has its id reset to 0 once it has been dispatched here.
        event.SetEventID(0);
    }



}
