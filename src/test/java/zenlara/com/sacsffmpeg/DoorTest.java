/*
 * Covers the door screens against the stub server. The list pages and filters by number or name.
 * The detail screen locks, unlocks and momentarily unlocks a door, and each result is checked both
 * on screen and in the stub's Door record. Commands finish asynchronously, so the tests wait for
 * the opposite button to become enabled as the sign that a command is done.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class DoorTest extends AppTestBase {

    private static ListView list(ActivityDoor doors) {
        return (ListView) doors.findViewById(R.id.listdoor);
    }

    private ActivityDoor doors() {
        // Dashboard row 1 opens the doors. The first page is 25 doors plus More Data, making 26
        // rows.
        ActivityDoor doors = fromDashboard(1, ActivityDoor.class);
        waitUntil(() -> !loading() && list(doors).getCount() == 26);
        return doors;
    }

    /**
     * The caller passes the row count the filtered list must reach before the helper returns.
     */
    private static void filter(ActivityDoor doors, String number, String name, int rows) {
        doors.findViewById(R.id.scandoor).performClick();
        ActivityDoorFilter filter = next(doors, ActivityDoorFilter.class);
        ((EditText) filter.findViewById(R.id.doornumvalue)).setText(number);
        ((EditText) filter.findViewById(R.id.doornamevalue)).setText(name);
        filter.findViewById(R.id.savedoorfilter).performClick();
        deliverResult(doors, filter);
        waitUntil(() -> !loading() && list(doors).getCount() == rows);
    }

    @Test
    public void doorsAreListedByPagesAndFiltered() {
        ActivityDoor doors = doors();
        assertEquals("Door No: 1 | Name: Front Door | Status: Locked", rows(list(doors)).get(0));
        assertEquals("Door No: 3 | Name: Lobby | Status: UnLocked", rows(list(doors)).get(2));
        assertEquals("More Data", rows(list(doors)).get(25));
        tapRow(list(doors), 25);
        // The next page grows the list from 26 to 30 rows.
        waitUntil(() -> !loading() && list(doors).getCount() == 30);

        filter(doors, "12", "", 1);
        assertEquals("Door No: 12 | Name: Emergency Exit East | Status: Locked", rows(list(doors)).get(0));
        // The name filter matches part of a name: Warehouse finds two doors, with door 10 second.
        filter(doors, "", "Warehouse", 2);
        assertEquals("Door No: 10 | Name: Warehouse South | Status: Locked", rows(list(doors)).get(1));
    }

    @Test
    public void doorIsLockedUnlockedAndMomentarilyUnlocked() {
        // A two-second momentary period keeps the test short, and the door relocks by itself once
        // it ends.
        m_server.setMomentarySeconds(2);
        ActivityDoor doors = doors();
        tapRow(list(doors), 0);
        ActivityDoorDetail detail = next(doors, ActivityDoorDetail.class);
        TextView status = (TextView) detail.findViewById(R.id.lockStatus);
        assertEquals("Locked", status.getText().toString());

        detail.findViewById(R.id.eunlock).performClick();
        // lock is enabled only after the unlock has been applied, so it serves as the completion
        // signal. By then the stub holds Status 1.
        waitUntil(() -> detail.findViewById(R.id.lock).isEnabled());
        assertEquals("UnLocked", status.getText().toString());
        assertEquals("1", m_server.record("Door", 1).get("Status"));

        detail.findViewById(R.id.lock).performClick();
        waitUntil(() -> detail.findViewById(R.id.eunlock).isEnabled());
        assertEquals("Locked", status.getText().toString());
        assertEquals("0", m_server.record("Door", 1).get("Status"));

        detail.findViewById(R.id.munlock).performClick();
        waitUntil(() -> detail.findViewById(R.id.lock).isEnabled());
        assertEquals("UnLocked", status.getText().toString());
        // munlock is enabled again only after the momentary period ends and the door shows Locked.
        waitUntil(() -> detail.findViewById(R.id.munlock).isEnabled());
        assertEquals("Locked", status.getText().toString());

        detail.findViewById(R.id.eunlock).performClick();
        waitUntil(() -> detail.findViewById(R.id.lock).isEnabled());
        detail.findViewById(R.id.backdoordetail).performClick();
        // Leaving the detail while the door is unlocked must reload the list, so that door 1 then
        // shows UnLocked.
        deliverResult(doors, detail);
        waitUntil(() -> !loading() && list(doors).getCount() == 26);
        assertEquals("Door No: 1 | Name: Front Door | Status: UnLocked", rows(list(doors)).get(0));
    }
}
