/*
 * Shows a paged list of card holders fetched from the ACS server, with filter, add, edit and
 * delete actions that send requests through ACSClient and then wait behind a progress dialog. The
 * activity makes itself the listener of GlobalACS.m_acsServer, and socket events reach
 * OnNetEventOccurred. From there, list results and disconnection are posted to the
 * m_Activity_ACSEvent handler, and reloads run through runOnUiThread. Each received page is read
 * from the shared GlobalACS.m_userInfoEx and appended to m_aRowItems. While fewer rows than the
 * reported total are loaded, a "More Data" placeholder row is added at the end, and clicking it
 * requests the next page. Search criteria are the GlobalSingleton values CARDHOLDER_USERNO,
 * CARDHOLDER_FIRSTNAME and CARDHOLDER_LASTNAME, which are read again after the filter screen
 * returns.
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
 * Acts as its own click, item-click, long-click and socket listener, so one instance handles every
 * button, row and network callback of this screen.
 */
public class ActivityCardHolder extends AppCompatActivity  implements View.OnClickListener , AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        JASocket.JASocketListener
{
    /**
     * Backing list shared with m_adapter and changed in place, so the adapter shows changes only
     * after notifyDataSetChanged. When present, the "More Data" placeholder is always the last
     * element.
     */
    List<CardHolderListItem> m_aRowItems;
    AdapterCardHolderBase m_adapter;
    ListView m_listView;
    GlobalSingleton m_singleton ;
    ImageButton m_cardHolderScan, m_navigBack;
    Device m_deviceObj;
    String m_strChUserNum, m_strChFirstName, m_strChLastName;
    /**
     * At most one progress dialog is live at a time: every new request dismisses the old one
     * before creating another. The field is set to null once the dialog is closed, which is why
     * every use checks it first.
     */
    private ProgressDialog m_DlgProgress;
    /**
     * Created on the main thread in onCreate, so handleMessage runs on the UI thread. It is
     * assigned only after the socket listener is registered, so OnNetEventOccurred checks it for
     * null.
     */
    public Handler m_Activity_ACSEvent;

    public static final String[] cards = {"10001,10002","10003,10004"};
    /**
     * Request codes passed to startActivityForResult; onActivityResult picks its branch by
     * comparing against them.
     */
    private int REQUEST_HOLDER_FILTER = 2;
    private int REQUEST_HOLDER_ADD = 3;
    private int REQUEST_HOLDER_EDIT = 4;
    Context m_context = null;
    /**
     * Paging state, where m_Offset is the index of the first requested row and m_Limit is the page
     * size. For example, after two "More Data" clicks m_Offset is 50 and the request asks for rows
     * 50 to 74.
     */
    int m_Offset = 0;
    int m_Limit = 25;
    public static final String[] userImg = {"Image1.jpg","Image2.jpg", "Image1.jpg","Image2.jpg"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_holder);
        // Kept so the anonymous listeners below can start activities and build dialogs with this
        // activity as context.
        m_context = this;
        Bundle packageFromCaller = getIntent().getExtras();
        if(packageFromCaller != null)
        {
            // Read only when extras exist; the title set below reads its device name.
            m_deviceObj = (Device)getIntent().getSerializableExtra("Device");
        }
        m_DlgProgress = new ProgressDialog(ActivityCardHolder.this);
        String title = getString(R.string.search_title_srcloading);
        m_DlgProgress.setTitle(title);

