/*
 * Drives the card screens against the stub server in m_server. The cards helper walks from the
 * dashboard through the holder list and holder detail to one holder's card list. Each test then
 * pages, filters, opens details, edits access levels, or adds, edits and deletes a card. Replies
 * arrive asynchronously, so every step that sends a request is followed by waitUntil on loading()
 * and an exact row count. Assertions check both the rendered rows and the records the stub stored,
 * so both the request and the display are covered.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CardTest extends AppTestBase {

    /** The card list of card holder number `userNo` (on the first page), through its detail screen. */
    private ActivityCard cards(int userNo, int rows) {
        // Dashboard row 2 opens the holder list, whose first page holds 26 rows. A holder number
        // therefore maps to row userNo - 1, and only holders on that page can be reached.
        ActivityCardHolder holders = fromDashboard(2, ActivityCardHolder.class);
        ListView list = (ListView) holders.findViewById(R.id.listcardholder);
        waitUntil(() -> list.getCount() == 26);
        tapRow(list, userNo - 1);
        ActivityCardHolderDetail detail = next(holders, ActivityCardHolderDetail.class);
        detail.findViewById(R.id.buttonCard).performClick();
        ActivityCard cards = next(detail, ActivityCard.class);
        // Waiting for the loader to end and also for the exact row count means the helper returns
        // only once this holder's list is shown. Callers pass 26 for a full page, or 2 or 0 for
        // small ones.
        waitUntil(() -> !loading() && list(cards).getCount() == rows);
        return cards;
    }

    private static ListView list(ActivityCard cards) {
        return (ListView) cards.findViewById(R.id.listcard);
    }

    private static List<String> checkedLevels(ActivityCardAccessLevel levels) {
        ListView list = (ListView) levels.findViewById(R.id.listaccesslevel);
        List<String> checked = new ArrayList<String>();
        // Asks the adapter for a fresh view of every position rather than reading the ListView's
        // children, so items that were never laid out are still read. Only ticked rows add their
        // title, in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((CheckBox) row.findViewById(R.id.checkAccess)).isChecked())
                checked.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return checked;
    }

    @Test
    public void listsAHoldersCardsByPagesAndFilter() {
        // Holder 17 has more than a page of cards: 25 card rows plus a trailing More Data row make
        // up the 26.
        ActivityCard cards = cards(17, 26);
        assertEquals("Card No : 20001 | Status : | Active | Card Format : 26-bit Wiegand | Card Type : Visitor", rows(list(cards)).get(0));
        assertEquals("More Data", rows(list(cards)).get(25));
        // Tapping More Data loads the next page, which shows up as the list growing from 26 to 27
        // rows.
        tapRow(list(cards), 25);
        waitUntil(() -> !loading() && list(cards).getCount() == 27);

        cards.findViewById(R.id.scancard).performClick();
        ActivityCardFilter filter = next(cards, ActivityCardFilter.class);
        Spinner status = (Spinner) filter.findViewById(R.id.cardstatusvalue);
        assertEquals("All", status.getSelectedItem());
        // Position 0 is All and position 1 is Active. Saving returns the filter to the list, which
        // reloads to 24 rows, each of them active.
        status.setSelection(1);
        assertEquals("Active", status.getSelectedItem());
        filter.findViewById(R.id.savecardfilter).performClick();
        deliverResult(cards, filter);
        waitUntil(() -> !loading() && list(cards).getCount() == 24);
        for (String row : rows(list(cards)))
            assertTrue(row, row.contains("Status : | Active |"));
    }

    @Test
    public void listPagesAgainAfterACardsDetail() {
        ActivityCard cards = cards(17, 26);
        tapRow(list(cards), 0);
        ActivityCardDetail detail = next(cards, ActivityCardDetail.class);
        detail.findViewById(R.id.backcarddet).performClick();
        // Brings the list back after the detail's back button, then checks that More Data still
        // pages from that state.
        resume(cards);
        tapRow(list(cards), 25);
        waitUntil(() -> !loading() && list(cards).getCount() == 27);
    }

    @Test
    public void cardDetailAndItsAccessLevelsAreShownAndSaved() {
        // Holder 1 owns two cards. The detail check only needs the three values somewhere in the
        // joined rows, not in fixed positions.
        ActivityCard cards = cards(1, 2);
        tapRow(list(cards), 0);
        ActivityCardDetail detail = next(cards, ActivityCardDetail.class);
        String shown = rows((ListView) detail.findViewById(R.id.carddetaillist)).toString();
        assertTrue(shown, shown.contains("10037") && shown.contains("1011") && shown.contains("2027-02-02"));

        detail.findViewById(R.id.buttonaccesslevel).performClick();
        ActivityCardAccessLevel levels = next(detail, ActivityCardAccessLevel.class);
        waitUntil(() -> !loading());
        assertEquals("[Main Entrance, Office Floors, Server Room]", checkedLevels(levels).toString());
        // The card starts with three levels ticked in individual mode. Choosing the group radio
        // leaves a list of three entries, of which index 1 is then ticked.
        RadioButton group = (RadioButton) levels.findViewById(R.id.radiobutton_group);
        group.setChecked(true);
        ListView list = (ListView) levels.findViewById(R.id.listaccesslevel);
        assertEquals(3, list.getAdapter().getCount());
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkAccess)).setChecked(true);
        levels.findViewById(R.id.savecardaccesslevel).performClick();
        deliverResult(detail, levels);
        // The save is sent through the detail screen, so the test waits on the stub's CardLevel
        // record for card 1. It expects that record's Levels string and SelectType 2 for this
        // group choice.
        waitUntil(() -> "1,2,3,6".equals(m_server.record("CardLevel", 1).get("Levels")));
        assertEquals("2", m_server.record("CardLevel", 1).get("SelectType"));

        // Reopening reads the levels back from the server, so the group mode and the single ticked
        // entry prove the save round-trips.
        detail.findViewById(R.id.buttonaccesslevel).performClick();
        ActivityCardAccessLevel again = next(detail, ActivityCardAccessLevel.class);
        waitUntil(() -> !loading());
        assertTrue(((RadioButton) again.findViewById(R.id.radiobutton_group)).isChecked());
        assertEquals("[IT Department]", checkedLevels(again).toString());
    }

    @Test
    public void accessLevelsOpenedWithoutACardAreForANewCard() {
        fromDashboard(2, ActivityCardHolder.class);
        // The screen is built with no intent extras and no card to edit, so it is expected to show
        // the Add title with individual mode selected.
        ActivityCardAccessLevel levels = Robolectric.buildActivity(ActivityCardAccessLevel.class).setup().get();
        assertEquals("Add", ((TextView) levels.findViewById(R.id.nexttitle)).getText().toString());
        assertTrue(((RadioButton) levels.findViewById(R.id.radiobutton_individual)).isChecked());
    }

    @Test
    public void cardIsAddedEditedAndDeleted() {
        // Holder 4 has no cards, so the new card becomes row 0, and that row is reused for the
        // edit and the delete.
        ActivityCard cards = cards(4, 0);
        cards.findViewById(R.id.cardadd).performClick();
        ActivityCardAddEdit add = next(cards, ActivityCardAddEdit.class);
        Spinner format = (Spinner) add.findViewById(R.id.cardformatvalue);
        // The format spinner is filled by a request, so its three entries must arrive before
        // position 1 can be chosen.
        waitUntil(() -> !loading() && format.getAdapter().getCount() == 3);
        format.setSelection(1);
        ((Spinner) add.findViewById(R.id.cardtypevalue)).setSelection(1);
        ((EditText) add.findViewById(R.id.cardnumvalue)).setText("99999999999");
        // An eleven-digit number is refused with an alert and the add screen stays open. Pressing
        // the alert's positive button lets the form be corrected in place.
        add.findViewById(R.id.savecardaddedit).performClick();
        assertFalse(add.isFinishing());
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Card Number", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.cardnumvalue)).setText("31337");
        ((EditText) add.findViewById(R.id.keynumbervalue)).setText("42");
        add.findViewById(R.id.activationdatevalue).performClick();
        // Idling runs the click so getLatestDialog returns the picker. The second idle runs the
        // picker's callback that fills the field.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // updateDate takes a zero-based month, so index 2 is shown as 3, and neither month nor day
        // is zero-padded. The stub's ActDate holds the same text.
        assertEquals("2026-3-5", ((TextView) add.findViewById(R.id.activationdatevalue)).getText().toString());
        ((CheckBox) add.findViewById(R.id.checkBoxNeverExpired)).setChecked(true);
        add.findViewById(R.id.savecardaddedit).performClick();
        deliverResult(cards, add);
        waitUntil(() -> !loading() && list(cards).getCount() == 1);
        assertEquals("Card No : 31337 | Status : | Active | Card Format : 37-bit HID H10304 | Card Type : Temporary", rows(list(cards)).get(0));
        // The record key under which the checks, the edit and the delete look up the new card.
        int cardNo = 48;
        assertEquals("4", m_server.record("Card", cardNo).get("UserNo"));
        assertEquals("1", m_server.record("Card", cardNo).get("NeverExpire"));
        assertEquals("2026-3-5", m_server.record("Card", cardNo).get("ActDate"));

        // Each row has its own button, reached through a fresh adapter view of row 0, and it opens
        // the add/edit screen for that card.
        list(cards).getAdapter().getView(0, null, list(cards)).findViewById(R.id.button).performClick();
        ActivityCardAddEdit edit = next(cards, ActivityCardAddEdit.class);
        ((Spinner) edit.findViewById(R.id.cardstatusvalue)).setSelection(3);
        edit.findViewById(R.id.savecardaddedit).performClick();
        deliverResult(cards, edit);
        waitUntil(() -> !loading() && list(cards).getCount() == 1);
        // Status position 3 is stored as CardStatus 3 and shown in the row as Stolen.
        assertEquals("3", m_server.record("Card", cardNo).get("CardStatus"));
        assertTrue(rows(list(cards)).get(0).contains("Stolen"));

        list(cards).getAdapter().getView(0, null, list(cards)).findViewById(R.id.button).performClick();
        ActivityCardAddEdit delete = next(cards, ActivityCardAddEdit.class);
        delete.findViewById(R.id.savecardaddeditdel).performClick();
        deliverResult(cards, delete);
        // yes() is called only after the delete's result reaches the list. The test then waits
        // until the stub no longer holds the record before checking that the list is empty.
        yes();
        waitUntil(() -> m_server.record("Card", cardNo) == null && !loading());
        assertEquals(0, list(cards).getCount());
    }
}
