/*
 * Shows a form for one card holder's names, phone numbers, e-mail, ADA timing, exemption and
 * threat level, and hands the edited item back to the caller. onCreate picks add mode when the
 * intent has no extras, starting from a blank item and hiding the image and card buttons.
 * Otherwise it picks edit mode, loading the passed item and disabling every input when DETAIL is
 * true. Save copies the inputs back into that item and ends with RESULT_OK and the item under
 * CARD_HOLDER_INFO, while back ends with RESULT_CANCELED. A controller disconnect event tears down
 * the shared server and device manager and closes the screen, and finding the link down on resume
 * just closes it.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityCardHolderAddEdit extends AppCompatActivity implements View.OnClickListener, JASocket.JASocketListener {
    EditText m_editchfirstname;
    EditText m_editchmiddlename;
    EditText m_editchlastname;
    EditText m_editchPhoneNumber;
    EditText m_editchCellPhone;
    EditText m_editchEmail;

    CheckBox m_checkADATiming;
    CheckBox m_checkExempt;
    Spinner  m_spinnerThreatLevel;

    ImageButton m_navigBack;
    TextView    m_editNextTitle;
    ImageButton m_saveCardHolder;
    Context     m_context;

    Button  m_buttonImage;
    Button  m_buttonCard;

    GlobalSingleton m_singleton;
    /**
     * The item the inputs are filled from and the same object returned on save; in add mode it is
     * the blank item built in onCreate.
     */
    CardHolderListItem m_cardHolderListItem;
    /**
     * Read from the DETAIL extra only in edit mode; it stays false in add mode, so the add form is
     * always editable.
     */
    boolean            m_bIsDetail;
    /**
     * Created in onCreate, so its messages run on the thread that ran onCreate; network callbacks
     * reach the UI only by posting to it.
     */
    private Handler    m_Activity_ACSEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_holder_add_edit);

        m_context= this;
        m_singleton = GlobalSingleton.getInstance(this);
        m_navigBack         = (ImageButton) findViewById(R.id.backcardholderAdd);
        m_navigBack.setOnClickListener(this);

        m_editNextTitle =   (TextView) findViewById(R.id.nexttitle);

        m_saveCardHolder    = (ImageButton) findViewById(R.id.savecardholderadd);
        m_saveCardHolder.setOnClickListener(this);

        m_editchfirstname   =   (EditText) findViewById(R.id.firstnamevalue);
        m_editchmiddlename =   (EditText) findViewById(R.id.middlenamevalue);
        m_editchlastname    =   (EditText) findViewById(R.id.lastnamevalue);
        m_editchPhoneNumber =   (EditText) findViewById(R.id.phonenumbervalue);
        m_editchCellPhone   =   (EditText) findViewById(R.id.cellphonevalue);
        m_editchEmail       =   (EditText) findViewById(R.id.emailvalue);

        m_checkADATiming    =   (CheckBox) findViewById(R.id.checkBoxadaTiming);
        m_checkExempt       =   (CheckBox) findViewById(R.id.checkBoxexempt);

        m_spinnerThreatLevel  =   (Spinner) findViewById(R.id.threadlevelvalue);
        Bundle extras = getIntent().getExtras();

        m_buttonImage   = (Button)findViewById(R.id.buttonimage);
        m_buttonCard    = (Button)findViewById(R.id.buttonCard);
        // Any extras at all select edit mode, which requires the item under CardHolderListItem,
        // since the fields below read from it.
        if ( extras != null ) {//Edit Mode

            m_bIsDetail = getIntent().getBooleanExtra("DETAIL", false);
            m_cardHolderListItem = (CardHolderListItem) getIntent().getSerializableExtra("CardHolderListItem");

            m_editNextTitle.setText("Edit");


        }else {
            // Blank item: user number 0, eight empty strings and zeros for the four int fields, so
            // every input starts empty and both checkboxes unchecked.
            m_cardHolderListItem = new CardHolderListItem(0, "", "", "", "", "", "", "", "",
                                                        0, 0, 0, 0 );
            // Hidden in add mode, so the image and card screens can be opened only while editing.
            m_buttonImage.setVisibility(View.GONE);
            m_buttonCard.setVisibility(View.GONE);
            m_editNextTitle.setText("Add");
        }

        m_Activity_ACSEvent = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // controller disconnected
                    case UserDefineMessage.DF_ACS_DISCONNECTED :
                        // Closes every connection on the shared server, then stops the device
                        // manager, and clears both globals so they no longer hold either object;
                        // finish follows.
                        if ( GlobalACS.m_acsServer != null) {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;
                        }
                        if ( GlobalACS.m_deviceMgr != null) {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }
                        finish();
                        break;

                }
            }
        };

        m_editchfirstname.setText(m_cardHolderListItem.getFirstName());
        m_editchmiddlename.setText(m_cardHolderListItem.getMiddleName());
        m_editchlastname.setText(m_cardHolderListItem.getLastName());
        m_editchPhoneNumber.setText(m_cardHolderListItem.getPhoneNumber());
        m_editchCellPhone.setText(m_cardHolderListItem.getCellPhoneNumber());
        m_editchEmail.setText(m_cardHolderListItem.getEmail());

        // ADA and exempt are stored as ints; any value above 0 checks the box, and 0 or less
        // leaves it unchecked.
        if (m_cardHolderListItem.getAda() > 0) {
            m_checkADATiming.setChecked(true);
        }

        if (m_cardHolderListItem.getExempt() > 0) {
            m_checkExempt.setChecked(true);
        }

        // Threat levels count from 1 while spinner positions count from 0; a level below 1, such
        // as the blank item's 0, is raised to 1 so it maps to position 0 and the index is never
        // negative.
        if (1 > m_cardHolderListItem.getThreatLevel()) {
            m_cardHolderListItem.setThreatLevel(1);
        }

        m_spinnerThreatLevel.setSelection(m_cardHolderListItem.getThreatLevel() - 1);

         // Detail mode shows the same form read-only; the save button is not disabled here.
         if ( m_bIsDetail) {
             m_editchfirstname.setEnabled(false);
             m_editchmiddlename.setEnabled(false);
             m_editchlastname.setEnabled(false);
             m_editchPhoneNumber.setEnabled(false);
             m_editchCellPhone.setEnabled(false);
             m_editchEmail.setEnabled(false);
             m_checkADATiming.setEnabled(false);
             m_checkExempt.setEnabled(false);
             m_spinnerThreatLevel.setEnabled(false);
         }

        // Registers for network events only when a server exists; without one no disconnect event
        // can arrive, and only the check in onResume closes the screen.
        if ( GlobalACS.m_acsServer != null ) {
            GlobalACS.m_acsServer.SetListener(this);
        }
    }

    @Override
    public void OnNetEventOccurred(JASocket.MyEvent event) {
        // The test passes only for ID 42, since the first clause holds whenever the second does;
        // that event becomes DF_ACS_DISCONNECTED and is posted, so the teardown runs through the
        // handler rather than in this callback.
        if (41 != event.GetEventID() && 42 == event.GetEventID()) {
            if (m_Activity_ACSEvent != null){
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("onPostResume", "Card Holder Add/Edit");

        // Returning to this screen while the controller link is down closes it, and the caller
        // gets the default RESULT_CANCELED.
        if (!GlobalACS.IsConnected())
            finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case    R.id.backcardholderAdd:
                try {
                    // Shows the pressed image, then finishes; the empty catch swallows any failure
                    // so the back press never throws.
                    m_navigBack.setImageResource(R.drawable.back_click);
                    Intent intentBack = new Intent();
                    // The caller gets RESULT_CANCELED and an intent with no extras.
                    setResult(RESULT_CANCELED, intentBack);
                    finish();

                }catch (Exception e){
                }
                break;
            case R.id.buttonCard:{
                    // Darkens the button while the card screen is open; onActivityResult restores
                    // 0xFF444444 for request code 2.
                    m_buttonCard.setBackgroundColor(0xFF333333);
                    System.out.println("Card Info Activity Call");
                    Intent intentCardEdit = new Intent(m_context, ActivityCard.class);
                    // The card screen receives the item as loaded, not the unsaved form values,
                    // which reach the item only on save.
                    intentCardEdit.putExtra("CardHolderListItem", m_cardHolderListItem);
                    ((Activity) m_context).startActivityForResult(intentCardEdit, 2);
            }
            break;
            case R.id.buttonimage:{

                    // Darkened while the photo screen is open; onActivityResult restores it for
                    // request code 1.
                    m_buttonImage.setBackgroundColor(0xFF333333);
                    //Call for Edit Image Activity
                    //Create the intent for edit Image activity
                    Intent intentImageEdit = new Intent(m_context, ActivityPhoto.class);
                    intentImageEdit.putExtra("CardHolderListItem", m_cardHolderListItem);
                    ((Activity) m_context).startActivityForResult(intentImageEdit, 1);

            }
            break;
            case R.id.savecardholderadd: {
                    m_saveCardHolder.setImageResource(R.drawable.select_click);
                    // Each text field is copied back into the item. An empty first or last name
                    // is refused with a message and nothing is returned.
                    Editable strTmpValue = m_editchfirstname.getText();
                    // Nothing has been copied yet when the first name is refused, so the item is
                    // unchanged.
                    if (0 < strTmpValue.length()) {
                        m_cardHolderListItem.setFirstName(strTmpValue.toString() );
                    } else {
                        Toast.makeText(this, "Invalid  First Name", Toast.LENGTH_SHORT).show();
                        break;
                    }


                    strTmpValue = m_editchmiddlename.getText();
                    // Middle name, both phones and e-mail accept empty text; only a null Editable
                    // skips the copy.
                    if (null != strTmpValue) {
                        m_cardHolderListItem.setMiddleName(strTmpValue.toString());
                    } else {
                        new String("Invalid  Middle Name");
                    }


                    strTmpValue = m_editchlastname.getText();
                    // First and middle name were already copied into the item, so a refused last
                    // name leaves those changes in m_cardHolderListItem, though nothing is
                    // returned until a later save succeeds.
                    if (0 < strTmpValue.length()) {
                        m_cardHolderListItem.setLastName(strTmpValue.toString() );
                    } else {
                        Toast.makeText(this, "Invalid Last  Name", Toast.LENGTH_SHORT).show();
                        break;
                    }


                    strTmpValue = m_editchPhoneNumber.getText();
                    if (null != strTmpValue) {
                        m_cardHolderListItem.setPhoneNumber(strTmpValue.toString() );
                    } else {
                        new String("Invalid Phone Number");
                    }


                    strTmpValue = m_editchCellPhone.getText();
                    if (null != strTmpValue) {
                        m_cardHolderListItem.setCellPhoneNumber(strTmpValue.toString());
                    } else {
                        new String("Invalid Cell Phone Number");
                    }


                    strTmpValue = m_editchEmail.getText();
                    if (null != strTmpValue) {
                        m_cardHolderListItem.setEmail(strTmpValue.toString());
                    } else {
                        new String("Invalid  Email Address");
                    }

                    // Checkboxes are stored as 1 or 0, matching the greater-than-0 tests used when
                    // loading.
                    if (true == m_checkADATiming.isChecked()) {
                        m_cardHolderListItem.setAda(1);
                    } else {
                        m_cardHolderListItem.setAda(0);
                    }

                    if (true == m_checkExempt.isChecked()) {
                        m_cardHolderListItem.setExempt(1);
                    } else {
                        m_cardHolderListItem.setExempt(0);
                    }

                    // Inverse of the load mapping: spinner position 2 saves threat level 3.
                    m_cardHolderListItem.setThreatLevel(m_spinnerThreatLevel.getSelectedItemPosition() + 1);

                    Intent intentBack = new Intent( );
                    // The caller reads the updated item from the CARD_HOLDER_INFO extra when the
                    // result is RESULT_OK.
                    intentBack.putExtra("CARD_HOLDER_INFO", m_cardHolderListItem);
                    setResult(RESULT_OK, intentBack);
                    finish();
            }
                break;
            case R.id.savecardholderfilterclear:
                // Empties only the six text inputs; the checkboxes, the spinner and the item
                // itself keep their state.
                m_editchfirstname.setText("");
                m_editchmiddlename.setText("");
                m_editchlastname.setText("");
                m_editchPhoneNumber.setText("");
                m_editchCellPhone.setText("");
                m_editchEmail.setText("");
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code 1 is the photo screen and 2 the card screen; either way only the button
        // colour is restored, and the result code and data are ignored.
        if (requestCode == 1)
        {
            m_buttonImage.setBackgroundColor(0xFF444444);
        }else if ( 2 == requestCode ) {
            m_buttonCard.setBackgroundColor(0xFF444444);
        }
    }

}
