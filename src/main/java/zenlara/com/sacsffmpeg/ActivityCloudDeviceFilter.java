/*
 * Provides the cloud-device filter screen, which edits a device ID and a MAC address and stores
 * them in the GlobalSingleton under CLOUD_DEVICEIDO and CLOUD_MACADDRESS. Save accepts the input
 * when at least one of the two values matches its format, then writes both values and closes.
 * Clear writes empty strings to both keys at once and blanks the fields. A QR scan through ZXing's
 * IntentIntegrator puts the scanned text into the ID field by way of onActivityResult.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ActivityCloudDeviceFilter extends AppCompatActivity implements View.OnClickListener{
    GlobalSingleton singleton;
    Context context = null;
    ImageButton navigBack;
    ImageButton saveCloudDevFilter;
    EditText editCloudDeviceID;
    EditText editCloudMac;
    String cloudIdStr, macAddressStr;

    private IntentIntegrator m_qrScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device_filter);
        context = this;
        singleton = GlobalSingleton.getInstance(this);

        navigBack = (ImageButton)  findViewById(R.id.backclouddevfilter);
        navigBack.setOnClickListener(this);

        saveCloudDevFilter = (ImageButton)  findViewById(R.id.saveclouddevfilter);
        saveCloudDevFilter.setOnClickListener(this);

        editCloudDeviceID = (EditText) findViewById(R.id.cloudidvalue);
        editCloudMac = (EditText) findViewById(R.id.cloudmacvalue);

        if(cloudIdStr != null) editCloudDeviceID.setText(cloudIdStr);
        if(macAddressStr != null) editCloudMac.setText(macAddressStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveclouddevfilter:
                saveCloudDevFilter.setImageResource(R.drawable.select_click);

                boolean cloudvalid = false, macvalid = false;
                cloudIdStr = editCloudDeviceID.getText().toString();

                if ((!cloudIdStr.isEmpty()) || cloudIdStr.equalsIgnoreCase(null) || cloudIdStr.equalsIgnoreCase("")) {
                    // A valid ID is four groups of eight hex digits, each group but the last
                    // followed by ':' or '-', as in 0A1B2C3D-0A1B2C3D-0A1B2C3D-0A1B2C3D. An empty
                    // ID fails this pattern.
                    if (cloudIdStr.matches("^([0-9A-Fa-f]{8}[:-]){3}([0-9A-Fa-f]{8})$")) cloudvalid = true;
                }

                macAddressStr = editCloudMac.getText().toString();

                if ((!macAddressStr.isEmpty()) || macAddressStr.equalsIgnoreCase(null) || macAddressStr.equalsIgnoreCase("")) {
                    // A valid MAC is six hex pairs, as in 00:1A:2B:3C:4D:5E. Each separator is
                    // matched on its own, so mixed forms like 00-1A:2B-3C:4D-5E pass too.
                    if (macAddressStr.matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$")) macvalid = true;
                }

                // The save is refused only when both values fail. If one passes, both strings are
                // stored as typed, so a malformed or empty partner value is saved next to the
                // valid one.
                if (!cloudvalid && !macvalid) {
                    Toast.makeText(this, "Invalid  Device ID or MAC Address", Toast.LENGTH_SHORT).show();
                    break;
                }

                singleton.put("CLOUD_DEVICEIDO", cloudIdStr);
                singleton.put("CLOUD_MACADDRESS", macAddressStr);
                finish();
                break;
            case R.id.backclouddevfilter:
                try {
                    navigBack.setImageResource(R.drawable.back_click);
                    finish();
                } catch (Exception e) {
                }
                break;
            case R.id.saveclouddevfilterclear:
                cloudIdStr = "";
                macAddressStr = "";

                // Unlike save, clear writes to the singleton right away and leaves the screen
                // open.
                singleton.put("CLOUD_DEVICEIDO", cloudIdStr);
                singleton.put("CLOUD_MACADDRESS", macAddressStr);

                if(cloudIdStr != null) editCloudDeviceID.setText(cloudIdStr);
                if(macAddressStr != null) editCloudMac.setText(macAddressStr);

                break;
            case R.id.scanqrcode:
                // initiateScan launches the scanner activity, and the result comes back through
                // onActivityResult below.
                m_qrScan = new IntentIntegrator(this);
                m_qrScan.setPrompt("Scanning...");
                m_qrScan.initiateScan();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go on to super. A non-null result with null contents means the scan was cancelled.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            if (scanningResult.getContents() == null) {
                Toast.makeText(this, "Cancel!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Complete!", Toast.LENGTH_SHORT).show();
                // Scanned text goes into the ID field as is; it is checked against the ID pattern
                // only when the user saves.
                editCloudDeviceID.setText(scanningResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
