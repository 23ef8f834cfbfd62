/*
 * Lists devices found by a local network scan and hands the chosen one back to the activity that
 * started this one. onCreate binds the adapter to the shared row list and starts a first scan. The
 * scanner calls OnScannerOccurred for each device; that appends the row and posts a handler
 * message that refreshes the view. The back button or a row tap stops the scanner and, if the
 * adapter reports a selection, returns it as a Device under "DEVICE_ITEM" with RESULT_OK. The back
 * button with no selection returns RESULT_CANCELED.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchLocalDevice extends AppCompatActivity implements View.OnClickListener,
                                                                                AdapterView.OnItemClickListener, ScannerLocalDevice.ScannerListener {

    Context         m_context = null;

    ImageButton     m_navigBack;
    ImageButton     m_localScan;
    /**
     * The adapter is given this same list object, so rows change only by editing this list and
     * then calling notifyDataSetChanged.
     */
    List<DeviceListItem> m_aRowItems;
    AdapterSearchLocalDeviceBase m_adapter;
    Device          m_selectItem;
    ListView        m_listView;

    public static final String  m_astrDevice[] = {"Device1", "Device2", "Device3"};
    public static final String  m_astrAddress[] = {"192.168.1.7", "192.168.1.7", "192.168.10.100"};
    public static final int     m_aiPort[] = {7000, 7001, 7002};
    public static final String  m_astrdescriptions[] = {"MAC: 11:22:33:44:55:66", "MAC: 11:22:33:44:55:67", "MAC: 11:22:33:44:55:66"};
    public static final String  m_astrtype[] = {"Model: ACS", "Model: ACS", "Model: ACS"};
    public static final Integer m_aiImagesID[] = { R.drawable.device_normal, R.drawable.device_normal, R.drawable.device_normal};

    private Handler	        m_timerHandler;
    private ScannerLocalDevice  m_ScannerLocalDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_local_device);

        m_context = this;
        m_aRowItems = new ArrayList<DeviceListItem>();

        m_navigBack = (ImageButton)findViewById(R.id.backlocal);
        m_navigBack.setOnClickListener(this);

        m_localScan = (ImageButton)findViewById(R.id.scanlocal);
        m_localScan.setOnClickListener(this);

        System.out.println(m_aRowItems.toString());

        m_listView = (ListView) findViewById(R.id.listlocaldevice);
        m_adapter = new AdapterSearchLocalDeviceBase(this, m_aRowItems);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(this);

        // The no-argument Handler binds to the main thread's looper in onCreate, so refreshes run
        // on the thread that owns the views whatever thread the scanner reports on.
        m_timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message checks the list again when it runs; the 10 ms messages come only
                // after an add, so in practice the toast comes from the 1000 ms message of a scan
                // that found nothing.
                if(m_aRowItems.size() == 0) {
                    Toast.makeText(getApplicationContext(), "There is No Data", Toast.LENGTH_SHORT).show();
                }
                m_adapter.notifyDataSetChanged();
            }
        };

        // Created with this activity as listener before the first scan, so every result has a
        // target.
        m_ScannerLocalDevice = new ScannerLocalDevice(this);
        scanLocalDevice();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.backlocal : {
                try {
                    m_navigBack.setImageResource(R.drawable.back_click);
                    m_localScan.setImageResource(R.drawable.scan_normal);

                    m_ScannerLocalDevice.StopScanner();

                    // getSelect returns -1 when no row is selected, which here means the caller
                    // gets RESULT_CANCELED.
                    if(-1 != m_adapter.getSelect()){
                        DeviceListItem ls = (DeviceListItem)m_adapter.getItem(m_adapter.getSelect());
                        // Only the row's name, IP and port carry over; the other constructor
                        // arguments are fixed at 0 and empty strings.
                        m_selectItem = new Device(ls.getDeviceName(), 0, ls.getIP(), ls.getPort(), "", "");
                        Intent intent = new Intent();
                        intent.putExtra("DEVICE_ITEM", m_selectItem);
                        setResult(RESULT_OK, intent);
                    }
                    else{
                        setResult(RESULT_CANCELED);
                    }
                    // setResult must come before finish or the caller would not receive the
                    // result.
                    finish();
                }
                catch (Exception e) {
                }
            }
            break;
            case R.id.scanlocal : {
                try{
                    m_localScan.setImageResource(R.drawable.scan_click);

                    scanLocalDevice();
                }
                catch (Exception e) {
                }
            }
            break;
        }
    }

    @Override
    public void OnScannerOccurred(DeviceListItem item) {
        // Rows are appended in arrival order.
        m_aRowItems.add(item);
        // Every callback posts its own message, so five quick results give five refreshes about 10
        // ms after each.
        m_timerHandler.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position only feeds the toast; the returned device comes from the adapter's
        // selection, and nothing happens while that is -1.
        if(-1 != m_adapter.getSelect()){
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Item " + (position + 1) + ": " + m_aRowItems.get(position), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

            DeviceListItem ls = (DeviceListItem)m_adapter.getItem(m_adapter.getSelect());
            m_selectItem = new Device(ls.getDeviceName(), 0, ls.getIP(), ls.getPort(), "", "");
            Intent intent = new Intent();
            intent.putExtra("DEVICE_ITEM", m_selectItem);
            setResult(RESULT_OK, intent);

            m_ScannerLocalDevice.StopScanner();

            finish();
        }
    }

    public void scanLocalDevice() {
        // Clearing and notifying first removes the previous scan's rows before new results arrive.
        m_aRowItems.clear();
        m_adapter.notifyDataSetChanged();

        m_ScannerLocalDevice.StartScanner();
        // Refreshes once the scan had time to be answered, so an empty list shows its toast
        m_timerHandler.sendEmptyMessageDelayed(0, 1000);
    }
}
