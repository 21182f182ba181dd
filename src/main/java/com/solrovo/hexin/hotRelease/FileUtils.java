package com.solrovo.hexin.hotRelease;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Keeps a JPEG copy of a picked picture as Hexin/formats/&lt;picName&gt;.JPEG on external storage.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        if (bm == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Hexin/formats");
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
