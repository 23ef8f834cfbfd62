/*
 * Shows a form that adds a device to, or edits one in, the shared device map that GlobalSingleton
 * keeps under "DEVICELIST". onCreate takes the Device from the intent extras "Device" and
 * "UPDATE", or from the saved bundle, or starts a new one. It then fills the form: connection type
 * 0 shows address, port, user name and password, and type 1 shows device number, user name,
 * password and link type. Changing the connection spinner (onItemSelected) or returning from the
 * local or cloud search (onActivityResult) refills the form from m_device. Save reads the form,
 * checks it with one of the two validateDeviceField overloads, writes the device into the map and
 * finishes with a result code and "DEVICE_NAME". Back and delete only finish with their own result
 * codes.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class is for perform Add or Edit device operation
 */
public class ActivityDeviceAddEdit extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    //request codes for the device search activities

    private int REQUEST_LOCAL = 1;
    /**
     * Request code for the cloud search; onActivityResult tells the two searches apart by
     * REQUEST_LOCAL and REQUEST_CLOUD.
     */
    private int REQUEST_CLOUD = 2;

    DeviceListItem m_selItem = null;

    Context m_context = null;
    //get instance of global singleton class
    GlobalSingleton m_singleton;


    TextView m_editaddname;
    EditText m_editaddnameVal;

    //Connection type

    TextView m_editaddconn;
    Spinner m_spinConnVal;
    TextView m_editaddfield;
    /**
     * This one field holds the address for connection type 0 and the device number for type 1; its
     * label m_editaddfield is switched to match.
     */
    EditText m_editaddfieldVal;

    //Cloud connection
    TextView m_editaddfieldlink;
    /**
     * The link-type row, shown only for connection type 1.
     */
    LinearLayout m_layoutLink;
    View m_editaddLinkborder;

    //Local connection
    TextView m_editaddfield1;
    /**
     * Port value, visible only for connection type 0; it is hidden and not read when saving a
     * linked device.
     */
    EditText m_editaddfield1Val;
    View m_editaddfield1border;


    TextView m_editaddfield2;
    EditText m_editaddfield2Val;

    TextView m_editaddfield3;
    EditText m_editaddfield3Val;

    //Link type
    Spinner m_spinLinkType;

    ImageButton m_navigBack;

    ImageButton m_saveAddEdit;

    //Values read from the form
    int m_iconnType;
    /**
     * Parsed device number; 0 when the text is not a plain integer, which validation then rejects.
     */
    int m_iDeviceId;
    /**
     * Stored link type, spinner position plus 2, so 2 to 4.
     */
    int m_ilinkType;
    /**
     * Parsed port; 0 stands for an empty or unparsable field and fails the port > 0 check.
     */
    int m_iPort;

    String m_connectType;
    String m_strDeviceName;
    /**
     * Device name when an edit started; save uses it to find the map entry to replace and to let
     * the name stay unchanged without counting as a duplicate.
     */
    String m_strOriginalDeviceName;
    String m_strAddress;
    String m_strUserName;
    String m_strPassword;

    /**
     * True only when the intent carries "UPDATE" as true; it selects the "Edit" title, shows the
     * delete button and makes save replace an entry rather than add one.
     */
    boolean m_isUpdate=false;
    ImageButton m_btndelete;

    /**
     * Device whose values fill the form; a search result replaces it, and it is saved across
     * recreation in onSaveInstanceState.
     */
    Device m_device;
    /**
     * Built from the form only after validation passes; this is the object written into the device
     * map.
     */
    Device m_newDev;



    /**
     * Called as part of the activity lifecycle when an activity is
     * starting.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_edit);

        m_context = this;

        // The singleton holds the shared "DEVICELIST" map that validation and save read and write.
        m_singleton = GlobalSingleton.getInstance(this);

        // Intent extras come first. onSaveInstanceState also writes "Device" into this intent, so
        // an instance that receives the same intent after recreation takes this branch, not the
        // bundle branch.
        if(getIntent().getExtras() != null) {

            //get intent data
            m_device = (Device) getIntent().getSerializableExtra("Device");
            Boolean bUpdate = (Boolean)getIntent().getSerializableExtra("UPDATE");
            // A missing "UPDATE" extra leaves m_isUpdate false, so the screen opens in add mode.
            if(null != bUpdate)   m_isUpdate = bUpdate;

        } else if(savedInstanceState != null) {

            m_device = (Device) savedInstanceState.getSerializable("DEVICE");

        } else {

            m_isUpdate=false;
            m_device = new Device();
        }

        // Link types below 2 are raised to 2 because the link spinner index is linkType - 2; for
        // example, link type 3 selects position 1, "PUBLIC".
        if(2 > m_device.getLinkType()) {

            m_device.setLinkType(2);
        }

        TextView txtTitle = (TextView) findViewById(R.id.nexttitle);

        m_btndelete = (ImageButton) findViewById(R.id.deldadd);
        m_btndelete.setOnClickListener(this);

        // In edit mode the name at open time is kept before the user can change the field.
        if(m_isUpdate){
            txtTitle.setText("Edit");
            m_strOriginalDeviceName=m_device.getDeviceName();
            m_btndelete.setVisibility(View.VISIBLE);

        } else {
            txtTitle.setText("Add");
        }

        //Connection  list for spinner
        final List<String> connectionList = new ArrayList<String>();
        // List order matters: position 0 is connection type 0 (address) and position 1 is type 1
        // (linked), and save uses the spinner position directly as the type.
        connectionList.add("Address");
        connectionList.add("Linked");

        //Link  list for spinner
        final List<String> linkList = new ArrayList<String>();
        // Positions 0, 1 and 2 stand for stored link types 2, 3 and 4.
        linkList.add("RELAY");
        linkList.add("PUBLIC");
        linkList.add("PRIVATE");

        //Connection data adapter for spinner
        ArrayAdapter<String> dataAdapterConn = new ArrayAdapter<String>(
                this, R.layout.spinner_item, connectionList);

        //Link data adapter for spinner
        ArrayAdapter<String> dataAdapterLink = new ArrayAdapter<String>(
                this, R.layout.spinner_item, linkList);


        //Edit device-name field
        m_editaddname = (TextView)findViewById(R.id.daddeditname);
        m_editaddnameVal = (EditText)findViewById(R.id.daddeditnamevalue);

        //Edit device-connection type
        m_editaddconn = (TextView)findViewById(R.id.daddeditconn);
        m_spinConnVal = (Spinner)findViewById(R.id.daddeditconnvalue);
        m_spinConnVal.setAdapter(dataAdapterConn);
        // The connection type is used directly as the spinner index.
        m_spinConnVal.setSelection(m_device.getConnectionType());
        m_spinConnVal.setOnItemSelectedListener(this);

        m_editaddfield = (TextView)findViewById(R.id.daddeditfield);
        m_editaddfieldVal = (EditText)findViewById(R.id.daddeditfieldvalue);


        //Cloud connection
        m_editaddfieldlink= (TextView) findViewById(R.id.daddeditlink);
        m_layoutLink = (LinearLayout) findViewById(R.id.daddlayoutlink);
        m_spinLinkType = (Spinner)findViewById(R.id.daddspinnerlink);

        m_spinLinkType.setAdapter(dataAdapterLink);
        m_spinLinkType.setSelection(m_device.getLinkType()-2);
        m_spinLinkType.setOnItemSelectedListener(this);

        m_editaddLinkborder = (View)findViewById(R.id.daddeditlinkborder);

        //For local device
        m_editaddfield1 = (TextView)findViewById(R.id.daddeditfield1);
        m_editaddfield1Val = (EditText)findViewById(R.id.daddeditfield1value);
        m_editaddfield1border = (View)findViewById(R.id.daddeditfield1border);


        m_editaddfield2 = (TextView)findViewById(R.id.daddeditfield2);
        m_editaddfield2Val = (EditText)findViewById(R.id.daddeditfield2value);

        m_editaddfield3 = (TextView)findViewById(R.id.daddeditfield3);
        m_editaddfield3Val = (EditText)findViewById(R.id.daddeditfield3value);


        // Type 0 shows the address layout; any other value is set to 1 and shows the linked
        // layout. Both branches clear fields 1 to 3, which are refilled below when the device has
        // a name.
        if (m_device.getConnectionType() == 0) {

            m_editaddfield.setText("Address");
            m_device.setConnectionType(0);

            m_editaddfieldVal.setInputType(InputType.TYPE_CLASS_TEXT);
            m_editaddfield1Val.setInputType(InputType.TYPE_CLASS_NUMBER);
            m_editaddfield2Val.setInputType(InputType.TYPE_CLASS_TEXT);
            m_editaddfield3Val.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

            //sets a password transformation method
            m_editaddfield3Val.setTransformationMethod(new PasswordTransformationClass());

            m_editaddfieldlink.setVisibility(View.GONE);
            m_layoutLink.setVisibility(View.GONE);
            m_editaddLinkborder.setVisibility(View.GONE);

            //Visible
            m_editaddfield1.setVisibility(View.VISIBLE);
            m_editaddfield1Val.setVisibility(View.VISIBLE);
            m_editaddfield1border.setVisibility(View.VISIBLE);

            m_editaddfield1Val.setText("");
            m_editaddfield2Val.setText("");
            m_editaddfield3Val.setText("");

        } else {

            m_editaddfield.setText("Device No");
            m_device.setConnectionType(1);

            m_editaddfieldVal.setInputType(InputType.TYPE_CLASS_TEXT);
            m_editaddfield1Val.setInputType(InputType.TYPE_CLASS_TEXT);
            m_editaddfield2Val.setInputType(InputType.TYPE_CLASS_TEXT);
            m_editaddfield3Val.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

            //sets a password transformation method
            m_editaddfield3Val.setTransformationMethod(new PasswordTransformationClass());

            m_editaddfieldlink.setVisibility(View.VISIBLE);
            m_layoutLink.setVisibility(View.VISIBLE);
            m_editaddLinkborder.setVisibility(View.VISIBLE);

            //Hidden
            m_editaddfield1.setVisibility(View.GONE);
            m_editaddfield1Val.setVisibility(View.GONE);
            m_editaddfield1border.setVisibility(View.GONE);

            m_editaddfield1Val.setText("");
            m_editaddfield2Val.setText("");
            m_editaddfield3Val.setText("");
        }

        m_navigBack = (ImageButton) findViewById(R.id.backaddedit);
        m_navigBack.setOnClickListener(this);

        m_saveAddEdit = (ImageButton) findViewById(R.id.savedaddedit);
        m_saveAddEdit.setOnClickListener(this);

        m_editaddnameVal.setText(m_device.getDeviceName());

        TextView txtAdd = (TextView)findViewById(R.id.searchdevice);

        // The search label follows the connection type at open time; onItemSelected changes it
        // when the type changes.
        if(m_device.getConnectionType() == 0) {

            txtAdd.setText("Search Local Site");

        } else {

            txtAdd.setText("Search Linked Site");
        }

        //Search icon
        ImageButton btnScan = (ImageButton)findViewById(R.id.addeditscan);

        // The label and the scan icon below do the same thing: they open the local search for type
        // 0 and the cloud search otherwise, using the type held in m_device at click time.
        txtAdd.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_device.getConnectionType() == 0 ) {

                            //Start Activity
                            Intent intent = new Intent(m_context, ActivitySearchLocalDevice.class);
                            startActivityForResult(intent, REQUEST_LOCAL);

                        } else {

                            Intent intent = new Intent(m_context, ActivitySearchCloudDevice.class);
                            startActivityForResult(intent, REQUEST_CLOUD);
                        }
                    }
                }
        );

        btnScan.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_device.getConnectionType() == 0) {

                            //Start Activity
                            Intent intent = new Intent(m_context, ActivitySearchLocalDevice.class);
                            startActivityForResult(intent, REQUEST_LOCAL);

                        } else {

                            Intent intent = new Intent(m_context, ActivitySearchCloudDevice.class);
                            startActivityForResult(intent, REQUEST_CLOUD);
                        }
                    }
                }
        );


        // Only a device with a non-null name has its stored values copied into the form; otherwise
        // the fields stay as cleared above.
        if(m_device.getDeviceName() != null){

            if(m_device.getConnectionType() == 0) {

                //ip,port,username,password
                m_editaddfield.setText("Address");
                m_editaddfield.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                m_editaddfieldVal.setText(String.valueOf(m_device.getAddress()));

                m_editaddfield1.setText("Port");
                m_editaddfield1.setInputType(InputType.TYPE_CLASS_NUMBER);

                int port = m_device.getPort();

                // A stored port of 0 is shown as an empty field; saving an empty field gives port
                // 0 again, which validation rejects.
                if(port == 0){
                    m_editaddfield1Val.setText("");
                } else {
                    m_editaddfield1Val.setText(String.valueOf(port));
                }

                m_editaddfield2.setText("UserName");
                m_editaddfield2Val.setInputType(InputType.TYPE_CLASS_TEXT);
                m_editaddfield2Val.setText(m_device.getUserName());

                m_editaddfield3.setText("Password");
                m_editaddfield3Val.setText(m_device.getPassword());
                m_editaddfield3Val.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

            } else {

                //deviceID,username,password
                m_editaddfield.setText("Device No");

                String id = String.valueOf(m_device.getDeviceID());

                if(id == null) {
                    m_editaddfieldVal.setText("");
                } else{
                    m_editaddfieldVal.setText(id);
                }

                m_editaddfield2.setText("UserName");
                m_editaddfield2.setInputType(InputType.TYPE_CLASS_TEXT);
                m_editaddfield2Val.setText(m_device.getUserName());

                m_editaddfield3.setText("Password");
                m_editaddfield3Val.setText(m_device.getPassword());
                m_editaddfield3Val.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

    }

    /**
     * Saves the selected connection type and the current device.
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Spinner position equals the connection type (0 address, 1 linked).
        int connectionType = m_spinConnVal.getSelectedItemPosition();

        outState.putInt("CONNVAL",connectionType);

        outState.putSerializable("DEVICE", m_device);

        // Also put into the activity's own intent so that onCreate's extras branch finds the
        // current device after recreation.
        getIntent().putExtra("Device", m_device);

        super.onSaveInstanceState(outState);
    }

    /**
     * method for button click
     * @param v
     */
    @Override
    public void onClick(View v) {

        String toastMessage = null;

        // Back does not save. It returns whatever name is typed, under
        // RESULT_DEVICE_ADD_EDIT_CLOSE.
        if(v.getId() == R.id.backaddedit) {

            m_navigBack.setImageResource(R.drawable.back_click);


            Editable DeviceNameValue = m_editaddnameVal.getText();

            if(DeviceNameValue.equals(null) || DeviceNameValue.equals("")) {

                m_strDeviceName = "";

            } else {

                // In either branch an empty field gives an empty name, since toString of empty
                // text is "".
                m_strDeviceName = DeviceNameValue.toString();
            }

            Intent intent = new Intent();
            intent.putExtra("DEVICE_NAME", m_strDeviceName);
            setResult(Global.RESULT_DEVICE_ADD_EDIT_CLOSE, intent);

            finish();


        } else if(v.getId() == R.id.savedaddedit) {

            boolean isValidField = false;
            // Used only by the edit path, which rebuilds the whole map.
            LinkedHashMap<String, Device> updatedDeviceMap = new LinkedHashMap<String,Device>();
            m_saveAddEdit.setImageResource(R.drawable.select_click);

            Editable DeviceNameValue = m_editaddnameVal.getText();

            if (DeviceNameValue.equals(null) || DeviceNameValue.equals("")) {

                m_strDeviceName = "";

            } else {

                m_strDeviceName = DeviceNameValue.toString();
            }

            // Connection type comes from the spinner position, not from m_device.
            m_iconnType = m_spinConnVal.getSelectedItemPosition();

            if (0 == m_iconnType) {

                Editable addressValue = m_editaddfieldVal.getText();

                if (addressValue.equals(null) || addressValue.equals("")) {

                    m_strAddress = "0.0.0.0";

                } else {

                    m_strAddress = addressValue.toString();
                }

                // Port is parsed from text. For example, "8080" gives 8080, while an empty field
                // gives 0, which is then refused with "Enter Valid Port number !".
                String portValue = m_editaddfield1Val.getText().toString();

                if (portValue == null || portValue.equals(null) || portValue.equals("")) {

                    m_iPort = 0;

                } else {

                    try {
                        m_iPort = Integer.parseInt(portValue);
                    } catch (NumberFormatException e) {
                        // A number beyond int range is no port either: 0 gets the same message.
                        m_iPort = 0;
                    }
                }

                Editable userNameValue = m_editaddfield2Val.getText();

                if (userNameValue.equals(null) || userNameValue.equals("")) {

                    m_strUserName = "";

                } else {

                    m_strUserName = userNameValue.toString();
                }

                Editable passwordValue = m_editaddfield3Val.getText();

                if (passwordValue.equals(null) || passwordValue.equals("")) {

                    m_strPassword = "";

                } else {

                    m_strPassword = passwordValue.toString();
                }

                // The address overload checks name, duplicate name, port, user name, password and
                // then address, and shows only the first failure as a toast.
                isValidField = validateDeviceField(m_strDeviceName, m_iconnType, m_strAddress, m_iPort, m_strUserName, m_strPassword);

                if (true == isValidField) {

                    m_newDev = new Device(m_strDeviceName, m_iconnType, m_strAddress, m_iPort, m_strUserName, m_strPassword);

                }

            } else {

                String devIDValue = m_editaddfieldVal.getText().toString();

                // An empty device number takes no branch. isValidField stays false, no toast
                // appears and the screen stays open.
                if (devIDValue != null && !devIDValue.equals(null) && !devIDValue.equals("")) {

                    // A value with a decimal point such as "12.5" is refused with its own toast
                    // and never reaches validateDeviceField.
                    if (devIDValue.indexOf(".") == -1) {

                        // no decimal point
                        try {
                            m_iDeviceId = Integer.parseInt(devIDValue);
                        } catch (NumberFormatException e) {
                            // Letters or a number beyond int range: 0, which validateDeviceField
                            // refuses with "Enter Valid Device ID !".
                            m_iDeviceId = 0;
                        }

                        Editable userNameValue = m_editaddfield2Val.getText();

                        if (userNameValue.equals(null) || userNameValue.equals("")) {

                            m_strUserName = "";

                        } else {

                            m_strUserName = userNameValue.toString();
                        }

                        Editable passwordValue = m_editaddfield3Val.getText();

                        if (passwordValue.equals(null) || passwordValue.equals("")) {

                            m_strPassword = "";

                        } else {

                            m_strPassword = passwordValue.toString();
                        }

                        // Position 0..2 becomes link type 2..4; for example, "PRIVATE" at position
                        // 2 is stored as 4.
                        m_ilinkType = m_spinLinkType.getSelectedItemPosition() + 2;

                        // The linked overload takes the device number instead of address and port.
                        isValidField = validateDeviceField(m_strDeviceName, m_iconnType, m_iDeviceId, m_strUserName, m_strPassword);

                        if (true == isValidField) {

                            m_newDev = new Device(m_strDeviceName, m_iconnType, m_iDeviceId, m_strUserName, m_strPassword, m_ilinkType);
                        }

                    } else {

                        // decimal point
                        toastMessage = new String("Enter valid Device ID");
                        Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_SHORT).show();

                    }
                }

            }

            // Only a validated form reaches the map, so m_newDev was built in this same click.
            if (true == isValidField) {

                LinkedHashMap<String, Device> deviceLinkedHashMap = m_singleton.getLinkedHashMap("DEVICELIST");

                // The map is created and registered if none exists yet, so both paths below have
                // one to work on.
                if (deviceLinkedHashMap == null) {

                    deviceLinkedHashMap = new LinkedHashMap<String, Device>();
                    m_singleton.put("DEVICELIST", deviceLinkedHashMap);

                }
                {
                    System.out.println("m_strOriginalDeviceName  "+ m_strOriginalDeviceName);

                    System.out.println("m_strDeviceName  "+ m_strDeviceName);

                    if(m_isUpdate) {

                        // The whole list is rebuilt into a fresh map in its original iteration
                        // order. The edited device takes the old entry's place under its new name,
                        // so a rename keeps the device's position in the list. validateDeviceField
                        // has refused a new name that another device already has.
                        for (Map.Entry<String, Device> entry : deviceLinkedHashMap.entrySet()) {

                            String key = entry.getKey();
                            Device dev = entry.getValue();

                            if (dev.getDeviceName().compareTo(m_strOriginalDeviceName) == 0) {

                                // If no stored device carries the original name, the edited device
                                // is left out of the rebuilt map.
                                updatedDeviceMap.put(m_newDev.getDeviceName(), m_newDev);

                            } else {

                                updatedDeviceMap.put(dev.getDeviceName(), dev);
                            }
                        }

                        // The rebuilt map replaces the old one under "DEVICELIST".
                        m_singleton.put("DEVICELIST", updatedDeviceMap);

                    } else {

                        // Add mode puts the device under its name; validation has already refused
                        // an existing key, so nothing is overwritten, and the new entry goes last
                        // in iteration order.
                        deviceLinkedHashMap.put(m_newDev.getDeviceName(), m_newDev);
                        m_singleton.put("DEVICELIST", deviceLinkedHashMap);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("DEVICE_NAME", m_strDeviceName);
                    // The activity finishes only after a successful save; a failed validation
                    // leaves it open with the toast.
                    setResult(Global.RESULT_DEVICE_ADD_EDIT_OK, intent);
                    finish();

                }

            }


        } else if( v.getId() == R.id.deldadd)  {

            //To show alert message
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Alert!!");
            builder.setMessage("Are you sure to delete device");

            // Add the buttons
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();

                    // The name is read when YES is pressed, so a name edited before deleting is
                    // the one returned, not m_strOriginalDeviceName.
                    Editable DeviceNameValue = m_editaddnameVal.getText();

                    if (DeviceNameValue.equals(null) || DeviceNameValue.equals("")) {

                        m_strDeviceName = "";

                    } else {

                        m_strDeviceName = DeviceNameValue.toString();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("DEVICE_NAME", m_strDeviceName);
                    // This activity only reports the deletion with RESULT_DEVICE_ADD_EDIT_DEL; it
                    // does not change the device map.
                    setResult(Global.RESULT_DEVICE_ADD_EDIT_DEL, intent);
                    finish();

                }

            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });

            builder.show();

        }
    }

    public boolean validate(final String urlValue)
    {
        String ipAddress = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

        Pattern patternIP = Pattern.compile(ipAddress);
        Matcher matcherIP = patternIP.matcher(urlValue);

        if (matcherIP.matches()) {

            return true;

        } else {

            System.out.println(urlValue);

            // Text that is not an IPv4 address is accepted if Android's WEB_URL pattern matches
            // it, so a host name can pass.
            boolean isValidURL = Patterns.WEB_URL.matcher(urlValue.trim()).matches();

            System.out.println(urlValue);

            if(!isValidURL){

                // This toast is shown in addition to the one the caller shows, so a bad address
                // produces two messages.
                Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * @brief validate device field
     * @param deviceName
     * @param connectionType
     * @param address
     * @param port
     * @param userName
     * @param password
     * @return
     */
    private boolean validateDeviceField(String deviceName, int connectionType, String address, int port, String userName, String password) {

        // The checks run in a fixed order and stop at the first failure, so with both the user
        // name and the address empty, only the user name message is shown.
        boolean ret = true ;
        String toastMessage = null;

        // The map is used only for the duplicate check; with no map yet, any non-empty name passes
        // that check.
        LinkedHashMap<String, Device> deviceLinkedHashMap = m_singleton.getLinkedHashMap("DEVICELIST");

        if (deviceName.equals(null) || deviceName.equals("")) {

            ret = false;
            toastMessage = new String("Enter the valid device name !");

        } else if ((!m_isUpdate || !deviceName.equals(m_strOriginalDeviceName)) && (deviceLinkedHashMap != null) && (deviceLinkedHashMap.get(deviceName) != null)) {

            // In add mode any existing key with this name is refused; in edit mode, keeping the
            // original name is allowed, and only a changed name that another key already has is
            // refused.
            ret = false;
            toastMessage = new String("Duplicate  device name !");

        } else if (port <= 0) {

            // Catches both an empty port (0) and a negative one.
            ret = false;
            toastMessage = new String("Enter Valid Port number !");

        } else if (!validateUserNamePassword(userName)) {

            ret = false;
            toastMessage = new String("Enter Valid User Name !");

        } else if (!validateUserNamePassword(password)) {

            ret = false;
            toastMessage = new String("Enter Valid Password !");

        } else if (address.equals(null) || address.equals("")) {

            ret = false;
            toastMessage = new String("Enter the valid IP Address !");

        } else if (!validate(address.trim())) {

            ret = false;
            toastMessage = new String("Enter the valid IP Address/Url !");
        }

        if (toastMessage != null) {

            Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    /**
     * @brief validate device field
     * @param deviceName
     * @param connectionType
     * @param deviceId
     * @param userName
     * @param password
     * @return
     */
    private boolean validateDeviceField(String deviceName, int connectionType, int deviceId, String userName, String password) {

        // Same checks as the address overload, but the device number takes the place of port and
        // address; the first failure is the only toast.
        boolean ret = true ;
        String toastMessage = null;

        LinkedHashMap<String, Device> deviceLinkedHashMap = m_singleton.getLinkedHashMap("DEVICELIST");

        if (deviceName.equals(null) || deviceName.equals("")) {

            ret = false;
            toastMessage = new String("Enter the valid device name !");

        } else if ((!m_isUpdate || !deviceName.equals(m_strOriginalDeviceName)) && (deviceLinkedHashMap != null) && (deviceLinkedHashMap.get(deviceName) != null)) {

            ret = false;
            toastMessage = new String("Duplicate  device name !");

        } else if (deviceId <= 0) {

            // An unparsable number was turned into 0 by the caller, so it fails here.
            ret = false;
            toastMessage = new String("Enter Valid Device ID !");

        } else if (!validateUserNamePassword(userName)) {

            ret = false;
            toastMessage = new String("Enter Valid User Name !");

        } else if (!validateUserNamePassword(password)) {

            ret = false;
            toastMessage = new String("Enter Valid Password !");
        }

        if (toastMessage != null) {

            Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    /**
     * Checks that the value is not empty.
     * @param param
     * @return
     */

    private boolean validateUserNamePassword(String param) {

        // Only an empty string fails; a value made only of spaces counts as present.
        if (param.equals(null) || param.equals("")) {

            return false;
        }

        return true;
    }

    /**
     * Not used.
     * @param parent
     * @param view
     * @param i
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

    }

    /**
     * Callback method to be invoked when an item in this view has been selected.
     * @param parent
     * @param view
     * @param position
     * @param id
     */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {

        // The activity listens to both spinners, so the parent is compared by identity to tell
        // them apart.
        if(m_spinConnVal == parent) {

            // The spinner position becomes the connection type.
            m_device.setConnectionType(position);

            TextView txtAdd = (TextView)findViewById(R.id.searchdevice);

            if(m_device.getConnectionType() == 0) {

                //ip , port , username , password
                m_editaddfield.setText("Address");
                m_editaddfield.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                m_editaddfield1.setText("Port");
                m_editaddfield1.setInputType(InputType.TYPE_CLASS_NUMBER);
                m_editaddfield2.setText("UserName");
                m_editaddfield2Val.setInputType(InputType.TYPE_CLASS_TEXT);
                m_editaddfield3.setText("Password");
                m_editaddfield3Val.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);


                // The fields are refilled from m_device, not kept from the screen. For example, an
                // address typed but not saved, followed by a switch to Linked and back, shows
                // m_device's stored address again.
                m_editaddfieldVal.setText(String.valueOf(m_device.getAddress()));

                int port = m_device.getPort();

                if(port == 0){
                    m_editaddfield1Val.setText("");
                } else {
                    m_editaddfield1Val.setText(String.valueOf(port));
                }

                //Visible
                m_editaddfield1.setVisibility(View.VISIBLE);
                m_editaddfield1Val.setVisibility(View.VISIBLE);
                m_editaddfield1border.setVisibility(View.VISIBLE);

                m_editaddfieldlink.setVisibility(View.GONE);
                m_layoutLink.setVisibility(View.GONE);
                m_editaddLinkborder.setVisibility(View.GONE);

                m_editaddfield2Val.setText(m_device.getUserName());
                m_editaddfield3Val.setText(m_device.getPassword());

                txtAdd.setText("Search Local Site");

            } else {

                // The linked layout shows the device number, hides the port row and shows the
                // link-type row.
                txtAdd.setText("Search Linked Site");

                //deviceId,username,password,link
                m_editaddfield.setText("Device No");

                String id = String.valueOf(m_device.getDeviceID());

                m_editaddfield2.setText("UserName");
                m_editaddfield2.setInputType(InputType.TYPE_CLASS_TEXT);
                m_editaddfield3.setText("Password");
                m_editaddfield3Val.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                if(id == null) {
                    m_editaddfieldVal.setText("");
                } else{
                    m_editaddfieldVal.setText(id);
                }

                //Visible
                m_editaddfieldlink.setVisibility(View.VISIBLE);
                m_layoutLink.setVisibility(View.VISIBLE);
                m_editaddLinkborder.setVisibility(View.VISIBLE);

                m_editaddfield1.setVisibility(View.GONE);
                m_editaddfield1Val.setVisibility(View.GONE);
                m_editaddfield1border.setVisibility(View.GONE);

                m_editaddfield2Val.setText(m_device.getUserName());
                m_editaddfield3Val.setText(m_device.getPassword());

            }

        } else if(m_spinLinkType == parent) {

            m_device.setLinkType(position);

        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {

        // Do nothing
    }


    @Override
    /*
    * fills the fields with the device picked in the search activity
    * */

    protected void onActivityResult(int iReq, int iRes, Intent intent) {

        // A search result replaces m_device as a whole, but m_strOriginalDeviceName is left as it
        // was, so an edit still replaces the entry that was opened.
        if(REQUEST_LOCAL == iReq){

            // The intent is read only on RESULT_OK, so a cancelled search leaves m_device and the
            // form unchanged.
            if(Activity.RESULT_OK == iRes) {

                m_device = (Device)intent.getSerializableExtra("DEVICE_ITEM");

                // The form is refilled only for a named, type 0 result; the name field is not
                // changed by the search.
                if (m_device.getDeviceName() != null ){

                    if(m_device.getConnectionType() == 0){

                        m_editaddfield.setText("Address");
                        m_editaddfield.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        m_editaddfieldVal.setText(String.valueOf(m_device.getAddress()));

                        m_editaddfield1.setText("Port");
                        m_editaddfield1.setInputType(InputType.TYPE_CLASS_NUMBER);

                        int port = m_device.getPort();
                        if(port == 0){
                            m_editaddfield1Val.setText("");
                        } else {
                            m_editaddfield1Val.setText(String.valueOf(port));
                        }
                        m_editaddfield2.setText("UserName");
                        m_editaddfield2Val.setInputType(InputType.TYPE_CLASS_TEXT);
                        m_editaddfield2Val.setText(m_device.getUserName());

                        m_editaddfield3.setText("Password");
                        m_editaddfield3Val.setText(m_device.getPassword());
                        m_editaddfield3Val.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            }
        } else if (REQUEST_CLOUD == iReq) {

            if (Activity.RESULT_OK == iRes) {

                m_device = (Device) intent.getSerializableExtra("DEVICE_ITEM");

                // The device number, link type and credentials come from the result; the name
                // field and the connection spinner are left as they were.
                if (m_device.getDeviceName() != null) {

                    int value = m_device.getConnectionType();
                    m_editaddfield.setText("Device No");
                    String id = String.valueOf(m_device.getDeviceID());

                    if(id == null) {
                        m_editaddfieldVal.setText("");
                    } else{
                        m_editaddfieldVal.setText(id);
                    }

                    // The stored link type 2..4 is turned back into spinner position 0..2.
                    m_spinLinkType.setSelection(m_device.getLinkType()-2);

                    m_editaddfield2.setText("UserName");
                    m_editaddfield2.setInputType(InputType.TYPE_CLASS_TEXT);
                    m_editaddfield2Val.setText(m_device.getUserName());

                    m_editaddfield3.setText("Password");
                    m_editaddfield3Val.setText(m_device.getPassword());
                    m_editaddfield3Val.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
            }
        }
    }

}
