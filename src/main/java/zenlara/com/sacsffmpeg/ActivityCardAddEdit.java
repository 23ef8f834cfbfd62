/*
 * Android screen that adds, edits or deletes one access card and returns it to the calling screen
 * in a result Intent. onCreate loads the card from the Intent, or builds a blank one in add mode,
 * and registers as the server listener. If the global format cache is empty it requests card
 * formats and blocks behind a progress dialog. Socket events reach OnNetEventOccurred and are
 * posted as messages to m_Activity_ACSEvent. When the formats arrive, that handler requests the
 * card's access levels and fills the format spinner. Save copies the form into m_selectitem and
 * returns it with an add or edit result code; delete returns it unchanged with a delete result
 * code.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implements the socket listener so that server replies reach OnNetEventOccurred, which forwards
 * most of them to m_Activity_ACSEvent instead of touching the UI directly.
 */
public class ActivityCardAddEdit extends AppCompatActivity
        implements JASocket.JASocketListener {
    ImageView            m_navigBack;
    TextView             m_textNext;
    /**
     * Static so that the static DatePickerFragment can write into them; each onCreate rebinds them
     * to the current screen's views.
     */
    static TextView      m_editActivationdatevalue;
    static TextView      m_editExpirationdatevalue;
    CheckBox             m_checkBoxNeverExpired;
    Button               m_buttonaccesslevel;
    Spinner              m_spinCardformatvalue;
    Spinner              m_spinCardstatusvalue;
    Spinner              m_spinCardtypevalue;
    ArrayAdapter<String> m_adapterCardFormat;
    EditText             m_editCardnumvalue;
    EditText             m_editKeynumbervalue;
    Context              m_context      = null;
    CardDetailListItem   m_selItem      = null;
    /**
     * True only when the Intent has extras but no CardListItem; it picks the default-format rule
     * in InitCardFormatList and the add result code on save.
     */
    boolean              m_bIsAdd       = false;
    /**
     * Working copy of the card: the form is filled from it, save writes the form back into it, and
     * it is the object returned to the caller.
     */
    CardListItem         m_selectitem   = null;
    ArrayList<String>    m_arrCardFormat;
    /**
     * Stays 0 unless add mode reads it from the Intent, which yields -1 when the "UserNum" extra
     * is missing.
     */
    int                  m_iUserNum     = 0;

    /**
     * Set by the two date fields just before the picker opens, and read in onDateSet to choose
     * which field gets the picked date.
     */
    static boolean       m_isActivationdate;

    /**
     * Non-null only while the card format list is being awaited; it is cleared when the formats
     * arrive or when the user cancels.
     */
    private ProgressDialog m_DlgProgress = null;

    public static final String[] m_value = new String[6];

    public Handler         m_Activity_ACSEvent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_add_edit);

        Bundle bundle;
        bundle = getIntent().getExtras();

        m_textNext = (TextView) findViewById(R.id.nexttitle);

        m_context = this;

        m_navigBack = (ImageView) findViewById(R.id.backcardaddedit);

        // Capture button click
        m_navigBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_navigBack.setImageResource(R.drawable.back_click);

                finish();
            }
        });

        m_spinCardformatvalue = (Spinner) findViewById(R.id.cardformatvalue);

        m_spinCardstatusvalue = (Spinner) findViewById(R.id.cardstatusvalue);

        m_spinCardtypevalue = (Spinner) findViewById(R.id.cardtypevalue);

        m_editCardnumvalue = (EditText) findViewById(R.id.cardnumvalue);

        m_editKeynumbervalue = (EditText) findViewById(R.id.keynumbervalue);

        m_editActivationdatevalue = (TextView) findViewById(R.id.activationdatevalue);

        m_editExpirationdatevalue = (TextView) findViewById(R.id.expirationdatevalue);

        m_buttonaccesslevel = (Button) findViewById(R.id.buttonaccesslevel);

        if (null != bundle) {
            // A CardListItem extra means edit mode; otherwise the screen is in add mode.
            m_selectitem = (CardListItem)getIntent().getSerializableExtra("CardListItem");
            if (null != m_selectitem) {
                m_textNext.setText("Edit");
            } else {
                m_iUserNum = getIntent().getIntExtra("UserNum", -1);

                // Placeholder card so the form below has values to show and save has an object to
                // fill.
                m_selectitem = new CardListItem(0, 0, 0, 0, 0, "", 0, 0, 0, 1, "", "");

                m_textNext.setText("Add");
                // Hiding the access-level button in add mode means the requestCode 1 path in
                // onActivityResult runs only when editing.
                m_buttonaccesslevel.setVisibility(View.GONE);

                m_bIsAdd = true;
            }
        }

        m_editActivationdatevalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_isActivationdate = true;

                // The flag set above, not the boolean passed here, decides which field the picked
                // date lands in.
                showDatePickerDialog(v, true);
            }
        });

        m_editExpirationdatevalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_isActivationdate = false;

                showDatePickerDialog(v, true);
            }
        });

        m_checkBoxNeverExpired = (CheckBox)findViewById(R.id.checkBoxNeverExpired);
        // Hides the expiration row while never-expire is checked; setChecked near the end of
        // onCreate fires this only when the state changes, so that code also sets the visibility
        // itself.
        m_checkBoxNeverExpired.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutExpiration);
                if (true == checked) {
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        });

        m_arrCardFormat = new ArrayList<String>();
        m_adapterCardFormat = new ArrayAdapter<String>(this, R.layout.spinner_item, m_arrCardFormat);
        m_spinCardformatvalue.setAdapter(m_adapterCardFormat);

        // A Handler built without a Looper binds to the thread running onCreate, the main thread,
        // so the UI work and finish() calls below run there.
        m_Activity_ACSEvent = new Handler() {
            public void handleMessage(Message aMsg)
            {
                switch(aMsg.what)
                {
                    case UserDefineMessage.DF_ACS_DISCONNECTED: // disconnected: shut down and leave
                        // Disconnect tears down the shared server and device manager and nulls
                        // them, so later checks on GlobalACS see no connection.
                        if (null != GlobalACS.m_acsServer) {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;

                        }

                        if (null != GlobalACS.m_deviceMgr) {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }

                        finish();
                        break;
                    case UserDefineMessage.DF_ACSPACKETRESULT_CARDFORMATEX: // card formats received
                        // Requests are chained: the access-level request is sent only after the
                        // format reply. When the format cache already exists, this screen sends no
                        // access-level request.
                        ACSClient.SendGetCardAccessLevel(m_selectitem.getCard());

                        if (null != m_DlgProgress) {
                            m_DlgProgress.dismiss();
                        }
                        m_DlgProgress = null;

                        InitCardFormatList();
                        break;

                    // This value must match the msg.what posted for event 2137 in
                    // OnNetEventOccurred.
                    case 3027: // card access levels received
                        m_selectitem.setAccessLevel(GlobalACS.m_cardAccessLevel.m_aCardAccessLevelList);
                        break;
                }
            }
        };

        // Registers before any request below is sent, so the replies are delivered to this screen.
        if (null != GlobalACS.m_acsServer) {
            GlobalACS.m_acsServer.SetListener(this);
        }

        // The format list is cached in GlobalACS, so it is fetched only when no earlier screen has
        // loaded it.
        if (null == GlobalACS.m_cardFormatEx) {
            ACSClient.SendGetCardFormatEx();

            m_DlgProgress = new ProgressDialog(ActivityCardAddEdit.this);
            String title = getString(R.string.search_title_srcloading);

            m_DlgProgress.setTitle(title);

            String  strProgressMessage;
            String  strExitPr;

            strProgressMessage = getString(R.string.search_msg_srcloading);
            strExitPr  = getString(R.string.dialog_cancel);

            m_DlgProgress.setMessage(strProgressMessage);
            m_DlgProgress.setIndeterminate(false);

            // Back cannot dismiss the dialog; only the neutral cancel button leaves, and it closes
            // the whole screen.
            m_DlgProgress.setCancelable(false);

            m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strExitPr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != GlobalACS.m_acsServer) {
                        // Unregisters before finishing, so a late format reply is not delivered to
                        // a closed screen.
                        GlobalACS.m_acsServer.SetListener(null);
                    }

                    if (null != m_DlgProgress) {
                        m_DlgProgress.dismiss();
                    }

                    m_DlgProgress = null;

                    finish();
                }
            });

            m_DlgProgress.show();
        } else {
            InitCardFormatList();
        }

        // The stored status and type integers are used directly as spinner positions, so the
        // spinner entries must stay in that numeric order.
        m_spinCardstatusvalue.setSelection(m_selectitem.getStatus());
        m_spinCardtypevalue.setSelection(m_selectitem.getType());
        m_editCardnumvalue.setText(String.valueOf(m_selectitem.getCardNumber()));
        m_editKeynumbervalue.setText(String.valueOf(m_selectitem.getKeyNumber()));

        String date = m_selectitem.getActDate();

        if ("" != date) {
            m_editActivationdatevalue.setText(date);
        }

        date = m_selectitem.getExpDate();

        if ("" != date) {
            m_editExpirationdatevalue.setText(date);
        }

        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutExpiration);
        // Any positive never-expire value counts as checked; save writes back only 1 or 0.
        if (m_selectitem.getNeverExpire() > 0) {
            m_checkBoxNeverExpired.setChecked(true);
            layout.setVisibility(View.GONE);
        } else {
            m_checkBoxNeverExpired.setChecked(false);
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        Log.d("onPostResume", "Card Add/Edit");

        // Closes the screen if the connection dropped while it was in the background.
        if (true != GlobalACS.IsConnected()) {
            finish();
        }
    }

    /**
     * Rebuilds the spinner list from the global cache. Add mode selects a format with a positive
     * aDefaultFormat, and if several have one the last wins. Edit mode selects the entry whose
     * aFormatNo equals the card's. Any exception, such as a missing cache, is shown in an alert.
     */
    private void InitCardFormatList()
    {
        try {
            m_arrCardFormat.clear();

            // Names are added in cache order, so a spinner position equals a cache index; save
            // relies on this when it maps the selection back.
            for (int i = 0; i < GlobalACS.m_cardFormatEx.m_CardFormatList.size(); i++) {
                m_arrCardFormat.add(GlobalACS.m_cardFormatEx.m_CardFormatList.get(i).strFormatName);

                if (true == m_bIsAdd) {
                    if (GlobalACS.m_cardFormatEx.m_CardFormatList.get(i).aDefaultFormat > 0) {
                        m_spinCardformatvalue.setSelection(i);
                    }
                } else {
                    if (m_selectitem.getFormatNo() == GlobalACS.m_cardFormatEx.m_CardFormatList.get(i).aFormatNo) {
                        m_spinCardformatvalue.setSelection(i);
                    }
                }
            }

            m_adapterCardFormat.notifyDataSetChanged();
        } catch (Exception e) {
            MakeErrorAlert(e.getMessage());
        }
    }

    /**
     * Both parameters are ignored; the shared fragment tag "datePicker" identifies the dialog.
     */
    public void showDatePickerDialog(View v, boolean isActivationDate) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker always opens on today's date, not on the date already shown in the field.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (true == m_isActivationdate) {
                // Calendar months are zero-based, hence +1. Months and days are not zero-padded,
                // so single-digit values come out shorter than a yyyy-MM-dd string.
                m_editActivationdatevalue.setText(year + "-" + (month + 1) + "-" + day);
            } else {
                m_editExpirationdatevalue.setText(year + "-" + (month + 1) + "-" + day);
            }
        }
    }

    /**
     * Both buttons only close the alert, so the form stays as it was.
     */
    public void MakeErrorAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.addinfo_click).setTitle("Alert").setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Re-registers this screen as the server listener whenever any started activity returns,
        // before the result is handled.
        if (null != GlobalACS.m_acsServer) {
            GlobalACS.m_acsServer.SetListener(this);
        }

        // requestCode 1 is the access-level screen started in onClick. The button colour is reset
        // whether or not the user confirmed.
        if (1 == requestCode) {
            m_buttonaccesslevel.setBackgroundColor(Color.DKGRAY);

            if (Activity.RESULT_OK == resultCode) {
                int[] accessLevels = data.getIntArrayExtra("AccessLevel");
                // SelectType falls back to 1 if the returned Intent lacks it.
                int selectType = data.getIntExtra("SelectType", 1);

                m_selectitem.setAccessLevel(accessLevels);
                m_selectitem.setSelectType(selectType);
                // Access levels are sent to the server at once, independently of Save; leaving
                // with Back afterwards does not undo them.
                ACSClient.SendSetCardAccessLevel(m_selectitem.getCard(), selectType, accessLevels);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonaccesslevel:
                // Pressed colour, which onActivityResult resets to DKGRAY.
                m_buttonaccesslevel.setBackgroundColor(0xff333333);

                System.out.println("Access Level Activity Call");

                Intent i = new Intent(m_context, ActivityCardAccessLevel.class);
                i.putExtra("CardListItem", m_selectitem);
                ((Activity) m_context).startActivityForResult(i, 1);
                break;
            case R.id.savecardaddedit:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                TimeZone timeZone = TimeZone.getTimeZone("GMT");
                sdf.setTimeZone(timeZone);

                // Spinner positions are stored back as status and type, mirroring how onCreate
                // selected them.
                m_selectitem.setStatus(m_spinCardstatusvalue.getSelectedItemPosition());
                m_selectitem.setType(m_spinCardtypevalue.getSelectedItemPosition());
                // An empty field keeps the item's previous value. Non-numeric text or a value
                // beyond int range is refused with an alert, and the screen stays open.
                if ((null != m_editCardnumvalue.getText()) && (m_editCardnumvalue.getText().length() > 0)) {
                    try {
                        m_selectitem.setCardNumber(Integer.parseInt(m_editCardnumvalue.getText().toString()));
                    } catch (NumberFormatException e) {
                        MakeErrorAlert("Invalid Card Number");
                        break;
                    }
                }
                if ((null != m_editKeynumbervalue.getText()) && (m_editKeynumbervalue.getText().length() > 0)) {
                    try {
                        m_selectitem.setKeyNumber(Integer.parseInt(m_editKeynumbervalue.getText().toString()));
                    } catch (NumberFormatException e) {
                        MakeErrorAlert("Invalid Key Number");
                        break;
                    }
                }
                // Dates are stored as the text shown in each field; an empty field keeps the
                // card's previous date.
                if ((null != m_editActivationdatevalue.getText()) && (m_editActivationdatevalue.getText().length() > 0)) {
                    m_selectitem.setActDate(m_editActivationdatevalue.getText().toString());
                }
                if ((null != m_editExpirationdatevalue.getText()) && (m_editExpirationdatevalue.getText().length() > 0)) {
                    m_selectitem.setExpDate(m_editExpirationdatevalue.getText().toString());
                }
                // The format is looked up by spinner position in the global cache, which works
                // because InitCardFormatList built the list in cache order.
                m_selectitem.setFormatNo(GlobalACS.m_cardFormatEx.m_CardFormatList.get(m_spinCardformatvalue.getSelectedItemPosition()).aFormatNo);
                m_selectitem.setFormatName(GlobalACS.m_cardFormatEx.m_CardFormatList.get(m_spinCardformatvalue.getSelectedItemPosition()).strFormatName);

                if (true == m_checkBoxNeverExpired.isChecked()) {
                    m_selectitem.setNeverExpire(1);
                } else {
                    m_selectitem.setNeverExpire(0);
                }

                Intent intent = new Intent();

                intent.putExtra("CARD_INFO", m_selectitem);
                // The user number is attached only for a new card; an edited card keeps its own.
                if (true == m_bIsAdd) {
                    m_selectitem.setUserNum(m_iUserNum);
                    setResult(Global.RESULT_CARD_ADD, intent);
                } else {
                    setResult(Global.RESULT_CARD_EDIT, intent);
                }

                finish();
                break;
            // Delete returns the card as loaded, without reading any form field.
            case R.id.savecardaddeditdel:
                Intent intent2 = new Intent();

                intent2.putExtra("CARD_INFO", m_selectitem);
                setResult(Global.RESULT_CARD_DEL, intent2);

                finish();
                break;
        }
    }

    /**
     * Matches raw event IDs. Only 42, 2116, 2136 and 2137 post messages to the handler, while 2125
     * calls finish() directly on the thread that delivered the event. The other listed IDs are
     * only logged or ignored.
     */
    @Override
    public void OnNetEventOccurred(JASocket.MyEvent evt) {

        if (41 == evt.GetEventID()) {

        } else if (42 == evt.GetEventID()) {
            // disconnected
            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                msg.arg1 = 0;
                msg.arg2 = 0;

                m_Activity_ACSEvent.sendMessage(msg);
            }
        } else if (52 == evt.GetEventID() || 54 == evt.GetEventID() || 53 == evt.GetEventID()) {

        } else if (2120 == evt.GetEventID()) {
            System.out.println("Set Door Lock Call");
        } else if (2127 == evt.GetEventID()) {
            System.out.println("Get Door Lock Call");
        } else if (2122 == evt.GetEventID() || 2123 == evt.GetEventID() || 2121 == evt.GetEventID() || 2118 == evt.GetEventID()) {

        } else if (2125 == evt.GetEventID()) {
            finish();
        } else if (2117 == evt.GetEventID()) {
            System.out.println("EID_ACSUSERINFOPACKETRESULT");
        } else if (2116 == evt.GetEventID()) {
            System.out.println("EID_ACSCARDINFOPACKETRESULT");

            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_ACSPACKETRESULT_CARDINFO;
                msg.arg1 = 0;
                msg.arg2 = 0;

                m_Activity_ACSEvent.sendMessage(msg);
            }
        } else if (2136 == evt.GetEventID()) {
            System.out.println("EID_ACSGETCARDFORMATEXPACKETRESULT");

            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_ACSPACKETRESULT_CARDFORMATEX;
                msg.arg1 = 0;
                msg.arg2 = 0;

                m_Activity_ACSEvent.sendMessage(msg);
            }
        } else if (2137 == evt.GetEventID()) {
            System.out.println("EID_ACSGETCARDACCESSLEVELPACKETRESULT");

            if (m_Activity_ACSEvent != null) {
                // The message posted here is the 3027 case in the handler, which copies the global
                // access-level list into the card.
                Message msg = new Message();
                msg.what = 3027;
                msg.arg1 = 0;
                msg.arg2 = 0;

                m_Activity_ACSEvent.sendMessage(msg);
            }
        }

        // Resetting to 0, a value no branch above matches, means this event object is treated as
        // handled if it is dispatched again.
        evt.SetEventID(0);
    }
}
