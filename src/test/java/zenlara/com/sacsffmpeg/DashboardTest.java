/*
 * Checks the dashboard's connect and login against the stub server. A good login lists four
 * modules, and going back and reopening makes a fresh connection. A wrong password or an
 * unreachable host finishes the dashboard with a result code, which the main screen turns into an
 * alert.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DashboardTest extends AppTestBase {

    @Test
    public void savedSiteConnectsLogsInAndReconnectsAfterBack() {
        saveSites(site("Office", "admin"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityDashBoardACS dash = openDashboard(main);
        waitUntil(() -> dash.m_isFirstConnect);
        assertTrue(GlobalACS.IsConnected());
        assertEquals("[Event Log | View event logs, Door | View and control door, Card Holder | View and manage card holder, "
                + "Threat Level | View and manage threat level]", rows((ListView) dash.findViewById(R.id.dashlist)).toString());

        // Kept to prove that reopening builds a new device object instead of reusing the closed
        // one.
        JA_ACSDevice first = GlobalACS.m_acsServer;
        // Back finishes the dashboard and disconnects at once, so IsConnected is already false.
        dash.findViewById(R.id.backdash).performClick();
        assertTrue(dash.isFinishing());
        assertFalse(GlobalACS.IsConnected());

        ActivityDashBoardACS again = openDashboard(main);
        waitUntil(() -> again.m_isFirstConnect);
        assertNotSame(first, GlobalACS.m_acsServer);
        assertTrue(GlobalACS.IsConnected());
    }

    @Test
    public void wrongPasswordBringsBackAuthenticationError() {
        saveSites(site("Office", "wrong"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityDashBoardACS dash = openDashboard(main);
        waitUntil(dash::isFinishing);
        assertEquals(3014, shadowOf(dash).getResultCode());
        // The result code becomes an alert only once it is delivered to the main screen.
        deliverResult(main, dash);
        assertEquals("AUTHENTICATION ERROR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unreachableSiteBringsBackHostNotFound() throws Exception {
        // A free loopback port with nothing listening refuses the connection, and this is reported
        // as 3015.
        saveSites(new Device("Nowhere", 0, "127.0.0.1", freePort(), "admin", "admin"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityDashBoardACS dash = openDashboard(main);
        waitUntil(dash::isFinishing);
        assertEquals(3015, shadowOf(dash).getResultCode());
        deliverResult(main, dash);
        assertEquals("NETWORK HOST NOT FOUND", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
