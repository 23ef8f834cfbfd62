/*
 * Tests live and recorded video: a door's live camera, an event's clip, a camera that is off or
 * drops, the recorded-video screen's bar, and a door with no camera. Each test that needs a camera
 * starts a Python process serving RTSP on a port that m_server hands out, and stopCamera destroys
 * it afterwards. The GLThread shadow replaces GLSurfaceView's drawing with synchronous, counted
 * draws. playsAndCloses uses that count to tell that frames were decoded and drawn.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@Config(shadows = VideoTest.GLThread.class)
public class VideoTest extends AppTestBase {
    /**
     * Camera process of the current test, or null when the test started none.
     */
    private Process m_camera;

    /** Stands in for GLSurfaceView's GL thread, which needs EGL: draws each requested frame at once and counts it. */
    @Implements(GLSurfaceView.class)
    public static class GLThread extends ShadowSurfaceView {
        /**
         * Shared by every GLSurfaceView in the run: the last renderer set wins, and tests reset
         * the count before relying on it.
         */
        static GLSurfaceView.Renderer m_renderer;
        /**
         * Volatile because draws can be requested from the display thread while the test thread
         * polls the count.
         */
        static volatile int m_iDrawn;
        @Implementation protected void setRenderer(GLSurfaceView.Renderer renderer) { m_renderer = renderer; }
        /**
         * Render mode, pause and resume do nothing, as there is no GL thread to control.
         */
        @Implementation protected void setRenderMode(int mode) {}
        @Implementation protected void onPause() {}
        @Implementation protected void onResume() {}
        /**
         * Draws at once on whichever thread asks, and the renderer receives a null GL10.
         */
        @Implementation protected void requestRender() { m_renderer.onDrawFrame(null); m_iDrawn++; }
    }

    /** Starts the camera stand-in on a free port and points the access-control stand-in's video info at it. */
    private void startCamera() throws Exception {
        startCamera(freePort());
    }

    private void startCamera(int port) throws Exception {
        m_camera = new ProcessBuilder("/usr/bin/python3", "stubs/video/camera.py", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the process prints its first line, which must be "ready", so the camera is
        // listening before the app is given its URL.
        assertEquals("ready", new BufferedReader(new InputStreamReader(m_camera.getInputStream())).readLine());
        // The app gets the camera's address from m_server's video info.
        m_server.setCameraUrl("rtsp://127.0.0.1:" + port);
    }

    @After
    public void stopCamera() {
        // Tests that never started a camera leave it null.
        if (m_camera != null)
            m_camera.destroy();
    }

    /** Opens the detail of door list row `row`. */
    private ActivityDoorDetail door(int row) {
        ActivityDoor doors = fromDashboard(1, ActivityDoor.class);
        ListView list = (ListView) doors.findViewById(R.id.listdoor);
        // Waits for the doors to load before tapping a row.
        waitUntil(() -> list.getCount() > 0);
        tapRow(list, row);
        return next(doors, ActivityDoorDetail.class);
    }

    /**
     * The video screen has connected (its loading dialog is gone) and shows the time of the frames
     * it receives. Once its GL surface is there, the display thread decodes them and asks for a
     * draw each time a channel it decoded (nativeStrmDec > 0) comes again; the clears were drawn
     * before. Back then closes the screen and, with the network thread, the stream.
     */
    private static void playsAndCloses(ActivityEventLogVideoView video) {
        TextView time = (TextView) video.findViewById(R.id.txtTime);
        // A time text in the yyyy/MM/dd HH:mm:ss form means a frame's time has been shown.
        waitUntil(() -> !loading() && time.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Reset before the surface is created, so only draws after it count.
        GLThread.m_iDrawn = 0;
        // Called by hand to play the part a real GL thread would play when its surface appears.
        GLThread.m_renderer.onSurfaceCreated(null, null);
        waitUntil(() -> GLThread.m_iDrawn > 0);
        // Kept in a local so the network thread can still be checked after the screen is gone.
        ManagerNetwork network = ActivityEventLogVideoView.m_ManagerNetwork;
        // dvrListBtn acts as back on this screen.
        video.findViewById(R.id.dvrListBtn).performClick();
        assertTrue(video.isFinishing());
        waitUntil(() -> !network.isAlive());
    }

    @Test
    public void doorShowsItsLiveCamera() throws Exception {
        startCamera();
        ActivityDoorDetail detail = door(0);
        View video = detail.findViewById(R.id.button);
        waitUntil(() -> video.getVisibility() == View.VISIBLE);
        video.performClick();
        ActivityEventLogVideoView screen = next(detail, ActivityEventLogVideoView.class);
        // The title is the door's name with channel 0.
        assertEquals("Front Door - 0 CH", ((TextView) screen.findViewById(R.id.eventlogvideotitle)).getText().toString());
        playsAndCloses(screen);
    }

    @Test
    public void eventWithVideoTagPlaysItsClip() throws Exception {
        startCamera();
        ActivityEventLog log = fromDashboard(0, ActivityEventLog.class);
        ListView list = (ListView) log.findViewById(R.id.listeventlog);
        waitUntil(() -> list.getCount() > 0);
        tapRow(list, 7);
        ActivityEventLogDetail detail = next(log, ActivityEventLogDetail.class);
        // Row 7's video tag is 1, which is what makes its arrow appear.
        assertEquals("1", ((TextView) detail.findViewById(R.id.elogdetailvideotagvalue)).getText().toString());
        View arrow = detail.findViewById(R.id.elogdetailvideotagarrow);
        waitUntil(() -> arrow.getVisibility() == View.VISIBLE);
        arrow.performClick();
        ActivityEventLogVideoView screen = next(detail, ActivityEventLogVideoView.class);
        assertEquals("Front Door Camera - 0 CH", ((TextView) screen.findViewById(R.id.eventlogvideotitle)).getText().toString());
        playsAndCloses(screen);
    }

    /** Idles the main looper for `ms`, then waits for the condition as waitUntil does. */
    private static void after(long ms, BooleanSupplier condition) {
        // Wall-clock time is used because the network thread's 10 s wait runs in real time, not
        // looper time.
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() > end);
        waitUntil(condition);
    }

    /**
     * A camera that is off closes the screen with a message. One that drops comes back once it is
     * on again; the network thread waits 10 s without a frame before it reconnects, and closes
     * the screen with the message when the camera is still gone.
     */
    @Test
    public void lostCameraIsReconnectedOrClosesTheScreen() throws Exception {
        int port = freePort();
        // Nothing listens on the free port yet, so the first connection fails.
        m_server.setCameraUrl("rtsp://127.0.0.1:" + port);
        ActivityDoorDetail detail = door(0);
        View button = detail.findViewById(R.id.button);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        ActivityEventLogVideoView off = next(detail, ActivityEventLogVideoView.class);
        // The screen closes itself and toasts the not-connected warning.
        waitUntil(off::isFinishing);
        assertEquals(off.getString(R.string.warn_not_connect_dvr), ShadowToast.getTextOfLatestToast());

        // The camera starts on the same port, so the URL set earlier still holds.
        startCamera(port);
        button.performClick();
        ActivityEventLogVideoView screen = next(detail, ActivityEventLogVideoView.class);
        TextView time = (TextView) screen.findViewById(R.id.txtTime);
        waitUntil(() -> !loading() && time.getText().length() > 0);
        GLThread.m_renderer.onSurfaceCreated(null, null);
        ManagerNetwork network = ActivityEventLogVideoView.m_ManagerNetwork;
        // A connected stream reports a positive frame size.
        assertTrue(network.m_width > 0 && network.m_height > 0);

        m_camera.destroy();
        // waitFor makes sure the process has exited before the shown time is recorded.
        m_camera.waitFor();
        // One second passes so frames already on their way land before the time is read.
        after(1000, () -> true);
        String dropped = time.getText().toString();
        startCamera(port);
        // Within 10 s the network thread reconnects, and a new time replaces the one shown at the
        // drop.
        after(10000, () -> !time.getText().toString().equals(dropped));

        m_camera.destroy();
        // Clears earlier toasts, so the one asserted below comes from this second loss.
        ShadowToast.reset();
        // This time the camera stays gone, so the screen closes once the wait runs out.
        after(10000, screen::isFinishing);
        assertEquals(screen.getString(R.string.warn_not_connect_dvr), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !network.isAlive());
    }

    /** Sends the bar one touch at x, counted in item widths (the bar has five items). */
    private static void touch(View bar, int action, float x) {
        // x counts item widths, so 1.5 is the middle of the second item and 5.5 lies past the
        // right end; y is the vertical middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * bar.getWidth() / 5, bar.getHeight() / 2f, 0));
    }

    /**
     * The recorded-video screen of an event with a video tag connects to the recorder (the camera
     * stand-in) and starts at the event's time. The recorder finds nothing there, which it says.
     * Its bar answers: a drag off its right end taps nothing, a tap then a press on another item
     * reaches that item; back closes it.
     */
    @Test
    public void recordedVideoStartsAtItsEventAndItsBarAnswers() throws Exception {
        startCamera();
        ActivityEventLog log = fromDashboard(0, ActivityEventLog.class);
        ListView list = (ListView) log.findViewById(R.id.listeventlog);
        waitUntil(() -> list.getCount() > 0);
        // Row 7's item carries video tag 1 and is passed straight into the recorded-video screen.
        EventLogListItem event = (EventLogListItem) list.getAdapter().getItem(7);
        assertEquals(1, event.getVideoTag());
        ActivityEventLogVideo video = Robolectric.buildActivity(ActivityEventLogVideo.class,
                new Intent().putExtra("EventLogListItem", event)).setup().get();
        // Each check idles 100 ms of looper time, until the dialog's message says the recorder
        // found nothing at that time.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return "No Data Found with this Time Accuracy.".equals(String.valueOf(shadowOf(shown).getMessage()));
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The start time is the event's time parsed in the default zone, in milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event.getTime()).getTime(), video.m_uiStartTime);

        View bar = ((ViewGroup) video.findViewById(R.id.eventlogvideobar)).getChildAt(0);
        // A press on item 1, a drag past the end and a release there fire no item, so the latest
        // dialog stays the same.
        touch(bar, MotionEvent.ACTION_DOWN, 1.5f);
        touch(bar, MotionEvent.ACTION_MOVE, 5.5f);
        touch(bar, MotionEvent.ACTION_UP, 5.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());

        // A tap on item 0 opens a new dialog.
        touch(bar, MotionEvent.ACTION_DOWN, 0.5f);
        touch(bar, MotionEvent.ACTION_UP, 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        touch(bar, MotionEvent.ACTION_DOWN, 4.5f);
        // Held for the long-press timeout, item 4 shows its hint toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        assertEquals("Go To Last Playback", ShadowToast.getTextOfLatestToast());
        touch(bar, MotionEvent.ACTION_UP, 4.5f);

        video.findViewById(R.id.backelogvideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
    }

    @Test
    public void doorWithoutCameraHidesTheVideoButton() {
        // Kept to tell when the door detail has fetched a new video info.
        GlobalACS.VideoInfo before = GlobalACS.m_LiveVideoInfo;
        ActivityDoorDetail detail = door(2);
        // Waits for a fresh info object and for the ack flag to clear, so the result read next
        // belongs to this door.
        waitUntil(() -> GlobalACS.m_LiveVideoInfo != before && !ACSClient.m_bGETLIVEVIDEOINFOAckWaitingACS);
        // Door row 2 has no camera: its info returns iResult 1 and the video button is GONE.
        assertEquals(1, GlobalACS.m_LiveVideoInfo.iResult);
        assertEquals(View.GONE, detail.findViewById(R.id.button).getVisibility());
    }
}
