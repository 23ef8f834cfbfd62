/*
 * Checks the threat-level screen opened from dashboard row 3. It lists six levels with the
 * server's current one checked. Saving a checked row sends that level to the server, and reopening
 * the screen shows it. The last step clicks a radio button in a row view built for another
 * position, so that click must act for the new position.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;

public class ThreatLevelTest extends AppTestBase {

    @Test
    public void threatLevelIsListedSavedAndShownAgain() {
        ActivityEmergency threat = fromDashboard(3, ActivityEmergency.class);
        ListView list = (ListView) threat.findViewById(R.id.listEmergency);
        // Row 0 is checked at first, matching the disabled level.
        waitUntil(() -> list.getCount() == 6 && checked(list) == 0);
        // Every double space is replaced by one, so spacing in the row text does not affect the
        // comparison.
        assertEquals("DISABLE | disable threat level", rows(list).get(0).replace("  ", " "));
        assertTrue(rows(list).get(3).contains("Elevated"));

        list.getAdapter().getView(3, null, list).findViewById(R.id.emergradiobutton).performClick();
        threat.findViewById(R.id.saveemerg).performClick();
        // The level sent is the checked row's position, 3 here.
        waitUntil(() -> m_server.threatLevel() == 3);

        threat.findViewById(R.id.backemerg).performClick();
        // Back returns to the dashboard, whose row 3 reopens the screen.
        tapRow((ListView) m_dashboard.findViewById(R.id.dashlist), 3);
        ActivityEmergency again = next(m_dashboard, ActivityEmergency.class);
        ListView shown = (ListView) again.findViewById(R.id.listEmergency);
        waitUntil(() -> shown.getCount() == 6 && checked(shown) == 3);

        // The list view reuses a row scrolled out of sight for another position.
        View reused = shown.getAdapter().getView(0, null, shown);
        // The view built for row 0 is passed as convertView for row 2, and clicking its radio
        // button must save level 2, not 0.
        shown.getAdapter().getView(2, reused, shown).findViewById(R.id.emergradiobutton).performClick();
        again.findViewById(R.id.saveemerg).performClick();
        waitUntil(() -> m_server.threatLevel() == 2);
    }

    /**
     * Position of the first row whose radio button is checked, or -1 when none is; each row view
     * is built fresh, so it shows what the adapter binds.
     */
    private static int checked(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((RadioButton) list.getAdapter().getView(i, null, list).findViewById(R.id.emergradiobutton)).isChecked())
                return i;
        return -1;
    }
}
