/*
 * Edits the event log filter stored in GlobalSingleton: a From and To time, an event number, a
 * card holder and a device name. onCreate loads the stored values into the fields, the save button
 * checks them, writes them back and closes the screen, and the clear button only empties the
 * fields. The time fields are filled by two static picker fragments. The date picker replaces the
 * field text and the time picker appends to it, and they find their target through the static
 * fields m_editfromTime, m_edittoTime and m_isToTime.
 */
package zenlara.com.sacsffmpeg;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityEventLogFilter extends AppCompatActivity implements View.OnClickListener  ,AdapterView.OnItemSelectedListener{

    ImageButton m_navigBack;
    ImageButton m_saveEventLogFilter;
    Context m_context = null;
    String m_strfromTime;
    String m_strtoTime;
    String m_streventValue;
    String m_streventCardHolder;
    String m_strevent;
    String m_strDeviceType;



    String m_strdeviceName;
    EditText m_editCardHolder;
    EditText m_editDeviceName;
    EditText m_editEventVal;

    /**
     * These are static so that the static picker fragments, which hold no reference to this
     * activity, can write the chosen date and time. onCreate rebinds them every time the screen is
     * built.
     */
    static TextView m_editfromTime ;
    static TextView  m_edittoTime;

    /**
     * Key-value store for the filter: EVENTLOG_FROM and EVENTLOG_TO hold epoch milliseconds,
     * EVENTLOG_EVENT holds an int, and EVENTLOG_CARDHOLDER and DEVICE_NAME hold strings.
     */
    GlobalSingleton m_singleton;
    /**
     * True selects the To field and false the From field. The pickers read it
     * when a value is chosen.
     */
    static boolean m_isToTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_log_filter);
        m_context=this;
        m_singleton = GlobalSingleton.getInstance(this);
        m_navigBack = (ImageButton)findViewById(R.id.backeventlogfilter);
        m_navigBack.setOnClickListener(this);
        m_saveEventLogFilter = (ImageButton)findViewById(R.id.saveeventlogfilter);
        m_saveEventLogFilter.setOnClickListener(this);
        m_editfromTime = (TextView) findViewById(R.id.fromtimeval);
        // Opens both pickers for the From field. onDateSet replaces the text with the date, and
        // onTimeSet appends the time to whatever text is there.
        m_editfromTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePickerDialog(v,false);
                showDatePickerDialog(v,false);
            }
        });
        m_edittoTime   = (TextView)findViewById(R.id.totimevalue);
        m_edittoTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePickerDialog(v,true);
                showDatePickerDialog(v,true);
            }
        });
        m_editCardHolder = (EditText)findViewById(R.id.elogcardholdervalue);
        m_editDeviceName = (EditText)findViewById(R.id.elogdevicenamervalue);
        m_editEventVal = (EditText)findViewById(R.id.elogeventvalue);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date TmpTime = new Date();
        Date TmpTime2 = new Date();
        // A stored value of 0 or less means no bound, and the field keeps its layout text.
        // Otherwise the milliseconds are shown in the same pattern the save step parses.
        long llFromTime = m_singleton.getLong("EVENTLOG_FROM");
        if(0 < llFromTime)
        {
            String strFromTime = Long.toString(llFromTime);
            if(strFromTime != null && strFromTime != "")
            {
                TmpTime.setTime(llFromTime);
                m_strfromTime = sdf.format(TmpTime);
                m_editfromTime.setText(m_strfromTime);
            }
        }


        long llToTime = m_singleton.getLong("EVENTLOG_TO");
        if(0 < llToTime)
        {
            String strTotime = Long.toString(llToTime);
            if(strTotime != null && strTotime != "")
            {
                TmpTime2.setTime(llToTime);
                m_strtoTime = sdf.format(TmpTime2);
                m_edittoTime.setText(m_strtoTime);
            }
        }

        // An event of 0 stands for any event and leaves the field empty.
        m_streventValue = String.valueOf(m_singleton.getInt("EVENTLOG_EVENT"));
        if(!m_streventValue.equals("0"))
        {
            m_editEventVal.setText(m_streventValue);
        }
        m_streventCardHolder = m_singleton.getString("EVENTLOG_CARDHOLDER");
        if(m_streventCardHolder != null && m_streventCardHolder != "")
        {
            m_editCardHolder.setText(m_streventCardHolder);
        }
        // The device name is kept under the key DEVICE_NAME, with no EVENTLOG_ prefix; the save
        // step writes it back under the same key.
        m_strdeviceName = m_singleton.getString("DEVICE_NAME");
        if(m_strdeviceName != null && m_strdeviceName != "")
        {
            m_editDeviceName.setText(m_strdeviceName);
        }
        }


    /**
     * Returns true only if t parses with the save pattern and lies no later than the current time.
     * An empty field fails to parse and returns false.
     */
    private boolean checkValidTimeStamp(String t) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try{
            // Valid only if it parses and does not lie in the future
            format.parse(t);
            long From = format.parse(t).getTime();
            long To = new Date().getTime();
            if(From <= To) {

            } else {
                return false;
            }

        }catch (Exception e) {
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View v){
        switch(v.getId())
        {
            case R.id.backeventlogfilter:
                try {
                    m_navigBack.setImageResource(R.drawable.back_click);
                    finish();
                } catch (Exception ex) {

                }

                break;

            // Each field is checked on its own. A time that fails the check leaves its date null,
            // and a null date is saved as 0, which clears that bound.
            case R.id.saveeventlogfilter:
                Date fromDate = null;
                Date toDate = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    m_saveEventLogFilter.setImageResource(R.drawable.select_click);

                String strError;

                // From the date picker alone the text has no time part, so it fails the pattern
                // and From is stored as 0.
                CharSequence fromtime = m_editfromTime.getText();
                System.out.println(fromtime.toString());
                if(fromtime!=null) {
                    m_strfromTime = fromtime.toString();
                    if(checkValidTimeStamp(m_strfromTime) == false)
                    {
                        strError = new String("Invalid From Time Stamp");
                    }
                    else {
                        try {
                            fromDate = sdf.parse(m_strfromTime);
                        } catch (ParseException e) {
                            strError = new String("Invalid  Time Stamp");
                        }
                    }
                }

                CharSequence totime = m_edittoTime.getText();
                if(totime!=null) {
                    m_strtoTime = totime.toString();
                    if(checkValidTimeStamp(m_strtoTime) == false)
                    {
                        strError = new String("Invalid To Time Stamp");
                    }
                    else {
                        try {
                            toDate = sdf.parse(m_strtoTime);
                            // The order check runs only when both From and To have parsed.
                            if(fromDate != null && fromDate.after(toDate))
                            {
                                strError = new String("Invalid  Time From and To Time Duration");
                            }
                        } catch (ParseException e) {
                            strError = new String("Invalid To Time Stamp");
                        }
                    }
                }


                CharSequence ucCardHolder = m_editCardHolder.getText();
                if(ucCardHolder!=null) {
                    m_streventCardHolder = ucCardHolder.toString();
                }
                else
                {
                    strError = new String("Invalid  Card Holder");
                }
                CharSequence devname = m_editDeviceName.getText();
                if(devname!=null) {
                    m_strdeviceName = devname.toString();
                }
                else
                {
                    strError = new String("Invalid  Card Holder");
                }

                CharSequence EventVal = m_editEventVal.getText();
                if(EventVal!=null) {
                    m_streventValue = EventVal.toString();
                }
                else
                {
                    strError = new String("Invalid  Card Holder");
                }


                if(fromDate == null)
                    m_singleton.put("EVENTLOG_FROM", 0L);
                else
                    m_singleton.put("EVENTLOG_FROM", fromDate.getTime());

                // To is stored like From: its parsed milliseconds, or 0 when it is empty or
                // invalid. The event value below accepts 1 to 9 digits so that parseInt cannot
                // overflow: "42" gives 42, while "", "abc" or a 10-digit value gives 0.
                if(toDate == null)
                    m_singleton.put("EVENTLOG_TO", 0L);
                else
                    m_singleton.put("EVENTLOG_TO",  toDate.getTime());

                // The event number goes under the key the event log reads, 0 (any) unless it is
                // a number.
                m_singleton.put("EVENTLOG_EVENT", m_streventValue.matches("[0-9]{1,9}") ? Integer.parseInt(m_streventValue) : 0);
                // Card holder and device name are stored as typed, empty text included, and
                // onCreate shows such a value back as an empty field.
                m_singleton.put("EVENTLOG_CARDHOLDER", m_streventCardHolder);
                m_singleton.put("DEVICE_NAME", m_strdeviceName);


              finish();

                break;
            // Only empties the fields and saves nothing. A later save then stores 0 for the times
            // and the event, and empty text for the names.
            case R.id.saveeventlogfilterclear:
                m_editfromTime.setText("");
                m_edittoTime.setText("");
                m_editCardHolder.setText("");
                m_editDeviceName.setText("");
                m_editEventVal.setText("");

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch(view.getId())
        {
            default:break;
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * m_isToTime is set before the fragment is shown. The time and date pickers are opened
     * together with the same flag, so both write to the same field.
     */
    public void showDatePickerDialog(View v,boolean isToTime) {
        m_isToTime = isToTime;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    public void showTimePickerDialog(View v,boolean isToTime) {
        m_isToTime = isToTime;
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }
    /**
     * Date dialog preset to today's date. The chosen date goes to whichever field m_isToTime
     * selects.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Calendar months are 0-based, so +1 writes January as 1. The numbers are not zero-padded,
         * so day 5 is written as 5, which lenient parsing still accepts.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(!m_isToTime)   {
                m_editfromTime.setText(year + "-" + (month+1) + "-" + day);
            }else{
                m_edittoTime.setText(year + "-" + (month+1) + "-" + day);
            }

        }
    }
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * For example, hour 9 and minute 5 append "  9:5:00", with two spaces before the time. The
         * save pattern, which expects one space, still reads this text leniently.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Appends the chosen time to the date already in the field
            if(!m_isToTime)   {
                m_editfromTime.setText(m_editfromTime.getText().toString() + "  " + hourOfDay+":"+minute+":00");
            }else{
                m_edittoTime.setText(m_edittoTime.getText().toString() + "  " + hourOfDay+":"+minute+":00");
            }
        }
    }


}
