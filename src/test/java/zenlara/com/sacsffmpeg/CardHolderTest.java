/*
 * Drives the card holder screens against the seeded server: paged listing with a More Data row,
 * filtering, adding, editing, deleting, fetching details, and a photo round trip. Each test logs
 * in as the saved site, opens dashboard row 2 and waits for the first page. Every change is
 * checked twice, once in the server's records and once in the rows the list shows after it
 * reloads.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Every test starts from holders() and relies on the seed holding 30 users, numbered 1 to 30.
 */
public class CardHolderTest extends AppTestBase {

    private ActivityCardHolder holders() {
        // Row 2 of the dashboard opens the card holder screen.
        ActivityCardHolder holders = fromDashboard(2, ActivityCardHolder.class);
        // 26 rows are 25 holders plus the More Data row.
        waitUntil(() -> list(holders).getCount() == 26);
        return holders;
    }

    private static ListView list(ActivityCardHolder holders) {
        return (ListView) holders.findViewById(R.id.listcardholder);
    }

    private static void moreData(ActivityCardHolder holders, int count) {
        // Row 25 is More Data on the first page, and tapping it appends the next page. With 30
        // seeded holders, the five remaining holders replace that row, giving 30 rows in all.
        tapRow(list(holders), 25);
        waitUntil(() -> list(holders).getCount() == count);
    }

    @Test
    public void listsTwentyFiveHoldersAPageWithMoreData() {
        ActivityCardHolder holders = holders();
        // A row reads as its visible texts joined by " | ", the number first and then the full
        // name.
        assertEquals("User No: 1 | Name: James Robert Smith", rows(list(holders)).get(0));
        assertEquals("More Data", rows(list(holders)).get(25));
        moreData(holders, 30);
        // Empty first and middle names keep their separating spaces, hence three spaces after
        // "Name:".
        assertEquals("User No: 30 | Name:   Young", rows(list(holders)).get(29));
    }

    @Test
    public void listAnswersAgainAfterAHoldersDetail() {
        ActivityCardHolder holders = holders();
        // Opening and leaving a detail screen, then resuming the list as Android would, must leave
        // the list still able to load its next page.
        tapRow(list(holders), 0);
        ActivityCardHolderDetail detail = next(holders, ActivityCardHolderDetail.class);
        detail.findViewById(R.id.backcardholderdet).performClick();
        resume(holders);
        moreData(holders, 30);
    }

