/*
 * Covers finding a device on the LAN from the add-site screen. A LanDevice answers the scan, and
 * its row fills the address and port fields. The saved site then connects from the dashboard. A
 * rescan with no device answering empties the list and shows a toast. addByAddress starts the
 * device and opens the add screen with the "Address" connection type, and every test calls it
 * before stopDevice stops that device.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.LanDevice;

public class LanSearchTest extends AppTestBase {
    /**
     * Set by addByAddress, which every test calls before stopDevice runs.
     */
    private LanDevice m_device;

    @After
    public void stopDevice() {
        m_device.stop();
    }

    /** Starts the device and opens the add screen from the main screen, connection "Address". */
    private ActivityDeviceAddEdit addByAddress(ActivityMain main) throws Exception {
        // The device reports the port of the test base's server, which is why the picked row later
        // fills that port.
        m_device = new LanDevice("1134567877", "ACS-2", "00:11:22:33:44:55", m_server.getPort()).start();
        // Points the scan at the loopback address, where the device answers.
        GlobalSingleton.getInstance(main).put("SCAN_ADDRESS", "127.0.0.1");
        main.findViewById(R.id.addicon).performClick();
        ActivityDeviceAddEdit edit = next(main, ActivityDeviceAddEdit.class);
        ((Spinner) edit.findViewById(R.id.daddeditconnvalue)).setSelection(0);
        waitUntil(() -> edit.findViewById(R.id.daddeditfield1value).isShown());
        return edit;
    }

    private static EditText field(ActivityDeviceAddEdit edit, int id) {
        return (EditText) edit.findViewById(id);
    }

    @Test
    public void pickedDeviceFillsAddressAndPortAndTheSavedSiteConnects() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityDeviceAddEdit edit = addByAddress(main);
        edit.findViewById(R.id.searchdevice).performClick();
        ActivitySearchLocalDevice search = next(edit, ActivitySearchLocalDevice.class);
        ListView list = (ListView) search.findViewById(R.id.listlocaldevice);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        String port = String.valueOf(m_server.getPort());
        // One row per answering device: address and port, then MAC, then model.
        assertEquals("[IP : 127.0.0.1:" + port + " | 00:11:22:33:44:55 | ACS-2]", rows(list).toString());

        // The arrow of row 0 picks the device, back finishes the search screen, and its result
        // fills the add screen's address and port.
        list.getAdapter().getView(0, null, list).findViewById(R.id.arrow).performClick();
        search.findViewById(R.id.backlocal).performClick();
        deliverResult(edit, search);
        assertEquals("127.0.0.1", field(edit, R.id.daddeditfieldvalue).getText().toString());
        assertEquals(port, field(edit, R.id.daddeditfield1value).getText().toString());

        field(edit, R.id.daddeditnamevalue).setText("Lobby");
        field(edit, R.id.daddeditfield2value).setText("admin");
        field(edit, R.id.daddeditfield3value).setText("admin");
        edit.findViewById(R.id.savedaddedit).performClick();
        deliverResult(main, edit);
        // A connection shows as m_isFirstConnect turning true on the dashboard.
        ActivityDashBoardACS dash = openDashboard(main);
        waitUntil(() -> dash.m_isFirstConnect);
    }

    @Test
    public void rescanClearsTheListAndSaysWhenNoDeviceAnswers() throws Exception {
        ActivityDeviceAddEdit edit = addByAddress(Robolectric.buildActivity(ActivityMain.class).setup().get());
        edit.findViewById(R.id.addeditscan).performClick();
        ActivitySearchLocalDevice search = next(edit, ActivitySearchLocalDevice.class);
        ListView list = (ListView) search.findViewById(R.id.listlocaldevice);
        waitUntil(() -> list.getAdapter().getCount() == 1);

        // With the device stopped, a rescan gets no answer.
        m_device.stop();
        search.findViewById(R.id.scanlocal).performClick();
        // The list is cleared as soon as the scan starts, before any time passes.
        assertEquals(0, list.getAdapter().getCount());
        // A second of looper time lets the scan end and post its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("There is No Data", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.backlocal).performClick();
    }
}
