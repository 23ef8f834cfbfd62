/*
 * Edits a card filter held in the GlobalSingleton store under CARD_CARDNO, CARD_USERNO,
 * CARD_STATUS and CARD_TYPE. onCreate loads those values into two text fields and two spinners.
 * The save button writes the field text and spinner positions back and closes. The back button
 * closes with RESULT_OK without storing anything. onItemSelected keeps the text of each spinner's
 * current item in a field.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

public class ActivityCardFilter extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    Spinner m_spinTypeVal, m_spinStatusVal;
    EditText m_editcardnum, m_editusernum;
    ImageButton m_navigBack, m_saveCardFilter  ;

    /**
     * The filter's values live in this shared store rather than in the activity, so they outlast
     * finish() and are read again by the next onCreate.
     */
    GlobalSingleton m_singleton;

    /**
     * Text of each spinner's selected item, updated by onItemSelected.
     */
    String m_strcardStatus, m_strcardType;
    /**
     * Raw text of the two fields, captured when save is pressed.
     */
    String m_strcardnumStr, m_strusernumStr;

    Context m_context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_filter);
        m_context = this;
        m_singleton = GlobalSingleton.getInstance(this);
        m_navigBack = (ImageButton) findViewById(R.id.backcardfilter);
        m_navigBack.setOnClickListener(this);

        m_saveCardFilter = (ImageButton) findViewById(R.id.savecardfilter);
        m_saveCardFilter.setOnClickListener(this);

        m_editcardnum = (EditText) findViewById(R.id.cardnumvalue);
        m_editusernum = (EditText) findViewById(R.id.usernumvalue);
        m_spinStatusVal = (Spinner) findViewById(R.id.cardstatusvalue);
        m_spinStatusVal.setOnItemSelectedListener(this);
        m_spinTypeVal = (Spinner) findViewById(R.id.cardtypevalue);
        m_spinTypeVal.setOnItemSelectedListener(this);

        // When a stored value is null, the field is left with its layout text.
        String cardno = m_singleton.getString("CARD_CARDNO");
        if (m_strcardnumStr != null)
            Integer.parseInt(m_strcardnumStr);

        String userno = m_singleton.getString("CARD_USERNO");
        if (m_strusernumStr != null)
            Integer.parseInt(m_strusernumStr);

        int status = m_singleton.getInt("CARD_STATUS");
        int type = m_singleton.getInt("CARD_TYPE");

        if(cardno != null)
            m_editcardnum.setText(cardno);

        if(userno != null)
            m_editusernum.setText(userno);

        // Stored values are spinner positions, as written by the save branch, used here as item
        // indexes.
        m_spinStatusVal.setSelection(status);
        m_spinTypeVal.setSelection(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backcardfilter:
                try {
                    m_navigBack.setImageResource(R.drawable.back_click);
                    Intent nwIntent = new Intent();
                    // Back returns RESULT_OK with an empty intent and writes nothing to the store.
                    setResult(RESULT_OK, nwIntent);
                    finish();
                } catch (Exception e) {
                }
                break;
            case R.id.savecardfilter:
                m_saveCardFilter.setImageResource(R.drawable.select_click);
                m_editcardnum.getText();
                m_strcardnumStr = m_editcardnum.getText().toString();

                // Input must be digits only, so "" and "12a" fail the regex. "0" passes the regex
                // but parses to 0. Whatever these checks find, the text is still stored below.
                if (m_strcardnumStr.matches("[0-9]+") && (!(m_strcardnumStr.equalsIgnoreCase(null)) && !(m_strcardnumStr.equalsIgnoreCase("")))) {
                    try {
                        int cardno = Integer.parseInt(m_strcardnumStr);
                        if (cardno <= 0) {
                            new String("Invalid  User Number");
                        }
                    } catch (Exception e) {
                        new String("Invalid  Card Number");
                    }
                } else {
                    new String("Invalid Card Number");
                }

                m_strusernumStr = m_editusernum.getText().toString();
                if (m_strusernumStr.matches("[0-9]+") && (!(m_strusernumStr.equalsIgnoreCase(null)) && !(m_strusernumStr.equalsIgnoreCase("")))) {

                    try {
                        int userno = Integer.parseInt(m_strusernumStr);
                        if (userno <= 0) {
                            new String("Invalid  User Number");
                        }
                    } catch (Exception e) {
                        new String("Invalid  User Number");
                    }
                } else {
                    new String("Invalid  User Number");
                }
                // Stores the field text as-is, even if empty, plus the spinner positions. These
                // are exactly the keys onCreate reads next time.
                m_singleton.put("CARD_CARDNO", m_strcardnumStr);
                m_singleton.put("CARD_USERNO", m_strusernumStr);
                m_singleton.put("CARD_STATUS", m_spinStatusVal.getSelectedItemPosition());
                m_singleton.put("CARD_TYPE", m_spinTypeVal.getSelectedItemPosition());

                m_singleton.getInt("CARD_STATUS");
                m_singleton.getInt("CARD_TYPE");
                finish();
                break;
            // Resets the fields and both spinners to position 0 on screen only. The store keeps
            // its values until save is pressed.
            case R.id.savecardfilterclear:
                m_editcardnum.setText("");
                m_editusernum.setText("");
                m_spinStatusVal.setSelection(0);
                m_spinTypeVal.setSelection(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Positions go into the instance bundle, but onCreate restores from m_singleton and never
        // reads these keys.
        savedInstanceState.putInt("CardStatusSpin", m_spinStatusVal.getSelectedItemPosition());
        savedInstanceState.putInt("CardTypeSpin", m_spinTypeVal.getSelectedItemPosition());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        switch (parent.getId()) {
            case R.id.cardstatusvalue:
                try {
                    // If toString throws, the exception is swallowed and the previous text
                    // remains.
                    m_strcardStatus = m_spinStatusVal.getItemAtPosition(position).toString();
                } catch (Exception e) {
                }
                break;

            case R.id.cardtypevalue:
                try {
                    m_strcardType = m_spinTypeVal.getItemAtPosition(position).toString();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }




}