    @Test
    public void filterNarrowsTheListAndClearingBringsAllBack() {
        ActivityCardHolder holders = holders();
        holders.findViewById(R.id.scancardholder).performClick();
        ActivityCardHolderFilter filter = next(holders, ActivityCardHolderFilter.class);
        ((EditText) filter.findViewById(R.id.usernumvalue)).setText("99999999999");
        filter.findViewById(R.id.savecardholderfilter).performClick();
        assertEquals("Invalid  User Number", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        ((EditText) filter.findViewById(R.id.usernumvalue)).setText("");
        ((EditText) filter.findViewById(R.id.firstnamevalue)).setText("maria2");
        // A digit in a first name is rejected.
        filter.findViewById(R.id.savecardholderfilter).performClick();
        assertEquals("Invalid  First Name", ShadowToast.getTextOfLatestToast());
        ((EditText) filter.findViewById(R.id.firstnamevalue)).setText("");
        ((EditText) filter.findViewById(R.id.lastnamevalue)).setText("garcia 2");
        // A space inside a last name is rejected as well.
        filter.findViewById(R.id.savecardholderfilter).performClick();
        assertEquals("Invalid  Last Name", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        ((EditText) filter.findViewById(R.id.lastnamevalue)).setText("garcia");
        // A valid last name lets the filter finish. deliverResult hands the result back, and the
        // reload leaves a single holder.
        filter.findViewById(R.id.savecardholderfilter).performClick();
        deliverResult(holders, filter);
        waitUntil(() -> list(holders).getCount() == 1);
        assertEquals("User No: 2 | Name: Maria  Garcia", rows(list(holders)).get(0));

        holders.findViewById(R.id.scancardholder).performClick();
        filter = next(holders, ActivityCardHolderFilter.class);
        // When reopened, the filter screen shows the last filter that was applied.
        assertEquals("garcia", ((EditText) filter.findViewById(R.id.lastnamevalue)).getText().toString());
        // Clear empties the fields, and saving the empty filter brings back the full first page of
        // 26 rows.
        filter.findViewById(R.id.savecardholderfilterclear).performClick();
        filter.findViewById(R.id.savecardholderfilter).performClick();
        deliverResult(holders, filter);
        waitUntil(() -> list(holders).getCount() == 26);
    }

    @Test
    public void addedHolderIsStoredWithANewNumberAndListed() throws Exception {
        ActivityCardHolder holders = holders();
        holders.findViewById(R.id.cardholderadd).performClick();
        ActivityCardHolderAddEdit add = next(holders, ActivityCardHolderAddEdit.class);
        ((EditText) add.findViewById(R.id.lastnamevalue)).setText("Quinn");
        // Saving with only a last name fails on the missing first name, and the screen stays open.
        add.findViewById(R.id.savecardholderadd).performClick();
        assertEquals("Invalid  First Name", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.firstnamevalue)).setText("Nora");
        ((EditText) add.findViewById(R.id.emailvalue)).setText("nora@example.com");
        ((CheckBox) add.findViewById(R.id.checkBoxadaTiming)).setChecked(true);
        ((Spinner) add.findViewById(R.id.threadlevelvalue)).setSelection(2);
        // Ticking the ADA box is stored as Ada "1". Spinner position 2 is stored as ThreatLevel
        // "3", as the assertions below check.
        add.findViewById(R.id.savecardholderadd).performClick();
        deliverResult(holders, add);
        // The reload the reply asks for waits for the UI thread: until the main looper runs, the
        // list view and its adapter agree on the rows (a list view throws on its next layout else).
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20))
            assertEquals(list(holders).getCount(), list(holders).getAdapter().getCount());
        // The new holder gets number 31, after the 30 seeded ones. The first page still has 26
        // rows, so the new holder appears only after More Data, as row 30.
        waitUntil(() -> m_server.count("User") == 31 && !loading() && list(holders).getCount() == 26);
        assertEquals("Nora", m_server.record("User", 31).get("FirstName"));
        assertEquals("1", m_server.record("User", 31).get("Ada"));
        assertEquals("3", m_server.record("User", 31).get("ThreatLevel"));
        moreData(holders, 31);
        assertEquals("User No: 31 | Name: Nora  Quinn", rows(list(holders)).get(30));
    }

    @Test
    public void editedHolderIsStoredAndDeletedHolderIsGone() {
        ActivityCardHolder holders = holders();
        // The row's own button, not a tap on the row, opens the edit screen prefilled with that
        // holder's fields.
        list(holders).getAdapter().getView(0, null, list(holders)).findViewById(R.id.button).performClick();
        ActivityCardHolderAddEdit edit = next(holders, ActivityCardHolderAddEdit.class);
        EditText first = (EditText) edit.findViewById(R.id.firstnamevalue);
        assertEquals("James", first.getText().toString());
        first.setText("Jim");
        edit.findViewById(R.id.savecardholderadd).performClick();
        deliverResult(holders, edit);
        // Waits until the server holds the new first name, no dialog is showing and the first page
        // is back.
        waitUntil(() -> "Jim".equals(m_server.record("User", 1).get("FirstName")) && !loading() && list(holders).getCount() == 26);
        assertEquals("User No: 1 | Name: Jim Robert Smith", rows(list(holders)).get(0));

        // A long press on row 1, which is holder 2, asks for confirmation, and yes() confirms the
        // delete.
        list(holders).getOnItemLongClickListener().onItemLongClick(list(holders), null, 1, 1);
        yes();
        waitUntil(() -> m_server.record("User", 2) == null && !loading() && list(holders).getCount() == 26);
        // With holder 2 gone, row 1 now starts with holder 3.
        assertTrue(rows(list(holders)).get(1).startsWith("User No: 3"));
    }

    @Test
    public void detailOfAHolderKnownByNumberIsFetched() {
        ActivityCardHolder holders = holders();
        // Holder 30 is on the second page, so that page is loaded first and the holder is reached
        // at row 29.
        moreData(holders, 30);
        tapRow(list(holders), 29);
        ActivityCardHolderDetail detail = next(holders, ActivityCardHolderDetail.class);
        ListView fields = (ListView) detail.findViewById(R.id.cardholderdetaillist);
        // The detail list is filled by a fetch and has 9 rows once the reply is in.
        waitUntil(() -> fields.getAdapter().getCount() == 9);
        String shown = rows(fields).toString();
        // Passing the joined rows as the message shows them if the check fails.
        assertTrue(shown, shown.contains("Young") && shown.contains("lily.young@example.com") && shown.contains("555-0130"));
    }

    /**
     * Native graphics mode makes the bitmaps really encoded, decoded and rotated, which the size
     * checks at the end depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsPickedRotatedUploadedAndDownloadedAgain() throws Exception {
        ActivityCardHolder holders = holders();
        tapRow(list(holders), 0);
        ActivityCardHolderDetail detail = next(holders, ActivityCardHolderDetail.class);
        detail.findViewById(R.id.buttonimage).performClick();
        ActivityPhoto photo = next(detail, ActivityPhoto.class);
        ImageView image = (ImageView) photo.findViewById(R.id.image);
        // A holder with no stored picture shows no image once loading ends.
        waitUntil(() -> !loading());
        assertNull(image.getDrawable());

        // The pick is 640 by 480, wider than tall, and is rotated right once before saving.
        pickImage(photo, 640, 480, Color.BLUE);
        photo.findViewById(R.id.rotateright).performClick();
        photo.findViewById(R.id.savePhoto).performClick();
        // Waits until the server holds picture 1 and the upload dialog is gone.
        waitUntil(() -> m_server.picture(1) != null && !loading());

        // The local copy, named by user number under the private album directory, must match the
        // uploaded bytes exactly.
        File local = new File(GlobalACS.getPrivateAlbumStorageDir(photo) + "/1.jpg");
        assertArrayEquals(Files.readAllBytes(local.toPath()), m_server.picture(1));
        // Deleting the local copy means the file found after reopening can only have come from the
        // server.
        assertTrue(local.delete());
        detail.findViewById(R.id.buttonimage).performClick();
        ActivityPhoto again = next(detail, ActivityPhoto.class);
        waitUntil(() -> !loading());
        assertArrayEquals(m_server.picture(1), Files.readAllBytes(local.toPath()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The reloaded picture is 360 by 480, taller than wide after the right rotation.
        assertEquals(360, shown.getWidth());
        assertEquals(480, shown.getHeight());
    }
}
