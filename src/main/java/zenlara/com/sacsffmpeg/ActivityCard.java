/*
 * Shows a card holder's cards from the ACS server, one page at a time. RequestCard sends a
 * GetCardInfoEx query built from the CARD_* filter settings and opens a progress dialog. Server
 * events reach OnNetEventOccurred, which forwards them as messages to the Handler, so the list is
 * rebuilt there. m_Offset and m_Limit remember the page last asked for, and a "More Data" row
 * stands for the rest not yet loaded. Returns from the filter and editor screens either send a
 * change or reload, and server acknowledgements of changes reload from the first page.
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
 * Lists the cards of one card holder, loaded from the ACS server in pages of m_Limit rows with a
 * trailing "More Data" row while more exist. It opens the card detail, filter and add screens,
 * and sends the card the editor returns: 6 add, 7 edit, 8 delete once confirmed.
 */
public class ActivityCard extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        JASocket.JASocketListener
{
    /**
     * These are the rows the adapter shows: real cards followed by at most one "More Data" row.
     */
    List<CardListItem> m_aRowItems;
    AdapterCardBase m_adapter;
    ListView m_listView;
    GlobalSingleton m_singleton;
    ImageButton m_cardScan, m_navigBack;
    /**
     * This is the holder whose cards are listed; its user number is the default user filter.
     */
    CardHolderListItem m_itemCardHolder;
    private ProgressDialog m_DlgProgress;
    public Handler m_Activity_ACSEvent;

    private int REQUEST_CARD_FILTER = 1;
    private int REQUEST_CARD_ADD = 2;
    Context m_context = null;
    /**
     * Offset of the page last requested; adding m_Limit to it gives the offset of the next page.
     */
    int m_Offset = 0;
    int m_Limit = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        m_context = this;
        // The Intent must carry this item; its names title the screen and its user number drives
        // RequestCard.
        m_itemCardHolder = (CardHolderListItem) getIntent().getSerializableExtra("CardHolderListItem");
        m_singleton = GlobalSingleton.getInstance(m_context);

        TextView title = (TextView) findViewById(R.id.cardtitle);
        title.setText("Card - " + m_itemCardHolder.getFirstName() + " " + m_itemCardHolder.getLastName());
        m_navigBack = (ImageButton) findViewById(R.id.backcard);
        m_navigBack.setOnClickListener(this);
        m_cardScan = (ImageButton) findViewById(R.id.scancard);
        m_cardScan.setOnClickListener(this);

        m_aRowItems = new ArrayList<CardListItem>();
        m_listView = (ListView) findViewById(R.id.listcard);
        m_adapter = new AdapterCardBase(this, m_aRowItems);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(this);

