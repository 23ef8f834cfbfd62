/*
 * Saves a bitmap as a PNG file on external storage, in a folder named by the date (yyyy-MM-dd)
 * with a file named by the time (HHmmss.png). The folder and the file name both come from a single
 * clock reading, so they always match. The method returns false only when an IOException occurs.
 */
package zenlara.com.sacsffmpeg;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;


public class CaptureMgr
{
    public static boolean Capture(Bitmap bBitmap)
    {
        boolean bResult = true;

        {
            String FolderPath   = "";
            String FileName     = "";

            // Reading the clock once keeps the date folder and the time name consistent, even for
            // a capture taken at midnight.
            long now    = System.currentTimeMillis();
            FolderPath  = Environment.getExternalStorageDirectory().toString() + "/data/SmartVision/" + createFolderName(now);
            FileName    = createFileName(now, "png");


            try
            {
                File dir = new File(FolderPath);

                if (dir.exists() == false)
                {
                    // If mkdirs fails, the FileOutputStream below throws FileNotFoundException,
                    // which is an IOException, so the method returns false.
                    dir.mkdirs();
                }

                FileOutputStream bitmapFile = new FileOutputStream(FolderPath + "/" + FileName);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bBitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapFile);
                bitmapFile.close();
            }
            catch (IOException e)
            {
                bResult = false;
            }
        }

        return bResult;
    }


    private static String createFolderName(long timeInMillis)
    {
        Date d = new Date(timeInMillis);

        // Uses the default locale and time zone of the device.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        return sdf.format(d);
    }

    private static String createFileName(long timeInMillis, String extend)
    {
        Date d = new Date(timeInMillis);

        // Example: 14:05:09 gives "140509.png". Two captures within the same second get the same
        // path, and the second one overwrites the first.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");

        return sdf.format(d) + "." + extend;
    }
}
