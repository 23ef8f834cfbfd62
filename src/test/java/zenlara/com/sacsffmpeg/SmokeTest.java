package zenlara.com.sacsffmpeg;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNotNull(main.findViewById(R.id.list));
        assertEquals(0, ((ListView) main.findViewById(R.id.list)).getCount());
    }
}
