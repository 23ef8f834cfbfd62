/*
 * Edits the door-list filter, a door number and a door name, kept in GlobalSingleton under
 * "DOOR_NUMBER" and "DOOR_NAME". onCreate fills both fields from the stored values. Save validates
 * each field and stores an empty string for anything invalid, then closes. Back closes with
 * RESULT_OK without storing anything.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

public class ActivityDoorFilter extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    Context m_context;

    EditText m_editdoornumvalue;
    String m_doornumStr;
    EditText m_editdoornamevalue;
    String m_doornameStr;

    ImageButton m_navigBack;
    ImageButton m_saveDoorFilter;
    GlobalSingleton m_singleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_filter);

        m_context = this;
        m_singleton = GlobalSingleton.getInstance(this);

        m_editdoornumvalue = (EditText) findViewById(R.id.doornumvalue);
        m_editdoornamevalue = (EditText) findViewById(R.id.doornamevalue);

        m_navigBack = (ImageButton) findViewById(R.id.backdoorfilter);
        m_navigBack.setOnClickListener(this);

        m_saveDoorFilter = (ImageButton) findViewById(R.id.savedoorfilter);
        m_saveDoorFilter.setOnClickListener(this);

        // Stored values prefill the fields so the user edits the current filter rather than
        // starting blank.
        m_doornumStr= m_singleton.getString("DOOR_NUMBER");
        if (m_doornumStr != null && m_doornumStr != "") {
            m_editdoornumvalue.setText(m_doornumStr);
        }

        m_doornameStr = m_singleton.getString("DOOR_NAME");
        if (m_doornameStr != null && m_doornameStr != "") {
            m_editdoornamevalue.setText(m_doornameStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backdoorfilter:
                try {
                    // Returns an empty result intent; the caller is expected to reread the filter
                    // from GlobalSingleton.
                    m_navigBack.setImageResource(R.drawable.back_click);

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
                break;

            case R.id.savedoorfilter:
                m_saveDoorFilter.setImageResource(R.drawable.select_click);

                Editable etext = m_editdoornumvalue.getText();
                if( etext != null )
                {
                    try {
                        // The number must parse as an int above zero. For example, "0", "-3",
                        // "12a" or an out-of-range value all store "", while "007" passes and is
                        // stored exactly as typed.
                        int iNum = Integer.parseInt(etext.toString());
                        if ( iNum > 0 ) {
                            m_doornumStr = etext.toString();
                        } else {
                            m_doornumStr = "";
                            String m_strError = new String("Invalid  Door Number");
                        }
                    } catch (Exception e) {
                        m_doornumStr = "";
                        String m_strError = new String("Invalid  Door Number");
                    }
                } else {
                    m_doornumStr = "";
                    String m_strError = new String("Invalid  Door Number");
                }


                Editable etext1 = m_editdoornamevalue.getText();

                if( etext1 != null )
                {
                    String strDoorName = etext1.toString();
                    // matches() needs the whole name to fit: a letter followed by at least three
                    // letters, digits, '-', '.' or '_'. "Door1" passes, while "D1", "1Door" and
                    // names with spaces fail. Because of the closing \b, a name ending in '-' or
                    // '.', such as "Gate-", also fails.
                    if (strDoorName.matches("\\b[a-zA-Z][a-zA-Z0-9\\-._]{3,}\\b")) {
                        m_doornameStr = etext1.toString();
                    } else {
                        m_doornameStr = "";
                        String m_strError = new String("Invalid  Door Name");
                    }
                } else {
                    m_doornameStr = "";
                    String m_strError = new String("Invalid  Door Name");
                }

                // Both keys are written on every save, so an invalid entry clears that part of any
                // earlier filter.
                m_singleton.put("DOOR_NUMBER", m_doornumStr);
                m_singleton.put("DOOR_NAME", m_doornameStr);
                finish();
                break;
            case R.id.savedoorfilterclear:
                // Only the text fields are emptied; stored values change only when Save is
                // pressed.
                m_editdoornumvalue.setText("");
                m_editdoornamevalue.setText("");

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
