/*
 * Exercises the cloud directory path. A CloudServer stub is started before each test and stopped
 * after it, and it describes one device whose address points at the main stub server. options
 * stores the stub's port where the main screen reads it. Tests search the directory from the site
 * editor, validate the filter and its QR scan, and log in to a linked site with each link type
 * while uploading and downloading a holder photo. They also cover a refusing device, a silent
 * directory and no directory at all.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.CloudServer;

public class CloudTest extends AppTestBase {
    private static final String ID = "00112233-44556677-8899AABB-CCDDEEFF";
    private CloudServer m_cloud;

    @Before
    public void startCloud() throws Exception {
        // The stub is given m_server's port as the device's port, so the device it reports
        // resolves to the main stub. Its own port is read back with getPort.
        m_cloud = new CloudServer(m_server.getPort(), 1001, ID, "00:1A:2B:3C:4D:5E", "ACS-1000").start(0);
        options(m_cloud.getPort());
    }

    @After
    public void stopCloud() {
        m_cloud.stop();
    }

    /** What the Options screen stores, read by the main screen when it starts. */
    private static void options(int port) {
        GlobalSingleton settings = GlobalSingleton.getInstance(RuntimeEnvironment.getApplication());
        settings.put("OPTION_ADDRESS", "127.0.0.1");
        settings.put("OPTION_PORT", port);
    }

    /** Fills in the filter the search opened, saves it and waits until the list shows a device or the toast says none. */
    private static ListView search(ActivitySearchCloudDevice search, String id) {
        ActivityCloudDeviceFilter filter = next(search, ActivityCloudDeviceFilter.class);
        ((EditText) filter.findViewById(R.id.cloudidvalue)).setText(id);
        filter.findViewById(R.id.saveclouddevfilter).performClick();
        // The toast count is taken before the result is delivered, so only a toast raised by this
        // search can end the wait.
        int toasts = ShadowToast.shownToastCount();
        deliverResult(search, filter);
        ListView list = (ListView) search.findViewById(R.id.listclouddevice);
        waitUntil(() -> {
            // Each poll advances the main looper 10 ms so that posted list updates and toasts run
            // while the reply is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return list.getCount() > 0 || ShadowToast.shownToastCount() > toasts;
        });
        return list;
    }

    private static ActivityDeviceAddEdit addSite() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.addicon).performClick();
        return next(main, ActivityDeviceAddEdit.class);
    }

    @Test
    public void searchListsOnlyAKnownDeviceAndPickingItFillsTheSite() {
        ActivityDeviceAddEdit add = addSite();
        add.findViewById(R.id.searchdevice).performClick();
        ActivitySearchCloudDevice search = next(add, ActivitySearchCloudDevice.class);
        // An ID the stub does not know gives an empty list and the No Data toast, not an error.
        ListView list = search(search, "FFFFFFFF-FFFFFFFF-FFFFFFFF-FFFFFFFF");
        assertEquals(0, list.getCount());
        assertEquals("There is No Data", ShadowToast.getTextOfLatestToast());

        // scancloud reopens the filter. The lowercase ID must still find the device, so the search
        // must not depend on letter case.
        search.findViewById(R.id.scancloud).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        search(search, ID.toLowerCase());
        // The row shows the address and port the directory reported, which is m_server's port, not
        // the cloud stub's.
        assertEquals("[Device No : 1001 | 127.0.0.1:" + m_server.getPort() + " | 00:1A:2B:3C:4D:5E | ACS-1000]", rows(list).toString());
        tapRow(list, 0);
        // Picking the row finishes the search, and delivering its result fills the site with
        // device number 1001 and selects the RELAY link.
        deliverResult(add, search);
        assertEquals("1001", ((EditText) add.findViewById(R.id.daddeditfieldvalue)).getText().toString());
        assertEquals("RELAY", ((Spinner) add.findViewById(R.id.daddspinnerlink)).getSelectedItem());
    }

    @Test
    public void filterRefusesAMalformedIdAndMacAndAScannedQrCodeFillsTheDeviceId() {
        ActivityDeviceAddEdit add = addSite();
        add.findViewById(R.id.addeditscan).performClick();
        // addeditscan opens the search screen, which opens the filter straight away, so two next
        // calls are needed to reach it.
        ActivityCloudDeviceFilter filter = next(next(add, ActivitySearchCloudDevice.class), ActivityCloudDeviceFilter.class);
        ((EditText) filter.findViewById(R.id.cloudidvalue)).setText("1234");
        ((EditText) filter.findViewById(R.id.cloudmacvalue)).setText("00:1A:2B");
        filter.findViewById(R.id.saveclouddevfilter).performClick();
        // A short ID and a three-part MAC are refused with a toast, and the filter stays open.
        assertEquals("Invalid  Device ID or MAC Address", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        filter.findViewById(R.id.scanqrcode).performClick();
        Intent scan = shadowOf(filter).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Hands back the SCAN_RESULT extra as if CaptureActivity had returned it.
        shadowOf(filter).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ID));
        assertEquals(ID, ((EditText) filter.findViewById(R.id.cloudidvalue)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkedSiteLogsInByEachLinkTypeAndCarriesListsAndPhotos() throws Exception {
        // Native graphics mode gives real pixels, so the picked image is encoded to real bytes.
        // The loop runs once for each of link types 4, 3 and 2, each time against a freshly saved
        // site.
        for (int linkType : new int[] {4, 3, 2}) {
            saveSites(new Device("Linked", 1, 1001, "admin", "admin", linkType));
            ActivityDashBoardACS dash = openDashboard(Robolectric.buildActivity(ActivityMain.class).setup().get());
            waitUntil(() -> dash.m_isFirstConnect);
            tapRow((ListView) dash.findViewById(R.id.dashlist), 2);
            ActivityCardHolder holders = next(dash, ActivityCardHolder.class);
            ListView list = (ListView) holders.findViewById(R.id.listcardholder);
            waitUntil(() -> list.getCount() == 26);

            tapRow(list, 0);
            ActivityCardHolderDetail detail = next(holders, ActivityCardHolderDetail.class);
            detail.findViewById(R.id.buttonimage).performClick();
            ActivityPhoto photo = next(detail, ActivityPhoto.class);
            waitUntil(() -> !loading());
            // The colour's low byte is 0xC0, 0x90 and 0x60 for types 4, 3 and 2. Each pass
            // therefore uploads different bytes, so a picture left from a previous pass cannot
            // satisfy the wait.
            pickImage(photo, 64, 48, 0xFF000000 | linkType * 0x30);
            photo.findViewById(R.id.savePhoto).performClick();
            File local = new File(GlobalACS.getPrivateAlbumStorageDir(photo) + "/1.jpg");
            byte[] sent = Files.readAllBytes(local.toPath());
            waitUntil(() -> Arrays.equals(sent, m_server.picture(1)) && !loading());

            // Deleting the local copy makes the reopened photo screen fetch the picture again, and
            // the fetched bytes must equal the uploaded ones.
            assertTrue(local.delete());
            detail.findViewById(R.id.buttonimage).performClick();
            next(detail, ActivityPhoto.class);
            waitUntil(() -> !loading());
            assertArrayEquals(sent, Files.readAllBytes(local.toPath()));
            // Backing out ends the session before the next link type is tried.
            dash.findViewById(R.id.backdash).performClick();
        }
        // Across the three passes the stub saw three GetDeviceInfo calls and one each of
        // LinkDevice and RelayDevice, in this order.
        assertEquals(List.of("GetDeviceInfo", "GetDeviceInfo", "GetDeviceInfo", "LinkDevice", "RelayDevice"), m_cloud.requests());
    }

    @Test
    public void linkedSiteWhoseDeviceRefusesEndsTheDashboard() throws Exception {
        // This stub reports a free port with nothing listening as the device's port. The directory
        // answers but the device cannot be reached, and the dashboard must finish with result
        // 3003.
        CloudServer cloud = new CloudServer(freePort(), 1001, ID, "00:1A:2B:3C:4D:5E", "ACS-1000").start(0);
        try {
            options(cloud.getPort());
            saveSites(new Device("Linked", 1, 1001, "admin", "admin", 4));
            ActivityDashBoardACS dash = openDashboard(Robolectric.buildActivity(ActivityMain.class).setup().get());
            waitUntil(dash::isFinishing);
            assertEquals(3003, shadowOf(dash).getResultCode());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void searchEndsWithoutADeviceWhenTheDirectoryNeverAnswers() throws Exception {
        // Connections to a socket that is never accepted from still succeed, but no reply ever
        // comes, so the search can end only at its deadline.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            options(silent.getLocalPort());
            ActivityDeviceAddEdit add = addSite();
            add.findViewById(R.id.searchdevice).performClick();
            ActivitySearchCloudDevice search = next(add, ActivitySearchCloudDevice.class);
            ActivityCloudDeviceFilter filter = next(search, ActivityCloudDeviceFilter.class);
            ((EditText) filter.findViewById(R.id.cloudidvalue)).setText(ID);
            filter.findViewById(R.id.saveclouddevfilter).performClick();
            deliverResult(search, filter);
            Thread.sleep(20000);  // the reply's deadline
            waitUntil(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("There is No Data", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void searchEndsWithoutADeviceWhenNoDirectoryListens() throws Exception {
        // With nothing bound to this port the directory connection fails outright, and the search
        // must still end with the No Data toast.
        options(freePort());
        ActivityDeviceAddEdit add = addSite();
        add.findViewById(R.id.searchdevice).performClick();
        ActivitySearchCloudDevice search = next(add, ActivitySearchCloudDevice.class);
        assertEquals(0, search(search, ID).getCount());
        assertEquals("There is No Data", ShadowToast.getTextOfLatestToast());
    }
}
