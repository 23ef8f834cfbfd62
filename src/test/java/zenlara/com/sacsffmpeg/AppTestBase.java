/*
 * Base class for Robolectric tests that drive the app end to end against an AcsServer on a local
 * port. Before each test, the GlobalSingleton preference field is reset and a server is started
 * from the seed file. After each test, the app's session is disconnected and the server stopped.
 * The helpers save sites, follow whichever activity the last screen started, pass results back,
 * poll the main looper until a condition holds, and read list rows as joined text so whole rows
 * can be compared.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.AcsServer;

/**
 * Starts the access-control stand-in for each test, drives the app's screens the way Android
 * does, and clears the process-wide state the app keeps in statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Replaced in every test by startServer; site() saves this server's port.
     */
    protected AcsServer m_server;
    protected ActivityDashBoardACS m_dashboard;
    /**
     * Maps each activity built by next to its controller, so that resume can drive its lifecycle
     * later. The map is static and cleared after every test.
     */
    private static final Map<Activity, ActivityController<?>> s_controllers = new HashMap<Activity, ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        // Sets the private static m_sSharedPrefs to null by reflection, so GlobalSingleton does
        // not carry over what an earlier test left there.
        Field prefs = GlobalSingleton.class.getDeclaredField("m_sSharedPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The seed path is relative to the working directory, so every test gets a new server
        // started from the same file.
        m_server = new AcsServer(new File("stubs/acs-seed.txt")).start(0);
    }

    @After
    public void stopServer() {
        // The app's session is disconnected before the server stops. Clearing m_acsServer lets the
        // next test's dashboard connect anew.
        if (GlobalACS.m_acsServer != null)
            GlobalACS.m_acsServer.VM_DisconnectAll();
        GlobalACS.m_acsServer = null;
        m_server.stop();
        s_controllers.clear();
    }

    /** Idles the main looper until the condition holds, for at most 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Idling runs the work posted to the main thread between checks, such as listener
            // events. The short sleep gives background socket threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds flushes work that was posted at the same moment,
        // so the assertions see a settled UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int freePort() throws Exception {
        // Binds port 0 to learn a free port and closes the socket at once, so the returned number
        // is free at that moment but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected void saveSites(Device... devices) {
        // A LinkedHashMap keyed by site name keeps the given order, so the first device is the
        // first saved site. A repeated name replaces the earlier device.
        LinkedHashMap<String, Device> map = new LinkedHashMap<String, Device>();
        for (Device device : devices)
            map.put(device.getDeviceName(), device);
        GlobalSingleton.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).put("DEVICELIST", map);
    }

    protected Device site(String name, String password) {
        // Connection type 0 at the loopback address on the server's port, with user admin.
        return new Device(name, 0, "127.0.0.1", m_server.getPort(), "admin", password);
    }

    /** Creates the activity that `from` started last, from the intent it started it with. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeks first, so the class is checked before the intent is taken off the queue;
        // getNextStartedActivity then consumes it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the screen is ready when
        // it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
        s_controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Hands the finished child's result to the parent, which then resumes as Android resumes it. */
    protected static void deliverResult(Activity parent, Activity child) {
        // Passes the child's own intent as the request, along with the result code and data the
        // child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        resume(parent);
    }

    /** The parent resumes as Android resumes it once the child it started has finished. */
    protected static void resume(Activity parent) {
        // Only activities built through next have a controller; others are left as they are.
        // Pausing and then resuming fires the parent's onResume, as returning to it would.
        if (s_controllers.containsKey(parent))
            s_controllers.get(parent).pause().resume();
    }

    /** The visible texts of each row of a list, joined with " | ". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // getView gets no recycled view, so each row is inflated fresh from the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    protected static String texts(View view) {
        // Views that are invisible or gone contribute nothing, so the text holds only what is on
        // screen.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                // Empty children are skipped, so no stray separators appear: children with texts
                // "A", "" and "B" give "A | B".
                if (child.length() > 0)
                    text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }

    /** Taps row `position` of the list through its item click listener. */
    protected static void tapRow(ListView list, int position) {
        // Passes the row position as the id too, so a listener that reads the id gets the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the dashboard of the first saved site from the main screen. */
    protected ActivityDashBoardACS openDashboard(ActivityMain main) {
        // Row 0 of the main list is the first saved site.
        tapRow((ListView) main.findViewById(R.id.list), 0);
        return next(main, ActivityDashBoardACS.class);
    }

    /** Logs in to the stand-in as a saved site and opens dashboard row `row`. */
    protected <T extends Activity> T fromDashboard(int row, Class<T> type) {
        saveSites(site("Office", "admin"));
        // The dashboard is kept in m_dashboard, so a test can reach it after moving on to another
        // screen.
        ActivityDashBoardACS dash = m_dashboard = openDashboard(Robolectric.buildActivity(ActivityMain.class).setup().get());
        // Waits for the dashboard's m_isFirstConnect flag before tapping, up to the waitUntil
        // limit.
        waitUntil(() -> dash.m_isFirstConnect);
        tapRow((ListView) dash.findViewById(R.id.dashlist), row);
        return next(dash, type);
    }

    /** Answers YES to the alert on screen. */
    protected static void yes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work that the YES button posts runs before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a solid width x height image for the photo screen through its ACTION_GET_CONTENT picker. */
    protected static void pickImage(ActivityPhoto photo, int width, int height, int color) {
        // A solid-colour PNG at quality 100, so the decoded picture is exactly width by height.
        Bitmap picked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picked.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The colour goes into the URI, so picks of different colours get different URIs.
        Uri uri = Uri.parse("content://media/picked" + color + ".png");
        shadowOf(photo.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        photo.findViewById(R.id.button).performClick();
        // The click must have started an ACTION_GET_CONTENT request, which is then answered as a
        // picker would answer it, with RESULT_OK and the registered URI.
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    protected static boolean loading() {
        // Any dialog still showing counts as loading; a dismissed dialog counts as not loading.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }
}
