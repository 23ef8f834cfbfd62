/*
 * Runs the app once against locally started servers, prints what the first screen shows and saves
 * a screenshot. The access-control server, a camera process, the cloud server and a LanDevice
 * start first. The settings are pointed at them before the launcher activity is built. Everything
 * started is stopped at the end.
 */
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
import stubs.CloudServer;
import stubs.LanDevice;

/**
 * The start command (see README): starts the stand-ins (the camera's on -Dcamera.port, default
 * 8554), points the cloud server and LAN scan settings at them, saves one site that points at the
 * access-control stand-in when none is saved, launches
 * the manifest's MAIN/LAUNCHER activity, prints the texts the screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Ports come from system properties when they are set, with 9001 as the default here and
        // 9500 for the cloud server.
        AcsServer acs = new AcsServer(new File("stubs/acs-seed.txt")).start(Integer.getInteger("acs.port", 9001));
        int cameraPort = Integer.getInteger("camera.port", 8554);
        // Standard error is merged into standard output, so the line read below is the script's
        // first message whichever stream it used; readLine blocks until that line arrives.
        Process camera = new ProcessBuilder("/usr/bin/python3", "stubs/video/camera.py", String.valueOf(cameraPort))
                .redirectErrorStream(true).start();
        System.out.println("== camera stand-in on port " + cameraPort + ": "
                + new BufferedReader(new InputStreamReader(camera.getInputStream())).readLine());
        // The access-control server hands this RTSP address out as the camera's.
        acs.setCameraUrl("rtsp://127.0.0.1:" + cameraPort);
        // The cloud server is given the access-control server's port among its settings.
        CloudServer cloud = new CloudServer(acs.getPort(), 1001, "00112233-44556677-8899AABB-CCDDEEFF", "00:1A:2B:3C:4D:5E", "ACS-1000")
                .start(Integer.getInteger("cloud.port", 9500));
        LanDevice lan = new LanDevice("1134567877", "ACS-1000", "00:1A:2B:3C:4D:5E", acs.getPort()).start();
        GlobalSingleton settings = GlobalSingleton.getInstance(RuntimeEnvironment.getApplication());
        settings.put("OPTION_ADDRESS", "127.0.0.1");
        settings.put("OPTION_PORT", cloud.getPort());
        settings.put("SCAN_ADDRESS", "127.0.0.1");
        // A site is added only when no list is saved, so sites saved earlier are kept.
        if (settings.getLinkedHashMap("DEVICELIST") == null) {
            LinkedHashMap<String, Device> sites = new LinkedHashMap<String, Device>();
            // The site points at the access-control server with user and password admin.
            sites.put("Stand-in site", new Device("Stand-in site", 0, "127.0.0.1", acs.getPort(), "admin", "admin"));
            settings.put("DEVICELIST", sites);
        }

        // The launcher activity is resolved from the manifest through the package manager instead
        // of being named, so the command follows whichever activity the manifest marks.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view has a size to draw the screenshot from.
        Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        // Each " | " separator becomes a line break in the printout.
        System.out.println("== " + type.getSimpleName() + " shows:\n" + AppTestBase.texts(screen).replace(" | ", "\n"));
        // The NATIVE graphics mode makes drawing into this bitmap produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
        lan.stop();
        cloud.stop();
        acs.stop();
        camera.destroy();
    }
}
