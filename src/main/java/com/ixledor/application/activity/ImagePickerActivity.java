package com.ixledor.application.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or choose an image, and hands back the picture as a file in the
 * cache directory: RESULT_OK with its path in the "image_path" extra, or RESULT_CANCELED. The
 * camera writes straight to that file through GenericFileProvider; a chosen image is copied
 * there.
 */
public class ImagePickerActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = getSharedPreferences(Constants.CREDENTIALSPREFERENCES, MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_image_picker);
        // One fixed name, so each pick replaces the last one.
        imageFile = new File(getCacheDir(), "picked_image.jpg");

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.camera)).setOnClickListener(v -> {
            Uri uri = FileProvider.getUriForFile(this, "com.ixledor.application.provider", imageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.gallery)).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.cancel)).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean picked = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                picked = true;
            } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                picked = copy(data.getData());
            }
        }
        if (picked) {
            setResult(RESULT_OK, new Intent().putExtra("image_path", imageFile.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Copies the chosen content into imageFile; false when it cannot be read or written.
     */
    private boolean copy(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(imageFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
