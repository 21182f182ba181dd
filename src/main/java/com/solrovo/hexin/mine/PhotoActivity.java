/*
 * A subclass calls takePhoto or fromAlbum, and each starts an activity for a result.
 * onActivityResult then makes sure the image sits at one fixed path, photo.jpg under
 * AppUtil.getStorageCapture(), sets imageFile and calls onPhotoFinish. The subclass then reads the
 * file through getImageFile. The camera app writes its picture straight to that path, while an
 * album pick is copied there through the content resolver. Each new photo overwrites the same
 * file.
 */
package com.solrovo.hexin.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.HUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that take a photo with the camera or pick one from the album. The picked
 * image is kept in one file, and onPhotoFinish() is called once it is there (or null on failure).
 */
public abstract class PhotoActivity extends TitleBarActivity {
    /**
     * These request codes tell the two sources apart when onActivityResult runs.
     */
    private static final int ALBUM = 1;
    private static final int CAMERA = 2;
    protected HUD hud;
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hud = new HUD(this);
    }

    public File getImageFile() {
        return imageFile;
    }

    private File photoFile() {
        // The directory string is joined directly to the file name, so it must already end with a
        // separator.
        return new File(AppUtil.getStorageCapture() + "photo.jpg");
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile()));
        startActivityForResult(intent, CAMERA);
    }

    public void fromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ALBUM);
    }

    public abstract void onPhotoFinish();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an unrelated request returns here without calling onPhotoFinish, and
        // imageFile keeps its previous value.
        if (resultCode != RESULT_OK || (requestCode != ALBUM && requestCode != CAMERA)) return;
        File file = photoFile();
        if (requestCode == ALBUM) {
            // Missing result data, a missing Uri or a failed copy all leave imageFile null.
            imageFile = data != null && data.getData() != null && copy(data.getData(), file) ? file : null;
        } else {
            // The camera was told to write to photoFile(), so the only check made is whether that
            // file exists.
            imageFile = file.exists() ? file : null;
        }
        onPhotoFinish();
    }

    private boolean copy(Uri uri, File file) {
        // try-with-resources closes both streams, even when the copy throws.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy returns false, so onActivityResult sets imageFile to null.
            return false;
        }
    }
}
