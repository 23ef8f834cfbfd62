/*
 * Provides the card-holder filter screen, which edits a user number, first name and last name kept
 * in the GlobalSingleton under the CARDHOLDER_* keys. onCreate fills the three fields from the
 * stored values. Save checks all three and writes them only when every check passes, then closes
 * the screen. Back closes with RESULT_OK and writes nothing. Clear empties the fields but leaves
 * the stored values until the next save.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class ActivityCardHolderFilter extends AppCompatActivity implements View.OnClickListener{

    EditText m_editchusernum;
    EditText m_editchfirstname;
    EditText m_editchlastname ;
    /**
     * These fields first hold the stored filter values and, after a save attempt, the text that
     * was typed; the singleton keeps the copy that other screens read.
     */
    String m_strchusernumStr;
    String m_strchfirstnameStr;
    String m_strchlastnameStr;
    ImageButton m_navigBack;
    ImageButton m_saveCardHolderFilter;
    GlobalSingleton m_singleton;
    Context m_context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_holder_filter);
        m_context = this;
        m_singleton = GlobalSingleton.getInstance(this);

        m_editchusernum = (EditText) findViewById(R.id.usernumvalue);
        m_editchfirstname = (EditText) findViewById(R.id.firstnamevalue);
        m_editchlastname = (EditText) findViewById(R.id.lastnamevalue);

        m_navigBack = (ImageButton)  findViewById(R.id.backcardholderfilter);
        m_navigBack.setOnClickListener(this);
        m_saveCardHolderFilter = (ImageButton) findViewById(R.id.savecardholderfilter);
        m_saveCardHolderFilter.setOnClickListener(this);

        // A key that was never put returns whatever getString gives for a missing key, and the
        // null checks below then leave that field blank.
        m_strchusernumStr = m_singleton.getString("CARDHOLDER_USERNO");
        System.out.println(m_strchusernumStr);
        if(m_strchusernumStr != null)
        {
            m_editchusernum.setText(m_strchusernumStr);
        }
        m_strchfirstnameStr =  m_singleton.getString("CARDHOLDER_FIRSTNAME");
        System.out.println(m_strchfirstnameStr);
        if(m_strchfirstnameStr != null)
        {
            m_editchfirstname.setText(m_strchfirstnameStr);
        }
        m_strchlastnameStr = m_singleton.getString("CARDHOLDER_LASTNAME");
        System.out.println(m_strchlastnameStr);
        if(m_strchlastnameStr != null)
        {
            m_editchlastname.setText(m_strchlastnameStr);
        }


    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.savecardholderfilter:
                m_saveCardHolderFilter.setImageResource(R.drawable.select_click);
                m_strchusernumStr = m_editchusernum.getText().toString();
                String strError = null;

                // Digits only, so a sign, space or decimal point is refused; an empty string also
                // fails this pattern.
                if(!m_strchusernumStr.matches("[0-9]+"))
                    strError = new String("Invalid  User Number");
                else if(m_strchusernumStr != null && m_strchusernumStr.length() != 0){
                    try {
                        // Only digit strings reach here. "0" or "000" parses to 0 and is refused,
                        // while "007" parses to 7 and is accepted and stored as typed. A digit
                        // string above Integer.MAX_VALUE, such as "99999999999", makes parseInt
                        // throw, and the catch turns that into the same error.
                        if(Integer.parseInt(m_strchusernumStr) <= 0)
                        {
                            strError = new String("Invalid  User Number");
                        }
                    }
                    catch (Exception e)
                    {
                        strError = new String("Invalid  User Number");
                    }
                }
                else
                    strError = new String("Invalid  User Number");
                // An empty user number filters by none, so only a typed one is refused; the screen
                // then stays open and nothing is stored.
                if(strError != null && m_strchusernumStr.length() != 0)
                {
                    Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The name checks run only after the user number passes, so the first failing
                // field is the only one reported.
                Editable va = m_editchfirstname.getText();
                if(va != null){
                    m_strchfirstnameStr = va.toString();
                    // One or more ASCII letters only, so spaces, hyphens, digits and accented
                    // letters are refused like a typed user number; an empty name filters by none.
                    if(!m_strchfirstnameStr.matches("^[A-Za-z]+$") && m_strchfirstnameStr.length() != 0)
                    {
                        Toast.makeText(this, "Invalid  First Name", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                else
                    new String("Invalid  First Name");

                Editable vl = m_editchlastname.getText();
                if(vl != null){
                    m_strchlastnameStr = vl.toString();
                    // The last name follows the same letters-only rule as the first name.
                    if(!m_strchlastnameStr.matches("^[A-Za-z]+$") && m_strchlastnameStr.length() != 0)
                    {
                        Toast.makeText(this, "Invalid  Last Name", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                else
                    new String("Invalid Last  Name");

                // All three keys are written together after every check has passed, so a refused
                // field never leaves the other two half-saved. Empty strings are stored as typed.
                m_singleton.put("CARDHOLDER_USERNO", m_strchusernumStr);
                m_singleton.put("CARDHOLDER_FIRSTNAME", m_strchfirstnameStr);
                m_singleton.put("CARDHOLDER_LASTNAME", m_strchlastnameStr);

                // No setResult comes before this finish, so the caller gets the default
                // RESULT_CANCELED even after a successful save.
                finish();
                break;
            case R.id.backcardholderfilter:
                try {
                    m_navigBack.setImageResource(R.drawable.back_click);
                    Intent intent = new Intent();
                    // Back reports RESULT_OK with an empty intent but stores nothing, so edits
                    // made since the last save are dropped.
                    setResult(RESULT_OK, intent);
                    finish();
                }catch (Exception e){}
                break;
            case R.id.savecardholderfilterclear:
                // Only the fields are cleared; the stored filter stays as it was until the next
                // save writes the empty values.
                m_editchusernum.setText("");
                m_editchfirstname.setText("");
                m_editchlastname.setText("");
                break;
        }
    }
}