        String message = getString(R.string.search_msg_srcloading);
        String cancel = getString(R.string.dialog_cancel);
        m_DlgProgress.setMessage(message);
        m_DlgProgress.setIndeterminate(false);
        // Not cancelable, so the neutral button is the only way out. It detaches this listener
        // before finishing so later server events are not delivered to a closing screen.
        m_DlgProgress.setCancelable(false);
        m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(GlobalACS.m_acsServer != null)
                    GlobalACS.m_acsServer.SetListener(null);
                if(m_DlgProgress != null)
                    m_DlgProgress.dismiss();
                m_DlgProgress = null;
                ActivityCardHolder.this.finish();
            }
        });
        // Shown before the first request is sent; it is dismissed when the list result is handled
        // in m_Activity_ACSEvent.
        m_DlgProgress.show();
        TextView devicename = (TextView)findViewById(R.id.cardholdertitle);
        devicename.setText("Card Holder - " + m_deviceObj.getDeviceName());
        m_aRowItems = new ArrayList<CardHolderListItem>();
        m_singleton = GlobalSingleton.getInstance(m_context);
        // Registered before SendGetUserInfoExPacket at the end of onCreate so the reply is routed
        // to this activity.
        if(GlobalACS.m_acsServer != null)
            GlobalACS.m_acsServer.SetListener(ActivityCardHolder.this);
        m_navigBack = (ImageButton) findViewById(R.id.backcardholder);
        m_navigBack.setOnClickListener(this);
        m_cardHolderScan = (ImageButton) findViewById(R.id.scancardholder);
        m_cardHolderScan.setOnClickListener(this);
        System.out.println(m_aRowItems.toString());
        m_listView = (ListView) findViewById(R.id.listcardholder);
        // The adapter gets the same list instance, so later additions and removals on m_aRowItems
        // are what it displays.
        m_adapter = new AdapterCardHolderBase(this, m_aRowItems);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemLongClickListener(this);
        m_listView.setOnItemClickListener(this);
        m_Activity_ACSEvent = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                int messageID = msg.what;
                switch(messageID)
                {
                    // connection lost: tear everything down and close
                    case UserDefineMessage.DF_ACS_DISCONNECTED:
                    {
                        if(GlobalACS.m_acsServer != null)
                        {
                            // The connection is closed, and both globals are set to null so the
                            // null checks elsewhere in this class skip them.
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;
                        }
                        if(GlobalACS.m_deviceMgr != null)
                        {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr =  null;
                        }
                        ActivityCardHolder.this.finish();
                    }
                    break;
                    // user list page received
                    case UserDefineMessage.DF_ACSPACKETRESULT_CARDHOLDERINFOEX:
                    {

                        try {
                            // The placeholder is removed before the new page is appended. This
                            // keeps it from ending up in the middle of the list.
                            if(m_aRowItems.size() > 0)
                            {
                                if(m_aRowItems.get(m_aRowItems.size() - 1).getFirstName().compareTo("More Data") == 0) {
                                    m_aRowItems.remove(m_aRowItems.size() - 1);
                                }
                            }
                            // Every entry currently held in the shared list is appended. That list
                            // is cleared whenever this screen restarts from the first page.
                            ArrayList<GlobalACS.UserInfo> userList = GlobalACS.m_userInfoEx.m_UserInfoList;
                            for(int i = 0; i < userList.size(); i++) {
                                GlobalACS.UserInfo cuserinfo = userList.get(i);
                                CardHolderListItem item = new CardHolderListItem(cuserinfo.aUserNo, cuserinfo.aFirstName, cuserinfo.aMiddleName, cuserinfo.aLastName, cuserinfo.aUserImageName, cuserinfo.aPhoneNumber, cuserinfo.aCellNumber, cuserinfo.aEmailAddr, cuserinfo.aCards, cuserinfo.iAda, cuserinfo.iExempt, cuserinfo.iThreatLevel, cuserinfo.iFacilityCode);
                                m_aRowItems.add(item);
                            }
                            if(m_aRowItems.size() > 0) {
                                // Example: with aTotal of 60, the first page gives 25 rows, and
                                // since 25 < 60 a placeholder is added. When the third page brings
                                // the count to 60, no placeholder is added.
                                if(m_aRowItems.size() < GlobalACS.m_userInfoEx.aTotal) {
                                    // Rows are recognized as this placeholder only by a first name
                                    // equal to "More Data", both here and in onItemClick. User
                                    // number 0 and the empty strings carry no meaning.
                                    CardHolderListItem item = new CardHolderListItem(0, "More Data", "", "", "", "", "", "", "", 0, 0, 0, 0);
                                    m_aRowItems.add(item);
                                }
                            }
                            else
                            {

                                // Reached when nothing was loaded at all, including after a reset
                                // followed by an empty reply.
                                Toast toast = Toast.makeText(getApplicationContext(), "There is No Data", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        catch(Exception ex)
                        {
                            // Any exception while building rows is shown in a modal alert. The
                            // list is still refreshed and the progress dialog closed below.
                            MakeErrorAlert(ex.getMessage());
                        }
                        // Runs on both success and failure, so the loading dialog never outlives a
                        // handled result.
                        m_adapter.notifyDataSetChanged();
                        if(m_DlgProgress != null)
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                    }
                    break;
                }
            }

        };

        // Initial search uses the criteria currently stored in the singleton, starting at offset 0
        // with 25 rows.
        m_strChUserNum = m_singleton.getString("CARDHOLDER_USERNO");
        m_strChFirstName = m_singleton.getString("CARDHOLDER_FIRSTNAME");
        m_strChLastName = m_singleton.getString("CARDHOLDER_LASTNAME");
        System.out.println(m_strChUserNum);
        System.out.println(m_strChFirstName);
        System.out.println(m_strChLastName);
        m_Offset = 0;
        m_Limit = 25;
        ACSClient.SendGetUserInfoExPacket(m_strChFirstName, m_strChLastName, m_strChUserNum, "", m_Offset, m_Limit);

    }
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("onPostResume",  "Card Holder");
        // The screen closes as soon as it becomes visible without a live connection. Otherwise it
        // takes the listener back from the detail screen, which is opened without a result.
        if(false == GlobalACS.IsConnected())
            finish();
        else
            GlobalACS.m_acsServer.SetListener(ActivityCardHolder.this);
    }
    public void RequestMoreData()
    {
        // The guard compares the current offset, not the loaded row count, with the server total.
        // The offset is advanced before sending. Example: with a total of 60 and offset 0, the
        // request goes out for offset 25. From offset 25, it goes out for offset 50.
        if(m_Offset < GlobalACS.m_userInfoEx.aTotal) {
            // Criteria are read again so a page continues the search last saved by the filter
            // screen.
            m_strChUserNum = m_singleton.getString("CARDHOLDER_USERNO");
            m_strChFirstName = m_singleton.getString("CARDHOLDER_FIRSTNAME");
            m_strChLastName = m_singleton.getString("CARDHOLDER_LASTNAME");
            System.out.println(m_strChUserNum);
            System.out.println(m_strChFirstName);
            System.out.println(m_strChLastName);
            m_Offset += m_Limit;
            m_Limit = 25;
            ACSClient.SendGetUserInfoExPacket(m_strChFirstName, m_strChLastName, m_strChUserNum, "", m_Offset, m_Limit);
            // Any earlier dialog is replaced so only one is showing; it is closed when the page is
            // handled.
            if(m_DlgProgress != null)
                m_DlgProgress.dismiss();
            m_DlgProgress = null;
            m_DlgProgress = new ProgressDialog(ActivityCardHolder.this);
            String title = getString(R.string.search_title_srcloading);
            m_DlgProgress.setTitle(title);

            String message = getString(R.string.search_msg_srcloading);
            String cancel = getString(R.string.dialog_cancel);
            m_DlgProgress.setMessage(message);
            m_DlgProgress.setIndeterminate(false);
            m_DlgProgress.setCancelable(false);
            m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (GlobalACS.m_acsServer != null)
                        GlobalACS.m_acsServer.SetListener(null);
                    if (m_DlgProgress != null)
                        m_DlgProgress.dismiss();
                    m_DlgProgress = null;
                    ActivityCardHolder.this.finish();
                }
            });
            m_DlgProgress.show();
        }
    }
    /**
     * Non-cancelable alert with an icon; both buttons only dismiss it.
     */
    public void MakeErrorAlert(String text)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.addinfo_click)
                .setTitle("Alert")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch(id)
        {
            // Back button: the pressed image is set before finishing, and any exception is
            // swallowed.
            case R.id.backcardholder:
                try {
                    m_navigBack.setImageResource(R.drawable.back_click);
                    finish();
                }
                catch(Exception ex)
                {
                }
                break;
            case R.id.scancardholder:
                try {
                    // Opens the filter screen. The list and the shared user list are emptied right
                    // away, and the new query is sent from onActivityResult when the filter screen
                    // returns.
                    Intent intent = new Intent(m_context, ActivityCardHolderFilter.class);
                    ((Activity) m_context).startActivityForResult(intent, REQUEST_HOLDER_FILTER);
                    m_Offset = 0;
                    m_Limit = 25;
                    m_aRowItems.clear();
                    // Clearing the shared list too keeps entries from the previous search from
                    // being appended again by the next result.
                    GlobalACS.m_userInfoEx.m_UserInfoList.clear();
                    m_adapter.notifyDataSetChanged();
                }
                catch(Exception ex)
                {
                }
                break;
            case R.id.cardholderadd:
                try {

                    // Add screen; the new holder comes back in onActivityResult under
                    // REQUEST_HOLDER_ADD.
                    Intent intent = new Intent(m_context, ActivityCardHolderAddEdit.class);
                    ((Activity) m_context).startActivityForResult(intent, REQUEST_HOLDER_ADD);
                }catch(Exception ex){}
                break;

            default:break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // The listener is restored on return from any child screen, before new requests are sent.
        if(GlobalACS.m_acsServer != null)
            GlobalACS.m_acsServer.SetListener(ActivityCardHolder.this);
        // The filter branch runs for any response code, including a cancelled filter. It reloads
        // from offset 0 with whatever criteria the singleton now holds.
        if (requestCode == REQUEST_HOLDER_FILTER) {

            m_strChUserNum = m_singleton.getString("CARDHOLDER_USERNO");
            m_strChFirstName = m_singleton.getString("CARDHOLDER_FIRSTNAME");
            m_strChLastName = m_singleton.getString("CARDHOLDER_LASTNAME");
            System.out.println(m_strChUserNum);
            System.out.println(m_strChFirstName);
            System.out.println(m_strChLastName);
            m_Offset = 0;
            m_Limit = 25;
            m_aRowItems.clear();
            // The shared list is emptied again in case a reply arrived between the scan click and
            // this return.
            GlobalACS.m_userInfoEx.m_UserInfoList.clear();
            ACSClient.SendGetUserInfoExPacket(m_strChFirstName, m_strChLastName, m_strChUserNum, "", m_Offset, m_Limit);
            if(m_DlgProgress != null)
                m_DlgProgress.dismiss();
            m_DlgProgress = null;
            m_DlgProgress = new ProgressDialog(ActivityCardHolder.this);
            String title = getString(R.string.search_title_srcloading);
            m_DlgProgress.setTitle(title);

            String message = getString(R.string.search_msg_srcloading);
            String cancel = getString(R.string.dialog_cancel);
            m_DlgProgress.setMessage(message);
            m_DlgProgress.setIndeterminate(false);
            m_DlgProgress.setCancelable(false);
            m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (GlobalACS.m_acsServer != null)
                        GlobalACS.m_acsServer.SetListener(null);
                    if (m_DlgProgress != null)
                        m_DlgProgress.dismiss();
                    m_DlgProgress = null;
                    ActivityCardHolder.this.finish();
                }
            });
            m_DlgProgress.show();

        }
        else if(requestCode == REQUEST_HOLDER_ADD)
        {
            // Only a confirmed add sends anything. The holder comes back as the serializable extra
            // "CARD_HOLDER_INFO".
            if(Activity.RESULT_OK ==  responseCode)
            {
                CardHolderListItem newCardHolder = (CardHolderListItem) intent.getSerializableExtra("CARD_HOLDER_INFO");
                // The list is not changed here. The progress dialog opened below closes only when
                // a list page is handled or the user cancels, so it stays up until a server event
                // leads to a reload.
                ACSClient.SendAddUserInfoPacket(newCardHolder.getFirstName(), newCardHolder.getMiddleName(), newCardHolder.getLastName(), newCardHolder.getPhoneNumber(), newCardHolder.getCellPhoneNumber(), newCardHolder.getEmail(), newCardHolder.getAda(), newCardHolder.getExempt(), newCardHolder.getThreatLevel());
                if(m_DlgProgress != null)
                    m_DlgProgress.dismiss();
                m_DlgProgress = null;
                m_DlgProgress = new ProgressDialog(ActivityCardHolder.this);
                String title = getString(R.string.search_title_srcloading);
                m_DlgProgress.setTitle(title);

                String message = getString(R.string.search_msg_srcloading);
                String cancel = getString(R.string.dialog_cancel);
                m_DlgProgress.setMessage(message);
                m_DlgProgress.setIndeterminate(false);
                m_DlgProgress.setCancelable(false);
                m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (GlobalACS.m_acsServer != null)
                            GlobalACS.m_acsServer.SetListener(null);
                        if (m_DlgProgress != null)
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                        ActivityCardHolder.this.finish();
                    }
                });
                m_DlgProgress.show();
            }
            else
            {
                // A cancelled add only redraws the unchanged list.
                m_adapter.notifyDataSetChanged();
            }
        } else if(requestCode == REQUEST_HOLDER_EDIT)
        {
            if(Activity.RESULT_OK ==  responseCode)
            {
                CardHolderListItem updatedCardHolder = (CardHolderListItem) intent.getSerializableExtra("CARD_HOLDER_INFO");
                // Edit sends the existing user number with all editable fields, so the server
                // updates that holder instead of creating a new one.
                ACSClient.SendSetUserInfoPacket(updatedCardHolder.getUserNum(),updatedCardHolder.getFirstName(), updatedCardHolder.getMiddleName(), updatedCardHolder.getLastName(), updatedCardHolder.getPhoneNumber(), updatedCardHolder.getCellPhoneNumber(), updatedCardHolder.getEmail(), updatedCardHolder.getAda(), updatedCardHolder.getExempt(), updatedCardHolder.getThreatLevel());
                if(m_DlgProgress != null)
                    m_DlgProgress.dismiss();
                m_DlgProgress = null;
                m_DlgProgress = new ProgressDialog(ActivityCardHolder.this);
                String title = getString(R.string.search_title_srcloading);
                m_DlgProgress.setTitle(title);

                String message = getString(R.string.search_msg_srcloading);
                String cancel = getString(R.string.dialog_cancel);
                m_DlgProgress.setMessage(message);
                m_DlgProgress.setIndeterminate(false);
                m_DlgProgress.setCancelable(false);
                m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (GlobalACS.m_acsServer != null)
                            GlobalACS.m_acsServer.SetListener(null);
                        if (m_DlgProgress != null)
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                        ActivityCardHolder.this.finish();
                    }
                });
                m_DlgProgress.show();
            }
            else
            {
                m_adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Returns the row at the given adapter position, which may be the "More Data" placeholder.
     */
    public Object getItem(int position) {
        return m_aRowItems.get(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
        // A long press asks for confirmation before deleting.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(m_context);
        builder.setTitle("Alert!!");
        builder.setMessage("Are you sure to delete card holder");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Deletes by the user number of the row at the captured position as it is when YES
                // is pressed. The list itself is redrawn only by a later reload.
                ACSClient.SendDelUserInfo(m_aRowItems.get(position).getUserNum());
                if(m_DlgProgress != null)
                    m_DlgProgress.dismiss();
                m_DlgProgress = null;
                // The dialog is built with m_context because this code runs inside an anonymous
                // listener.
                m_DlgProgress = new ProgressDialog(ActivityCardHolder.this.m_context);
                String title = getString(R.string.search_title_srcloading);
                m_DlgProgress.setTitle(title);

                String message = getString(R.string.search_msg_srcloading);
                String cancel = getString(R.string.dialog_cancel);
                m_DlgProgress.setMessage(message);
                m_DlgProgress.setIndeterminate(false);
                m_DlgProgress.setCancelable(false);
                m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (GlobalACS.m_acsServer != null)
                            GlobalACS.m_acsServer.SetListener(null);
                        if (m_DlgProgress != null)
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                        ActivityCardHolder.this.finish();
                    }
                });
                m_DlgProgress.show();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

        CardHolderListItem item = (CardHolderListItem) getItem(position);
        // For the placeholder, the row is removed locally and the next page is requested. Real
        // rows open the detail view instead.
        if(item.getFirstName().compareTo("More Data") == 0)
        {
            m_aRowItems.remove(position);
            m_adapter.notifyDataSetChanged();
            RequestMoreData();
        }
        else {
            // The detail screen is started without a result, so onResume is what restores this
            // activity as the socket listener afterwards.
            Intent nextScreen = new Intent(m_context, ActivityCardHolderDetail.class);
            nextScreen.putExtra("CardHolderListItem", item);
            m_context.startActivity(nextScreen);
        }
    }
