package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import stubs.AcsServer;

/**
 * The start command (see README): starts the stand-ins (the camera's on -Dcamera.port, default
 * 8554), saves one site that points at the access-control stand-in when none is saved, launches
 * the manifest's MAIN/LAUNCHER activity, prints the texts the screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AcsServer acs = new AcsServer(new File("stubs/acs-seed.txt")).start(Integer.getInteger("acs.port", 9001));
        int cameraPort = Integer.getInteger("camera.port", 8554);
        Process camera = new ProcessBuilder("/usr/bin/python3", "stubs/video/camera.py", String.valueOf(cameraPort))
                .redirectErrorStream(true).start();
        System.out.println("== camera stand-in on port " + cameraPort + ": "
                + new BufferedReader(new InputStreamReader(camera.getInputStream())).readLine());
        acs.setCameraUrl("rtsp://127.0.0.1:" + cameraPort);
        GlobalSingleton settings = GlobalSingleton.getInstance(RuntimeEnvironment.getApplication());
        if (settings.getLinkedHasMap("DEVICELIST") == null) {
            LinkedHashMap<String, Device> sites = new LinkedHashMap<String, Device>();
            sites.put("Stand-in site", new Device("Stand-in site", 0, "127.0.0.1", acs.getPort(), "admin", "admin"));
            settings.put("DEVICELIST", sites);
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " shows:\n" + AppTestBase.texts(screen).replace(" | ", "\n"));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
        acs.stop();
        camera.destroy();
    }
}
