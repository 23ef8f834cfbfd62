/*
 * Lets the user choose access levels for a card from either an individual or a group list, and
 * returns the choice to the calling activity. onCreate registers this activity as the server's
 * socket listener, shows a progress dialog that can only be left through its Cancel button, and
 * starts a request chain. The listener turns socket events into Handler messages; the final one
 * closes the dialog, copies the card's levels into the selected item and fills the list. The radio
 * buttons switch which shared GlobalACS list the adapter shows, and the save button returns the
 * adapter's selection through setResult.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityCardAccessLevel extends AppCompatActivity implements JASocket.JASocketListener, CompoundButton.OnCheckedChangeListener
{
  ListView m_listView;
  /**
   * Backing list bound to the adapter; UpdateAccessLevel clears and refills this same object, so
   * the adapter keeps its reference and only needs notifyDataSetChanged.
   */
  List<GlobalACS.AccessLevel> m_aRowItems;
  AdapterAccessLevelBase m_adapter;
  RadioButton m_radio_Individual;
  RadioButton m_radio_group;

  TextView m_textNext;
  ImageView m_navigBack;
  Context m_context = null;
  private ProgressDialog m_DlgProgress;

  /**
   * Created in onCreate on the main thread, so its messages run on the UI thread whatever thread
   * calls OnNetEventOccurred; the listener checks it for null because events can arrive before it
   * is assigned.
   */
  public Handler m_Activity_ACSEvent;
  /**
   * Card being edited; its access levels are overwritten when the card's levels arrive and again
   * when the user saves.
   */
  CardListItem m_selectitem;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card_accesslevel_edit);

    Bundle extras = getIntent().getExtras();

    m_textNext = (TextView) findViewById(R.id.nexttitle);
    if(extras != null)
    {
      // The key must match the one the caller used when putting the item into the intent.
      m_selectitem = (CardListItem) getIntent().getSerializableExtra("CardListItem");
    }
    if(m_selectitem!=null)
    {
      m_textNext.setText("Edit");
    }
    else
    {
      // No extras, or extras without a CardListItem, mean a new card, so an empty item is used
      // and the title reads "Add".
      m_selectitem = new CardListItem(0, 0, 0, 0, 0, "", 0, 0, 0, 0, "", "");
      m_textNext.setText("Add");
    }

    m_context = this;
    m_navigBack = (ImageView) findViewById(R.id.backcardaccesslevel);
    m_navigBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The pressed image is set just before finish, so it shows only while the activity closes.
        m_navigBack.setImageResource(R.drawable.back_click);
        finish();
      }
    });

    m_radio_Individual = (RadioButton)findViewById(R.id.radiobutton_individual);
    m_radio_group = (RadioButton)findViewById(R.id.radiobutton_group);
    m_radio_Individual.setOnCheckedChangeListener(this);
    m_radio_group.setOnCheckedChangeListener(this);

    // The adapter does not exist yet, so the resulting UpdateAccessLevel call returns early and
    // only iSelectType is set to 1, on a new CardAccessLevel when none was fetched since the
    // dashboard opened.
    if (null == GlobalACS.m_cardAccessLevel)
      GlobalACS.m_cardAccessLevel = new GlobalACS.CardAccessLevel();
    m_radio_Individual.setChecked(true);

    // From here on, server events are delivered to OnNetEventOccurred; the Cancel button clears
    // this registration again.
    if (GlobalACS.m_acsServer != null)
      GlobalACS.m_acsServer.SetListener(this);

    m_DlgProgress = new ProgressDialog(this);
    String strTitle = getString(R.string.search_title_srcloading);
    m_DlgProgress.setTitle(strTitle);
    String strMsg = getString(R.string.search_msg_srcloading);
    String strCancel = getString(R.string.dialog_cancel);
    m_DlgProgress.setMessage(strMsg);
    m_DlgProgress.setIndeterminate(false);
    // Not cancelable, so Back or a touch outside does not close it; the neutral Cancel button
    // clears the listener, dismisses and finishes.
    m_DlgProgress.setCancelable(false);
    m_DlgProgress.setButton(AlertDialog.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        if (GlobalACS.m_acsServer != null)
          GlobalACS.m_acsServer.SetListener(null);

        if (m_DlgProgress != null)
        {
          m_DlgProgress.dismiss();
        }
        // A null field marks the dialog as closed; the 3027 case checks it, so the dialog is never
        // dismissed twice.
        m_DlgProgress = null;

        finish();
      }
    });
    m_DlgProgress.show();

    m_aRowItems = new ArrayList<GlobalACS.AccessLevel>();

    m_listView = (ListView) findViewById(R.id.listaccesslevel);

    m_adapter = new AdapterAccessLevelBase(this, m_aRowItems);
    m_listView.setAdapter(m_adapter);

		/*
		 * Event Handler
		 */
    m_Activity_ACSEvent = new Handler()
    {
      public void handleMessage(Message msg)
      {
        switch(msg.what)
        {
          // Disconnects and nulls both shared globals, so later code finds no server or device
          // manager, then closes this screen.
          case UserDefineMessage.DF_ACS_DISCONNECTED:{
            if(GlobalACS.m_acsServer!=null){
              GlobalACS.m_acsServer.VM_DisconnectAll();
              GlobalACS.m_acsServer = null;
            }
            if (GlobalACS.m_deviceMgr != null){
              GlobalACS.m_deviceMgr.Stop();
              GlobalACS.m_deviceMgr = null;
            }
            finish();
          }
          break;

          case UserDefineMessage.DF_ACSPACKETRESULT_ACCESSLEVELEX:{
            try{
              // If this request throws, only an alert is shown; the progress dialog stays open,
              // and its Cancel button is then the only way out.
              ACSClient.SendGetCardAccessLevel(m_selectitem.getCard());
            }
            catch(Exception e){
              MakeErrorAlert(e.getMessage());
            }
          }
          break;

          case 3027:{
            if (m_DlgProgress != null)
            {
              m_DlgProgress.dismiss();
            }
            m_DlgProgress = null;

            // The levels the server returned for this card replace the item's own, so
            // UpdateAccessLevel below marks them as selected in the adapter.
            m_selectitem.setAccessLevel(GlobalACS.m_cardAccessLevel.m_aCardAccessLevelList);

            UpdateAccessLevel();
          }
          break;
        }
      }
    };

    // First step of a chain: its reply (2138) becomes message 3025, which requests this card's
    // levels; that reply (2137) becomes 3027, which closes the progress dialog and fills the list.
    // Sent once the handler exists, as the reply can come before onCreate ends.
    ACSClient.SendGetAccessLevelEx(0);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  protected void onResume() {
    super.onResume();

    Log.d("onPostResume", "Card Access Level");

    // Closes the screen when the connection dropped while it was in the background.
    if(GlobalACS.IsConnected() == false)
    {
      finish();
      return;
    }
  }

  /**
   * The two buttons exclude each other only through this listener. UpdateAccessLevel calls
   * setChecked(true) after it has filled the rows; when that button was not checked yet, the
   * callback fills the same rows again.
   */
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    if (isChecked) {
      if (m_radio_Individual == buttonView) {
        m_radio_group.setChecked(false);
        GlobalACS.m_cardAccessLevel.iSelectType = 1;

        UpdateAccessLevel();
      } else if (m_radio_group == buttonView) {
        m_radio_Individual.setChecked(false);
        GlobalACS.m_cardAccessLevel.iSelectType = 2;

        UpdateAccessLevel();
      }
    }
  }

  public void onClick(View v)
  {
    switch(v.getId())
    {
      case R.id.savecardaccesslevel:
      {
        // Stays 0 if neither button is checked, and the caller receives that value.
        int selecttype = 0;
        if(m_radio_Individual.isChecked() == true)
          selecttype = 1;
        else if(m_radio_group.isChecked() == true)
          selecttype = 2;

        // The adapter's current selection replaces the item's levels before they are sent back as
        // an int array under "AccessLevel", with the list type under "SelectType".
        m_selectitem.setAccessLevel(m_adapter.GetAccessLevel());

        Intent intent = new Intent();
        intent.putExtra("AccessLevel", m_selectitem.getAccessLevel());
        intent.putExtra("SelectType", selecttype);
        setResult(RESULT_OK, intent);
        finish();
      }
      break;
    }
  }

  private void UpdateAccessLevel(){
    // Read before the early returns; when either return is taken, neither the rows nor the adapter
    // change.
    int[] aAccessLevel = m_selectitem.getAccessLevel();
    if(GlobalACS.m_accessLevelEx==null)
      return;
    if(m_adapter==null)
      return;

    // The selected levels go to the adapter before the rows are rebuilt, so the redraw below shows
    // the right marks.
    m_adapter.SetAccessLevel(aAccessLevel);
    m_aRowItems.clear();

    // 1 shows the individual list and 2 the group list; any other value leaves the list empty. For
    // example, tapping the group button sets 2, clears the rows and copies every group entry in.
    if(1 == GlobalACS.m_cardAccessLevel.iSelectType){
      for(int i = 0; i < GlobalACS.m_accessLevelEx.m_AccessLevelListIndividual.size(); i++)
        m_aRowItems.add(GlobalACS.m_accessLevelEx.m_AccessLevelListIndividual.get(i));
      m_radio_Individual.setChecked(true);
    }
    else if(2== GlobalACS.m_cardAccessLevel.iSelectType){
      for(int i = 0; i < GlobalACS.m_accessLevelEx.m_AccessLevelListGroup.size(); i++)
        m_aRowItems.add(GlobalACS.m_accessLevelEx.m_AccessLevelListGroup.get(i));
      m_radio_group.setChecked(true);
    }

    m_adapter.notifyDataSetChanged();
  }

  /**
   * Both buttons only dismiss the dialog; neither sends the request again.
   */
  public void MakeErrorAlert(String msg){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(R.drawable.addinfo_click)
            .setTitle("Alert")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .setNegativeButton("Retry", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
    AlertDialog alert = builder.create();
    alert.show();
  }


  /*
   * Socket Event Listener
   */
  @Override
  public void OnNetEventOccurred(JASocket.MyEvent theEvent)
  {
    // Events are matched by ID: only 42, 2138 and 2137 post messages to the handler, 2125 finishes
    // directly, and the rest at most print a line.
    if (41 == theEvent.GetEventID())
    {

    }
    else if (42 == theEvent.GetEventID())
    {
      if (m_Activity_ACSEvent != null){
        Message msg=new Message();
        msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
        msg.arg1 = 0;
        msg.arg2 = 0;
        m_Activity_ACSEvent.sendMessage(msg);
      }
    }
    else if(2138 == theEvent.GetEventID())
    {
      System.out.println("EID_ACSGETACCESSLEVELEXPACKETRESULT");

      if (m_Activity_ACSEvent != null){
        Message msg=new Message();
        msg.what = UserDefineMessage.DF_ACSPACKETRESULT_ACCESSLEVELEX;
        msg.arg1 = 0;
        msg.arg2 = 0;
        m_Activity_ACSEvent.sendMessage(msg);
      }
    }
    else if(52 == theEvent.GetEventID())
    {
    }
    else if(54 == theEvent.GetEventID())
    {
    }
    else if(53 == theEvent.GetEventID())
    {
    }
    else if(2120 == theEvent.GetEventID())
    {
      System.out.println("Set Door Lock Call");
    }
    else if(2127 == theEvent.GetEventID())
    {
      System.out.println("Get Door Lock Call");
    }
    else if(2122 == theEvent.GetEventID())
    {
    }
    else if(2123 == theEvent.GetEventID())
    {
    }
    else if(2121 == theEvent.GetEventID())
    {
    }
    else if(2118 == theEvent.GetEventID())
    {
    }
    else if(2125 == theEvent.GetEventID())
    {
      // Called directly on the thread that delivers the event, not through the handler like the
      // other branches.
      finish();
    }
    else if(2137 == theEvent.GetEventID()){
      System.out.println("EID_ACSGETCARDACCESSLEVELPACKETRESULT");
      if (m_Activity_ACSEvent != null){
        Message msg=new Message();
        msg.what = 3027;
        msg.arg1 = 0;
        msg.arg2 = 0;
        m_Activity_ACSEvent.sendMessage(msg);
      }
    }

    // After dispatch the event's ID is set to 0, so the same event object matches no branch here
    // if it is seen again.
    theEvent.SetEventID(0);
  }
}