//=============================================
// Function   : OnNetEventOccurred
// Purpose    : ACS Socket Connection Events...
// Parameters : myEvent --> Socket Event Entity
// Returns    :
//=============================================
    @Override
    public void OnNetEventOccurred(JASocket.MyEvent myEvent) {

        // Event 42 is mapped to DF_ACS_DISCONNECTED and handled through the handler, so teardown
        // and finish run on the UI thread.
        if(42 == myEvent.GetEventID())
        {
            if(m_Activity_ACSEvent != null)
            {
                Message ACS_EVENT = new Message();
                ACS_EVENT.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                ACS_EVENT.arg1 = 0;
                ACS_EVENT.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(ACS_EVENT);
            }
        }
        else if(2120 == myEvent.GetEventID())
        {
            // These two events are only logged; nothing on this screen changes.
            System.out.println("Set Door Lock Call");
        }
        else if(2127 == myEvent.GetEventID())
        {
            System.out.println("Get Door Lock Call");
        }
        else if(2121 == myEvent.GetEventID())
        {
            // user list arrived: the UI thread refreshes the list and closes the progress dialog
            if(m_Activity_ACSEvent != null)
            {
                // Event 2121 triggers the page-append logic in the handler, which reads the shared
                // GlobalACS.m_userInfoEx.
                Message ACS_EVENT = new Message();
                ACS_EVENT.what = UserDefineMessage.DF_ACSPACKETRESULT_CARDHOLDERINFOEX;
                ACS_EVENT.arg1 = 0;
                ACS_EVENT.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(ACS_EVENT);
            }
        }
        else if(2135 == myEvent.GetEventID() || 2134 == myEvent.GetEventID())
        {
            // reload the list from the first page, on the UI thread that owns the list
            runOnUiThread(new Runnable() {
                public void run() {
                    m_Offset = 0;
                    m_Limit = 25;
                    m_aRowItems.clear();
                    m_adapter.notifyDataSetChanged();
                    GlobalACS.m_userInfoEx.m_UserInfoList.clear();
                    // Reuses the criteria fields already held by the activity rather than reading
                    // the singleton again.
                    ACSClient.SendGetUserInfoExPacket(m_strChFirstName, m_strChLastName, m_strChUserNum, "", m_Offset, m_Limit);
                }
            });
        }
        else if(2133 == myEvent.GetEventID())
        {
            // The returned message is not used; this event triggers the same reset and reload as
            // 2134 and 2135.
            myEvent.GetErrorMessage();
            runOnUiThread(new Runnable() {
                public void run() {
                    m_Offset = 0;
                    m_Limit = 25;
                    m_aRowItems.clear();
                    m_adapter.notifyDataSetChanged();
                    GlobalACS.m_userInfoEx.m_UserInfoList.clear();
                    ACSClient.SendGetUserInfoExPacket(m_strChFirstName, m_strChLastName, m_strChUserNum, "", m_Offset, m_Limit);
                }
            });
        }
        else if(2125 == myEvent.GetEventID())
        {
            // Event 2125 closes the screen directly, without going through the handler.
            finish();
        }
        // Every event, matched or not, has its ID reset to 0 after this method handles it.
        myEvent.SetEventID(0);
    }
}
