/*
 * Exercises the main screen's list of saved sites, the add/edit screen that creates, edits and
 * deletes them, and the options screen for the cloud server. Sites come from saveSites or from the
 * edit screen, whose result deliverResult hands back. They end up under "DEVICELIST" in
 * GlobalSingleton, which the list shows as name, connection kind, and then an address with port or
 * a device number. Each save is checked field by field: a failure shows one toast and leaves the
 * screen open. The name is checked first, then the port or device number, then the password.
 */
package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SiteTest extends AppTestBase {

    /**
     * Sets the text of an EditText on the edit screen by id.
     */
    private static void type(ActivityDeviceAddEdit edit, int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    @Test
    public void mainScreenListsSavedSites() {
        // The second site is built from a device number, 1001, and is listed by that number
        // instead of an address.
        saveSites(site("Office", "admin"), new Device("Warehouse", 1, 1001, "admin", "admin", 4));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("[Office | Address: | 127.0.0.1:" + m_server.getPort() + ", Warehouse | Device No: | 1001]",
                rows((ListView) main.findViewById(R.id.list)).toString());
    }

    @Test
    public void addSiteByAddressIsSavedAndListed() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.addicon).performClick();
        ActivityDeviceAddEdit edit = next(main, ActivityDeviceAddEdit.class);
        ((Spinner) edit.findViewById(R.id.daddeditconnvalue)).setSelection(0);
        waitUntil(() -> edit.findViewById(R.id.daddeditfield1value).isShown());

        // Saving an empty form fails on the name first.
        edit.findViewById(R.id.savedaddedit).performClick();
        assertEquals("Enter the valid device name !", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.daddeditnamevalue, "Office");
        type(edit, R.id.daddeditfieldvalue, "127.0.0.1");
        // Port 0 is refused.
        type(edit, R.id.daddeditfield1value, "0");
        edit.findViewById(R.id.savedaddedit).performClick();
        assertEquals("Enter Valid Port number !", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.daddeditfield1value, "9001");
        type(edit, R.id.daddeditfield2value, "admin");
        // A user name with no password is refused.
        edit.findViewById(R.id.savedaddedit).performClick();
        assertEquals("Enter Valid Password !", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.daddeditfield3value, "secret");
        edit.findViewById(R.id.savedaddedit).performClick();

        // The edit screen finishes only once every check passes, and its result then refreshes the
        // main list.
        assertTrue(edit.isFinishing());
        deliverResult(main, edit);
        assertEquals("[Office | Address: | 127.0.0.1:9001]", rows((ListView) main.findViewById(R.id.list)).toString());
        // The password is stored on the Device kept under the site's name.
        Device saved = GlobalSingleton.getInstance(RuntimeEnvironment.getApplication()).getLinkedHashMap("DEVICELIST").get("Office");
        assertEquals("secret", saved.getPassword());
    }

    @Test
    public void portAndDeviceNumbersBeyondAnIntAreRefused() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.addicon).performClick();
        ActivityDeviceAddEdit edit = next(main, ActivityDeviceAddEdit.class);
        ((Spinner) edit.findViewById(R.id.daddeditconnvalue)).setSelection(0);
        waitUntil(() -> edit.findViewById(R.id.daddeditfield1value).isShown());
        type(edit, R.id.daddeditnamevalue, "Office");
        type(edit, R.id.daddeditfieldvalue, "127.0.0.1");
        // 99999999999 is beyond Integer.MAX_VALUE (2147483647), and it is refused as a port rather
        // than wrapping to some other number.
        type(edit, R.id.daddeditfield1value, "99999999999");
        edit.findViewById(R.id.savedaddedit).performClick();
        assertEquals("Enter Valid Port number !", ShadowToast.getTextOfLatestToast());

        ((Spinner) edit.findViewById(R.id.daddeditconnvalue)).setSelection(1);
        waitUntil(() -> !edit.findViewById(R.id.daddeditfield1value).isShown());
        // A trailing letter makes the device number invalid, and the screen stays open.
        type(edit, R.id.daddeditfieldvalue, "1001a");
        type(edit, R.id.daddeditfield2value, "admin");
        type(edit, R.id.daddeditfield3value, "admin");
        edit.findViewById(R.id.savedaddedit).performClick();
        assertEquals("Enter Valid Device ID !", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void editThenDeleteSites() {
        saveSites(site("Office", "admin"), site("Lab", "admin"), site("Shop", "admin"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);

        // Each row's button opens that site for editing.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        ActivityDeviceAddEdit edit = next(main, ActivityDeviceAddEdit.class);
        assertEquals("Office", ((EditText) edit.findViewById(R.id.daddeditnamevalue)).getText().toString());
        // Renaming to another saved site's name is refused, and the exact toast text, double space
        // included, is asserted.
        type(edit, R.id.daddeditnamevalue, "Lab");
        edit.findViewById(R.id.savedaddedit).performClick();
        assertEquals("Duplicate  device name !", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.daddeditnamevalue, "Office");
        type(edit, R.id.daddeditfield1value, "9100");
        edit.findViewById(R.id.savedaddedit).performClick();
        deliverResult(main, edit);
        // The edited site keeps its place at the top and shows the new port.
        assertEquals("Office | Address: | 127.0.0.1:9100", rows(list).get(0));

        // A long press on row 1 asks for confirmation, and yes() confirms it, so Lab is removed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        yes();
        assertEquals("[Office | Address: | 127.0.0.1:9100, Shop | Address: | 127.0.0.1:" + m_server.getPort() + "]", rows(list).toString());

        // Row 1 is now Shop, and deleting it from its edit screen also needs a confirmation before
        // the result is delivered.
        list.getAdapter().getView(1, null, list).findViewById(R.id.button).performClick();
        ActivityDeviceAddEdit delete = next(main, ActivityDeviceAddEdit.class);
        delete.findViewById(R.id.deldadd).performClick();
        yes();
        deliverResult(main, delete);
        assertEquals("[Office | Address: | 127.0.0.1:9100]", rows(list).toString());
        // The stored map shrinks too, not only the shown list.
        assertEquals(1, GlobalSingleton.getInstance(main).getLinkedHashMap("DEVICELIST").size());
    }

    @Test
    public void optionsShowValidateAndSaveTheCloudServer() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.optionicon).performClick();
        ActivityOption option = next(main, ActivityOption.class);
        EditText address = (EditText) option.findViewById(R.id.addressValue);
        EditText port = (EditText) option.findViewById(R.id.portValue);
        // Defaults shown before anything is saved.
        assertEquals("cloud.server.example", address.getText().toString());
        assertEquals("9500", port.getText().toString());

        // An address that is not a host name or IP is refused with its own toast.
        address.setText("not a server");
        option.findViewById(R.id.saveoption).performClick();
        assertEquals("Invalid URL Address", ShadowToast.getTextOfLatestToast());
        address.setText("127.0.0.1");
        // Port 0 is refused, and the screen stays open.
        port.setText("0");
        option.findViewById(R.id.saveoption).performClick();
        assertEquals("Invalid Port", ShadowToast.getTextOfLatestToast());
        assertFalse(option.isFinishing());

        port.setText("9600");
        option.findViewById(R.id.saveoption).performClick();
        assertTrue(option.isFinishing());
        GlobalSingleton settings = GlobalSingleton.getInstance(main);
        // Saved values go to GlobalSingleton, with the port stored as an int.
        assertEquals("127.0.0.1", settings.getString("OPTION_ADDRESS"));
        assertEquals(9600, settings.getInt("OPTION_PORT"));
    }
}