        // The Handler is created in onCreate on the main thread, so its messages run there and may
        // update views.
        m_Activity_ACSEvent = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // connection lost: tear everything down and close
                    case 3003:
                        // Both globals are set to null after stopping, so later code finds no
                        // closed server or device manager.
                        if (GlobalACS.m_acsServer != null) {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;
                        }
                        if (GlobalACS.m_deviceMgr != null) {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }
                        finish();
                        break;
                    // card list page received
                    case UserDefineMessage.DF_ACSPACKETRESULT_CARDINFOEX:
                        if (m_DlgProgress != null)
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                        try {
                            // The "More Data" sentinel is dropped before the page is appended.
                            if (m_aRowItems.size() > 0 && m_aRowItems.get(m_aRowItems.size() - 1).getFormatName().compareTo("More Data") == 0)
                                m_aRowItems.remove(m_aRowItems.size() - 1);

                            // This reads the page that parseResponseParam stored; its aTotal
                            // counts all matching cards on the server.
                            ArrayList<GlobalACS.CardInfo> cardList = GlobalACS.m_cardInfoEx.m_CardInfoList;
                            for (int i = 0; i < cardList.size(); i++) {
                                GlobalACS.CardInfo info = cardList.get(i);
                                m_aRowItems.add(new CardListItem(info.aCardNo, info.aUserNo, info.aCardStatus, info.aCardType, info.aFormatNo,
                                        info.strFormatName, info.iFacilityCode, info.aCardNumber, info.aKeyNumber, info.aNeverExpire,
                                        info.strActDate, info.strExpDate));
                            }
                            // Example: with Total 60, the 25 rows after the first page get the
                            // "More Data" row, and once the third page brings the rows to 60 none
                            // is added. That row was removed first, so it never counts toward the
                            // size.
                            if (m_aRowItems.size() > 0) {
                                if (m_aRowItems.size() < GlobalACS.m_cardInfoEx.aTotal)
                                    m_aRowItems.add(new CardListItem(0, 0, 0, 0, 0, "More Data", 0, 0, 0, 0, "", ""));
                            } else {
                                Toast.makeText(getApplicationContext(), "There is No Data", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            MakeErrorAlert(ex.getMessage());
                        }
                        m_adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        // The screen registers before the first request so that the reply to it reaches this
        // screen.
        if (GlobalACS.m_acsServer != null)
            GlobalACS.m_acsServer.SetListener(this);
        RequestCard(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onPostResume", "Card");
        // Takes the listener back from the detail screen, which is opened without a result.
        if (false == GlobalACS.IsConnected())
            finish();
        else
            GlobalACS.m_acsServer.SetListener(this);
    }

    /**
     * Requests the page at iOffset with the CARD_* filter. Without a user number in the filter the
     * holder's own cards are asked for. Status and type are the filter's spinner positions, whose
     * first entry is "All" (0, the cleared filter): position - 1 is the code, and -1 asks for any.
     */
    void RequestCard(int iOffset) {
        String strUserNo = m_singleton.getString("CARD_USERNO");
        if (strUserNo.length() == 0)
            strUserNo = String.valueOf(m_itemCardHolder.getUserNum());
        int iStatus = m_singleton.getInt("CARD_STATUS");
        int iType = m_singleton.getInt("CARD_TYPE");

        // Offset 0 starts over: both the rows and the stored global page are emptied so no stale
        // cards remain.
        if (0 == iOffset) {
            m_aRowItems.clear();
            GlobalACS.m_cardInfoEx.m_CardInfoList.clear();
            m_adapter.notifyDataSetChanged();
        }
        m_Offset = iOffset;
        // m_Limit is reset on every request, and the paging in onItemClick adds it to m_Offset.
        m_Limit = 25;
        // Example: spinner position 0 for both status and type sends -1 and -1, meaning any;
        // status position 2 sends code 1.
        ACSClient.SendGetCardInfoExPacket(m_singleton.getString("CARD_CARDNO"), strUserNo,
                iStatus - 1, iType - 1, m_Offset, m_Limit);

        // Only one dialog exists at a time; the old one is dismissed before the new one replaces
        // it.
        if (m_DlgProgress != null)
            m_DlgProgress.dismiss();
        m_DlgProgress = new ProgressDialog(this);
        m_DlgProgress.setTitle(getString(R.string.search_title_srcloading));
        m_DlgProgress.setMessage(getString(R.string.search_msg_srcloading));
        m_DlgProgress.setIndeterminate(false);
        m_DlgProgress.setCancelable(false);
        m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel first detaches the listener so a late reply no longer reaches this
                // screen, and then closes the screen.
                if (GlobalACS.m_acsServer != null)
                    GlobalACS.m_acsServer.SetListener(null);
                if (m_DlgProgress != null)
                    m_DlgProgress.dismiss();
                m_DlgProgress = null;
                finish();
            }
        });
        m_DlgProgress.show();
    }

    public void MakeErrorAlert(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.addinfo_click).setTitle("Alert").setMessage(text).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backcard:
                m_navigBack.setImageResource(R.drawable.back_click);
                finish();
                break;
            case R.id.scancard:
                m_cardScan.setImageResource(R.drawable.scan_click);
                startActivityForResult(new Intent(m_context, ActivityCardFilter.class), REQUEST_CARD_FILTER);
                break;
            case R.id.cardadd:
                Intent intent = new Intent(m_context, ActivityCardAddEdit.class);
                intent.putExtra("UserNum", m_itemCardHolder.getUserNum());
                startActivityForResult(intent, REQUEST_CARD_ADD);
                break;
        }
    }

    /**
     * Every return reloads from the first page: the filter may have changed, and the edit button
     * emptied the rows when it opened the editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The listener is registered again on every return, since the screen that was opened may
        // have taken it.
        if (GlobalACS.m_acsServer != null)
            GlobalACS.m_acsServer.SetListener(this);
        m_cardScan.setImageResource(R.drawable.scan_normal);

        // With no Intent the item is null.
        CardListItem item = null == intent ? null : (CardListItem) intent.getSerializableExtra("CARD_INFO");
        // Codes 6, 7 and 8 come from the editor; after an add or edit, the server's
        // acknowledgement event reloads the list. Any other code, such as a return from the
        // filter, reloads at once.
        if (6 == resultCode)
            ACSClient.SendAddCardInfoPacket(item);
        else if (7 == resultCode)
            ACSClient.SendSetCardInfoPacket(item);
        else if (8 == resultCode)
            DeleteCard(item);
        else
            RequestCard(0);
    }

    /**
     * Asks before the card the editor gave back is deleted. NO only reloads the list.
     */
    void DeleteCard(final CardListItem item) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(m_context);
        builder.setTitle("Alert!!");
        builder.setMessage("Are you sure to delete card");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The card is deleted by its record number; the server's acknowledgement then
                // reloads the list.
                ACSClient.SendDelCardInfo(item.getCard());
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RequestCard(0);
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CardListItem item = m_aRowItems.get(position);
        // Tapping the "More Data" row loads the next page. Example: m_Offset 0, m_Limit 25 and
        // Total 60 ask for offset 25; when m_Offset + m_Limit is not below Total, the row is only
        // removed.
        if (item.getFormatName().compareTo("More Data") == 0) {
            m_aRowItems.remove(position);
            m_adapter.notifyDataSetChanged();
            if (m_Offset + m_Limit < GlobalACS.m_cardInfoEx.aTotal)
                RequestCard(m_Offset + m_Limit);
        } else {
            // The detail screen is opened without a result; onResume takes the listener back
            // afterwards.
            Intent intent = new Intent(m_context, ActivityCardDetail.class);
            intent.putExtra("CardListItem", item);
            startActivity(intent);
        }
    }

    @Override
    public void OnNetEventOccurred(JASocket.MyEvent myEvent) {
        int iEventID = myEvent.GetEventID();
        // 42 is the heartbeat's lost-connection event, and it becomes message 3003 for the
        // Handler.
        if (42 == iEventID) {
            if (m_Activity_ACSEvent != null)
                m_Activity_ACSEvent.sendEmptyMessage(3003);
        } else if (2123 == iEventID) {
            if (m_Activity_ACSEvent != null)
                m_Activity_ACSEvent.sendEmptyMessage(UserDefineMessage.DF_ACSPACKETRESULT_CARDINFOEX);
        } else if (2139 == iEventID || 2140 == iEventID || 2141 == iEventID) {
            // reload from the first page once the server has applied the change
            m_Activity_ACSEvent.post(new Runnable() {
                public void run() {
                    RequestCard(0);
                }
            });
        } else if (2125 == iEventID) {
            // Event 2125 closes the screen directly, without going through the Handler.
            finish();
        }
        // The id is reset to 0 after dispatch, whichever branch ran.
        myEvent.SetEventID(0);
    }
}
