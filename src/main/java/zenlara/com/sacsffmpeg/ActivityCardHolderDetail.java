/*
 * Shows one card holder's fields as a read-only list of label and value rows and opens the photo
 * and card screens for that holder. The holder arrives in the intent. If its first name is empty,
 * the screen asks the controller for the full record and fills the rows when event 2117 reports
 * the answer; otherwise it fills them at once from the passed item. OnNetEventOccurred turns the
 * events it acts on into handler messages, so the list and the shared connection globals are
 * changed on the handler's thread. Message 3027 restores the button colours that touching the
 * buttons darkens.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityCardHolderDetail extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, JASocket.JASocketListener {

    // Array of strings...
    public static final String m_astrCardholderdetail[] = {"First Name", "Middle Name", "Last Name", "Phone Number", "Cell Phone", "E-mail",
                                                                "Use ADA Timing", "Exempt", "Threat Level"};

    public static final String value[] = new String[10];

    Context m_context= null;
    CardHolderDetailListItem selItem = null;
    List<CardHolderDetailListItem> m_aRowItems;
    AdapterCardHolderDetailBase m_adapter;
    ListView    m_listView;
    ImageView     m_navigBack;
    GlobalSingleton m_singleton;
    CardHolderListItem m_itemCardHolder = null;
    Button      m_buttonImage;
    Button      m_buttonCard;
    /**
     * Class-wide, so it holds the user number from whichever detail screen filled its rows last;
     * both fill paths set it.
     */
    public static int m_iUserNum;

    /**
     * Created in onCreate; every network event this screen acts on, and the 3027 colour reset, is
     * handled through it.
     */
    public Handler m_Activity_ACSEvent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        m_context= this;
        m_singleton = GlobalSingleton.getInstance(this);

        // Registered before the handler exists; the null checks in OnNetEventOccurred drop any
        // event that arrives before it is created further down.
        if ( GlobalACS.m_acsServer != null ) {
            GlobalACS.m_acsServer.SetListener(this);
        }

        if ( extras != null ) {
            m_itemCardHolder = (CardHolderListItem)getIntent().getSerializableExtra("CardHolderListItem");
        }
        setContentView(R.layout.activity_card_holder_detail);

        m_navigBack = (ImageView) findViewById(R.id.backcardholderdet);
        m_navigBack.setOnClickListener(this);

        m_buttonImage = (Button)findViewById(R.id.buttonimage);
        // Darkens the button on every touch event; the click handler later posts 3027 to restore
        // the colour.
        m_buttonImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.setBackgroundColor(0xFF161616);
                return false;//这里必须得改为false,因为要触发移动，down，up事件
            }
        });

        m_buttonCard = (Button)findViewById(R.id.buttonCard);
        m_buttonCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.setBackgroundColor(0xFF161616);
                return false;//这里必须得改为false,因为要触发移动，down，up事件
            }
        });

        m_aRowItems = new ArrayList<CardHolderDetailListItem>();
        m_listView = (ListView) findViewById(R.id.cardholderdetaillist);

        // The adapter shares m_aRowItems, so rows change by editing this list and calling
        // notifyDataSetChanged.
        m_adapter = new AdapterCardHolderDetailBase(this, m_aRowItems);
        m_listView.setAdapter(m_adapter);

        m_Activity_ACSEvent = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // controller disconnected
                    case UserDefineMessage.DF_ACS_DISCONNECTED: {
                        // Closes all connections on the shared server and stops the device
                        // manager, clears both globals, then closes the screen.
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
                    break;

                    // user info received
                    case UserDefineMessage.DF_ACSPACKETRESULT_USERINFO: {
                        // Clearing first means repeated answers replace the rows instead of
                        // appending another nine.
                        m_aRowItems.clear();
                        // The record is read from GlobalACS.m_UserInfo, where the network layer
                        // left it; only the rows and m_iUserNum take it, while m_itemCardHolder
                        // keeps the passed item, which is what the image and card buttons send.
                        CardHolderListItem item = new CardHolderListItem(GlobalACS.m_UserInfo.aUserNo, GlobalACS.m_UserInfo.aFirstName,
                                GlobalACS.m_UserInfo.aMiddleName,
                                GlobalACS.m_UserInfo.aLastName,
                                GlobalACS.m_UserInfo.aUserImageName,
                                GlobalACS.m_UserInfo.aPhoneNumber,
                                GlobalACS.m_UserInfo.aCellNumber,
                                GlobalACS.m_UserInfo.aEmailAddr,
                                GlobalACS.m_UserInfo.aCards,
                                GlobalACS.m_UserInfo.iAda,
                                GlobalACS.m_UserInfo.iExempt,
                                GlobalACS.m_UserInfo.iThreatLevel,
                                GlobalACS.m_UserInfo.iFacilityCode);
                        m_iUserNum = item.getUserNum();

                        CardHolderDetailListItem firstname = new CardHolderDetailListItem(m_astrCardholderdetail[0], item.getFirstName());
                        m_aRowItems.add(firstname);
                        CardHolderDetailListItem middlename = new CardHolderDetailListItem(m_astrCardholderdetail[1], item.getMiddleName());
                        m_aRowItems.add(middlename);
                        CardHolderDetailListItem lastname = new CardHolderDetailListItem(m_astrCardholderdetail[2], item.getLastName());
                        m_aRowItems.add(lastname);
                        CardHolderDetailListItem phonenum = new CardHolderDetailListItem(m_astrCardholderdetail[3], item.getPhoneNumber());
                        m_aRowItems.add(phonenum);
                        CardHolderDetailListItem cellphone = new CardHolderDetailListItem(m_astrCardholderdetail[4], item.getCellPhoneNumber());
                        m_aRowItems.add(cellphone);
                        CardHolderDetailListItem email = new CardHolderDetailListItem(m_astrCardholderdetail[5], item.getEmail());
                        m_aRowItems.add(email);
                        // ADA and exempt are ints shown as Yes for any value above 0 and No
                        // otherwise.
                        String str = "No";
                        if (item.getAda() > 0) {
                            str = "Yes";
                        }
                        CardHolderDetailListItem ada = new CardHolderDetailListItem(m_astrCardholderdetail[6], str);
                        m_aRowItems.add(ada);
                        str = "No";
                        if (item.getExempt() > 0) {
                            str = "Yes";
                        }
                        CardHolderDetailListItem exempt = new CardHolderDetailListItem(m_astrCardholderdetail[7], str);
                        m_aRowItems.add(exempt);
                        // Threat level 1 is the first entry of threadlevel_arrays, so level 3
                        // shows entry 2; a level below 1 is raised to 1 first, and the level must
                        // not exceed the array's length.
                        String aThreatLevel[] = getResources().getStringArray(R.array.threadlevel_arrays);
                        if (1 > item.getThreatLevel()) {
                            item.setThreatLevel(1);
                        }
                        CardHolderDetailListItem threatlevel = new CardHolderDetailListItem(m_astrCardholderdetail[8], aThreatLevel[item.getThreatLevel() - 1]);
                        m_aRowItems.add(threatlevel);

                        // Needed here because the rows change after the list has been shown; the
                        // onCreate path fills the list before the activity is displayed.
                        m_adapter.notifyDataSetChanged();
                    }
                    break;
                    // picture received
                    case UserDefineMessage.DF_ACSPACKETRESULT_USERIMAGE: {
                        {
                            File imgFile = new File(GlobalACS.getPrivateAlbumStorageDir(m_context) + "/" + GlobalACS.m_strFileName);
                            if (imgFile.exists()) {
                            }
                        }
                    }
                    break;
                    // reset the button colours
                    case 3027:
                        // Restores the colour the touch listeners set to 0xFF161616.
                        m_buttonImage.setBackgroundColor(0xFF444444);
                        m_buttonCard.setBackgroundColor(0xFF444444);
                        break;
                }
            }
        };


        // An empty first name is treated as not yet loaded, so the full record is requested by
        // user number and the list stays empty until the 2117 answer arrives; this requires the
        // intent to carry CardHolderListItem, since without extras m_itemCardHolder stays null.
        if ( m_itemCardHolder.getFirstName().length() == 0 ) {
            ACSClient.SendGetUserInfoPacket(m_itemCardHolder.getUserNum());
        }else {
            // Builds the same nine rows as the 2117 path, with the same Yes/No and threat-level
            // mapping, straight from the passed item without a network round trip.
            m_aRowItems.clear();
            m_iUserNum = m_itemCardHolder.getUserNum();
            CardHolderDetailListItem firstname = new CardHolderDetailListItem(m_astrCardholderdetail[0], m_itemCardHolder.getFirstName());
            m_aRowItems.add(firstname);
            CardHolderDetailListItem middlename = new CardHolderDetailListItem(m_astrCardholderdetail[1], m_itemCardHolder.getMiddleName());
            m_aRowItems.add(middlename);
            CardHolderDetailListItem lastname = new CardHolderDetailListItem(m_astrCardholderdetail[2], m_itemCardHolder.getLastName());
            m_aRowItems.add(lastname);
            CardHolderDetailListItem phonenum = new CardHolderDetailListItem(m_astrCardholderdetail[3], m_itemCardHolder.getPhoneNumber());
            m_aRowItems.add(phonenum);
            CardHolderDetailListItem cellphone = new CardHolderDetailListItem(m_astrCardholderdetail[4], m_itemCardHolder.getCellPhoneNumber());
            m_aRowItems.add(cellphone);
            CardHolderDetailListItem email = new CardHolderDetailListItem(m_astrCardholderdetail[5], m_itemCardHolder.getEmail());
            m_aRowItems.add(email);
            String str = "No";
            if (m_itemCardHolder.getAda() > 0) {
                str = "Yes";
            }
            CardHolderDetailListItem ada = new CardHolderDetailListItem(m_astrCardholderdetail[6], str);
            m_aRowItems.add(ada);
            str = "No";
            if (m_itemCardHolder.getExempt() > 0) {
                str = "Yes";
            }
            CardHolderDetailListItem exempt = new CardHolderDetailListItem(m_astrCardholderdetail[7], str);
            m_aRowItems.add(exempt);
            String aThreatLevel[] = getResources().getStringArray(R.array.threadlevel_arrays);
            if (1 > m_itemCardHolder.getThreatLevel()) {
                m_itemCardHolder.setThreatLevel(1);
            }
            CardHolderDetailListItem threatlevel = new CardHolderDetailListItem(m_astrCardholderdetail[8], aThreatLevel[m_itemCardHolder.getThreatLevel()-1]);
            m_aRowItems.add(threatlevel);
        }

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("onPostResume", "Card Holder Detail");

        if (!GlobalACS.IsConnected())
            finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case    R.id.backcardholderdet:
                try {
                    m_navigBack.setImageResource(R.drawable.back_click);
                    // Finishes without setting a result, so the caller gets the default
                    // RESULT_CANCELED.
                    finish();
                }catch (Exception e){
                }
                break;
            case R.id.buttonimage:{
                //Call for Edit Image Activity
                //Create the intent for edit Image activity

                if ( null != m_Activity_ACSEvent ){
                    // 3027 is queued rather than applied now, so the reset runs after this click
                    // handling and undoes the darkening from the touch listener.
                    Message msg = new Message();
                    msg.what = 3027;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(msg);
                }

                // Opens the photo screen with request code 1, passing the item as received, not
                // any record fetched later.
                Intent intentEditImage = new Intent(m_context, ActivityPhoto.class);
                intentEditImage.putExtra("CardHolderListItem", m_itemCardHolder);

                ((Activity) m_context).startActivityForResult(intentEditImage, 1);
            }
            break;
            case R.id.buttonCard: {

                if ( null != m_Activity_ACSEvent ){
                    Message msg = new Message();
                    msg.what = 3027;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(msg);
                }

                System.out.println("Card Info Activity Call");
                // Opens the card screen with request code 2, after the same queued colour reset as
                // the image button.
                Intent intentCardEdit = new Intent(m_context, ActivityCard.class);
                intentCardEdit.putExtra("CardHolderListItem", m_itemCardHolder);

                ((Activity) m_context).startActivityForResult(intentCardEdit, 2);
            }
        }
        return;
    }

    @Override

    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // Positions are 0-based, so the first row shows as Item 1; the text after the colon is the
        // row object's toString.
        Toast toast = Toast.makeText(getApplicationContext(),
                "Item " + (position + 1) + ": " + m_aRowItems.get(position), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    @Override
    public void OnNetEventOccurred(JASocket.MyEvent event) {
        // Event 41 is skipped entirely; every other ID is matched against the cases below, and an
        // ID with no case or an empty case does nothing beyond being cleared at the end.
        if (41 != event.GetEventID()) {
            if (42 == event.GetEventID())
            {
                // ID 42 becomes DF_ACS_DISCONNECTED, so the global teardown and finish run on the
                // handler's thread.
                if ( null != m_Activity_ACSEvent ){
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(msg);
                }
            }
            else if ( 2120 == event.GetEventID() ){
                System.out.println("Set Door Lock Call");
            }
            else if ( 52 == event.GetEventID() ||
                    54 == event.GetEventID() ||
                    53 == event.GetEventID() )
            {

            }
            else if ( 2127 == event.GetEventID()){
                System.out.println("Get Door Lock Call");
            }
            else if ( 2122 == event.GetEventID() ||
                    2123 == event.GetEventID() ||
                    2121 == event.GetEventID() ||
                    2118 == event.GetEventID())
            {

            }
            else if ( 2125 == event.GetEventID()){
                // Event 2125 closes the screen directly from this callback, without the handler
                // and without the global teardown.
                finish();
            }
            else if ( 2117 == event.GetEventID()){
                System.out.println("EID_ACSUSERINFOPACKETRESULT");

                // The message carries no data; the handler reads the record from
                // GlobalACS.m_UserInfo.
                if ( null != m_Activity_ACSEvent ){
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_ACSPACKETRESULT_USERINFO;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(msg);
                }
            }
            else if ( 2131 == event.GetEventID() ){
                System.out.println("EID_ACSGETPICTUREPACKETRESULT");

                // Event 2131 is forwarded as DF_ACSPACKETRESULT_USERIMAGE with no data; the file
                // name comes from GlobalACS.m_strFileName.
                if ( null != m_Activity_ACSEvent ){
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_ACSPACKETRESULT_USERIMAGE;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(msg);
                }
            }
        }
        // Resets the event's ID to 0 after every dispatch, including skipped and unmatched IDs.
        event.SetEventID(0);
    }

    /**
     * Shows a modal alert with the given text that back and outside touches cannot cancel; both OK
     * and Retry only dismiss it.
     */
    public void MakeErrorAlert(String existmessage)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder( this );
        bld.setIcon(R.drawable.addinfo_click).setTitle("Alert")
                .setMessage(existmessage).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = bld.create();
        alert.show();
    }
}
