/*
 * Shows the details of one card passed in the intent and lets the user change its access levels.
 * onCreate makes this activity the listener on the shared server. It then either asks the server
 * for card info, when the card's user number is zero, or builds label/value rows straight from the
 * card. Network events reach OnNetEventOccurred, which either acts directly or posts Messages to
 * m_Activity_ACSEvent. That handler then requests access levels, or on disconnect stops the shared
 * server and device manager and closes. The access-level screen is started with request code 1,
 * and onActivityResult stores its result on the card and sends it to the server.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityCardDetail extends AppCompatActivity implements JASocket.JASocketListener{

    /**
     * Row labels are taken by index in onCreate. Indexes 0–4 are always shown, 5 is the
     * never-expired flag, and 6 and 7 appear only when the card can expire.
     */
    public static final String[] m_carddetail = {"Card Format", "Card Number", "Key Number", "Card Status","Card Type","Never Expired", "Activation Date", "Expiration Date"
    };
    public static final String[] m_value = new String[6];

    /**
     * Backing list shared with m_adapter, so the rows added to it in onCreate are what the
     * ListView displays.
     */
    List<CardDetailListItem> m_aRowItems;
    ImageView m_navigBack;
    Button m_buttonaccesslevel;
    AdapterCardDetailBase m_adapter;
    ListView m_listView;
    CardDetailListItem m_selItem;

    /**
     * Follow-up work for network events runs here. The field is null until onCreate assigns it,
     * which is why OnNetEventOccurred checks it before posting.
     */
    public Handler m_Activity_ACSEvent;

    Context m_context = null;

    /**
     * The card on display, read from the "CardListItem" extra. It stays null when the intent has
     * no extras, and onActivityResult changes its access level and select type in place.
     */
    CardListItem m_selectitem = null;

    public ActivityCardDetail() {

        m_selItem = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras() != null) {
            m_selectitem = (CardListItem) getIntent().getSerializableExtra("CardListItem");
        }
        // Routes server events to OnNetEventOccurred while this screen is open. onActivityResult
        // registers again after the access-level screen returns.
        if( null != GlobalACS.m_acsServer)
        {
            GlobalACS.m_acsServer.SetListener(this);
        }

        setContentView(R.layout.activity_card_detail);
        this.m_context = this;
        m_buttonaccesslevel = (Button) findViewById(R.id.buttonaccesslevel);
        m_buttonaccesslevel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Darkens the button as pressed feedback. onActivityResult sets it back to
                // 0xFF444444 when request code 1 returns.
                m_buttonaccesslevel.setBackgroundColor(0xFF333333);
                System.out.println("Access Level Activity Call");
                Intent next = new Intent(m_context, ActivityCardAccessLevel.class);
                // Sends the same card on as a Serializable extra. Request code 1 is the value
                // onActivityResult matches.
                next.putExtra("CardListItem", m_selectitem);
                ((Activity)m_context).startActivityForResult(next,1);
            }
        });

        m_navigBack = (ImageView)findViewById(R.id.backcarddet);
        m_navigBack.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
            m_navigBack.setImageResource(R.drawable.back_click);
                finish();
            }
        });
        m_aRowItems = new ArrayList<>();
        m_listView = (ListView)findViewById(R.id.carddetaillist);
        m_adapter = new AdapterCardDetailBase(this, m_aRowItems);
        m_listView.setAdapter(m_adapter);

        m_Activity_ACSEvent = new Handler() {
            public void handleMessage(Message m) {
                switch (m.what) {
                    // card info received: request its access levels
                    case UserDefineMessage.DF_ACSPACKETRESULT_CARDINFO:
                        // Answers the card-info request sent when the user number is zero, by
                        // asking the server for that card's access levels.
                        ACSClient.SendGetCardAccessLevel(m_selectitem.getCard());
                        break;

                    // connection lost: tear down and close
                    case UserDefineMessage.DF_ACS_DISCONNECTED:
                        // Disconnects and stops both shared globals and nulls them, so GlobalACS
                        // no longer holds them, before closing this screen.
                        if (GlobalACS.m_acsServer != null)
                        {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;
                        }
                        if (GlobalACS.m_deviceMgr != null)
                        {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }
                        ((ActivityCardDetail)m_context).finish();
                        break;
                }
            }
        };
        // A user number of zero takes the server path: only a card-info request is sent and no
        // rows are added here. Any other value fills the rows from the card already in hand.
        if(m_selectitem.getUserNum() == 0) {
            ACSClient.SendGetCardInfoPacket(m_selectitem.getCard());
        }
        else {
            CardDetailListItem item7;

            CardDetailListItem item = new CardDetailListItem(m_carddetail[0], m_selectitem.getFormatName());
            m_aRowItems.add(item);

            CardDetailListItem item1 = new CardDetailListItem(m_carddetail[1], String.valueOf(m_selectitem.getCardNumber()));
            m_aRowItems.add(item1);

            CardDetailListItem item2 = new CardDetailListItem(m_carddetail[2], String.valueOf(m_selectitem.getKeyNumber()));
            m_aRowItems.add(item2);

            CardDetailListItem item3 = new CardDetailListItem(m_carddetail[3], m_selectitem.getStatusText(m_context));
            m_aRowItems.add(item3);

            CardDetailListItem item4 = new CardDetailListItem(m_carddetail[4], m_selectitem.getTypeText(m_context));
            m_aRowItems.add(item4);

            // For example, getNeverExpire() returning 1 gives six rows ending "Never Expired:
            // Yes". Returning 0 gives eight rows: "No", then the activation and expiration dates.
            if (m_selectitem.getNeverExpire() > 0){
                item7 = new CardDetailListItem(m_carddetail[5], "Yes");
                m_aRowItems.add(item7);
            }
            else{
                item7 = new CardDetailListItem(m_carddetail[5], "No");
                m_aRowItems.add(item7);
                String actdate =  m_selectitem.getActDate();
                CardDetailListItem item5 = new CardDetailListItem(m_carddetail[6], actdate);
                m_aRowItems.add(item5);

                String expdate =  m_selectitem.getExpDate();
                CardDetailListItem item6 = new CardDetailListItem(m_carddetail[7], expdate);
                m_aRowItems.add(item6);

            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onPostResume","Card Detail");

        // Closes the screen whenever it resumes without a connection, including on return from the
        // access-level screen.
        if(!GlobalACS.IsConnected())
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( null != GlobalACS.m_acsServer)
        {
            GlobalACS.m_acsServer.SetListener(this);
        }
        if(1 == requestCode)
        {
            // Restores the button colour for any result, including a cancelled one.
            m_buttonaccesslevel.setBackgroundColor(0xFF444444);
            if (RESULT_OK == resultCode)
            {
                // Only on RESULT_OK are the returned levels and select type stored on the card and
                // sent to the server. The select type defaults to 1 when the extra is missing.
                int[] accesslevel = data.getIntArrayExtra("AccessLevel");
                int selecttype = data.getIntExtra("SelectType", 1);
                m_selectitem.setAccessLevel(accesslevel);
                m_selectitem.setSelectType(selecttype);
                ACSClient.SendSetCardAccessLevel(m_selectitem.getCard(), selecttype, accesslevel);
            }
        }
    }

    /**
     *  Network event listener.
     */
    @Override
    public void OnNetEventOccurred(JASocket.MyEvent e)
    {
        // Event 41 is skipped entirely. Of the others, only 42, 2116 and 2125 have an effect here:
        // 42 and 2116 post handler messages, and 2125 closes the activity directly. The rest only
        // print or do nothing.
        if(41 != e.GetEventID())
        {
            if(42 == e.GetEventID())
            {
                if (m_Activity_ACSEvent != null) {
                    // Only m.what is read by the handler, so arg1 and arg2 carry nothing.
                    Message m = new Message();
                    m.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                    m.arg1 = 0;
                    m.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(m);
                }
            }
            else if(52 == e.GetEventID())
            {
            }
            else if(54 == e.GetEventID())
            {
            }
            else if(53 == e.GetEventID())
            {
            }
            else if(2120 == e.GetEventID())
            {
                System.out.println("Set Door Lock Call");
            }
            else if(2127 == e.GetEventID())
            {
                System.out.println("Get Door Lock Call");
            }
            else if(2122 == e.GetEventID())
            {
            }
            else if(2123 == e.GetEventID())
            {
            }
            else if(2121 == e.GetEventID())
            {
            }

            else if(2118 == e.GetEventID())
            {

            }
            else if(2125 == e.GetEventID())
            {
                ActivityCardDetail.this.finish();
            }
            else if(2117 == e.GetEventID())
            {
                System.out.println("EID_ACSUSERINFOPACKETRESULT");
            }
            else if(2116 == e.GetEventID())
            {
                System.out.println("EID_ACSCARDINFOPACKETRESULT");
                if (m_Activity_ACSEvent != null) {
                    Message m = new Message();
                    m.what = UserDefineMessage.DF_ACSPACKETRESULT_CARDINFO;
                    m.arg1 = 0;
                    m.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(m);
                }
            }
        }
        // Resets the event ID after every event, including the skipped 41.
        e.SetEventID(0);
    }
}
