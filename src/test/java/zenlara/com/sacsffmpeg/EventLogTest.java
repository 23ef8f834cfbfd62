/*
 * Drives the event-log screens from the dashboard against the test base's server: the first page
 * of entries, paging through its last row, the filter screen that narrows by time range, holder,
 * device and event, and the detail screen. eventLog opens the log and waits for the first page.
 * filter opens the filter screen from a log. pick fills one time field through the date dialog and
 * then the time dialog it opens. The default zone is set to GMT for each test and restored
 * afterwards, so the shown times match the expected texts.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

public class EventLogTest extends AppTestBase {
    /**
     * Zone in force before the test, put back by restoreZone.
     */
    private TimeZone m_zone;

    @Before
    public void utc() {
        m_zone = TimeZone.getDefault();
        // Formatted times depend on the default zone, so pinning it keeps the asserted strings the
        // same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(m_zone);
    }

    private static ListView list(ActivityEventLog log) {
        return (ListView) log.findViewById(R.id.listeventlog);
    }

    private ActivityEventLog eventLog() {
        ActivityEventLog log = fromDashboard(0, ActivityEventLog.class);
        // 26 rows is the first page for this data: 25 entries and a closing "More Data" row, as
        // the first test asserts.
        waitUntil(() -> !loading() && list(log).getCount() == 26);
        return log;
    }

    /** Picks a day of November 2026 and an hour in a time field with its date and time pickers. */
    private static void pick(ActivityEventLogFilter filter, int field, int day, int hour) {
        // Clicking the field shows a date dialog, and idling the main looper lets it appear before
        // the shown dialogs are scanned.
        filter.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getShownDialogs can list dialogs already closed, such as those of an earlier pick, so
        // only dialogs still showing are driven.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof DatePickerDialog) {
                ((DatePickerDialog) dialog).updateDate(2026, 10, day);
                ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        // Confirming the date leads to the time dialog, so the looper is idled again before the
        // second scan.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof TimePickerDialog) {
                ((TimePickerDialog) dialog).updateTime(hour, 0);
                ((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        // Lets the chosen time reach the field before the caller reads or saves it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityEventLogFilter filter(ActivityEventLog log) {
        // The scan button opens the filter screen, and next returns the activity the log started.
        log.findViewById(R.id.scaneventlog).performClick();
        return next(log, ActivityEventLogFilter.class);
    }

    @Test
    public void eventsAreListedNewestFirstByPages() {
        ActivityEventLog log = eventLog();
        assertEquals("2026-11-29 02:04:41 | Device: Parking Gate | User: James Smith | Event: Expired Card", rows(list(log)).get(0));
        assertEquals("2026-11-29 00:59:12 | Device: Lobby | User: Hiroshi Tanaka | Event: Access Granted", rows(list(log)).get(1));
        // Row 25, the 26th, is the paging row and not an entry.
        assertEquals("More Data", rows(list(log)).get(25));
        tapRow(list(log), 25);
        // Tapping it appends the next page: 40 rows afterwards, and the last row is then an entry
        // rather than "More Data".
        waitUntil(() -> !loading() && list(log).getCount() == 40);
        assertTrue(rows(list(log)).get(39).startsWith("2026-11-26 02:01:45 | Device: Back Door"));
    }

    @Test
    public void filterNarrowsByAfternoonTimesHolderDeviceAndEvent() {
        ActivityEventLog log = eventLog();
        ActivityEventLogFilter filter = filter(log);
        // From 12:00 to 18:00 on the same day, so only three entries fall in the window.
        pick(filter, R.id.fromtimeval, 28, 12);
        pick(filter, R.id.totimevalue, 28, 18);
        filter.findViewById(R.id.saveeventlogfilter).performClick();
        // The filter returns its choice as an activity result, and deliverResult hands it to the
        // log, which reloads.
        deliverResult(log, filter);
        waitUntil(() -> !loading() && list(log).getCount() == 3);
        assertTrue(rows(list(log)).get(2).startsWith("2026-11-28 12:10:19"));

        filter = filter(log);
        // Reopening the filter shows the saved range, formatted down to the seconds.
        assertEquals("2026-11-28 12:00:00", ((android.widget.TextView) filter.findViewById(R.id.fromtimeval)).getText().toString());
        ((EditText) filter.findViewById(R.id.elogcardholdervalue)).setText("liam");
        ((EditText) filter.findViewById(R.id.elogdevicenamervalue)).setText("front");
        ((EditText) filter.findViewById(R.id.elogeventvalue)).setText("1");
        filter.findViewById(R.id.saveeventlogfilter).performClick();
        deliverResult(log, filter);
        waitUntil(() -> !loading() && list(log).getCount() == 1);
        assertEquals("2026-11-28 16:25:20 | Device: Front Door | User: Liam O'Brien | Event: Access Granted", rows(list(log)).get(0));

        filter = filter(log);
        ((EditText) filter.findViewById(R.id.elogeventvalue)).setText("2");
        filter.findViewById(R.id.saveeventlogfilter).performClick();
        deliverResult(log, filter);
        waitUntil(() -> !loading());
        assertEquals(0, list(log).getCount());
    }

    @Test
    public void eventDetailShowsTheEntryAndItsVideoArrow() {
        ActivityEventLog log = eventLog();
        // Row 7 is an entry with a video tag, and its arrow turns visible only after the screen
        // opens, so it is awaited rather than asserted.
        tapRow(list(log), 7);
        ActivityEventLogDetail detail = next(log, ActivityEventLogDetail.class);
        assertEquals("2026-11-28 12:10:19", ((android.widget.TextView) detail.findViewById(R.id.elogdetailtimevalue)).getText().toString());
        assertEquals("Door Forced Open", ((android.widget.TextView) detail.findViewById(R.id.elogdetaileventvalue)).getText().toString());
        View arrow = detail.findViewById(R.id.elogdetailvideotagarrow);
        waitUntil(() -> arrow.getVisibility() == View.VISIBLE);

        // Row 3 has no video tag, so the whole video row is removed from the layout (GONE), not
        // just made invisible.
        tapRow(list(log), 3);
        ActivityEventLogDetail noVideo = next(log, ActivityEventLogDetail.class);
        assertEquals(View.GONE, noVideo.findViewById(R.id.linearvideotag).getVisibility());
    }
}
