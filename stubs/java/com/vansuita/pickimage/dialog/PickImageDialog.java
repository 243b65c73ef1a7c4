// Stand-in for com.github.jrvansuita:PickImage's PickImageDialog (library not served here): a headless
// fragment that shows a camera/gallery chooser, starts the camera (ACTION_IMAGE_CAPTURE) or the
// gallery (ACTION_GET_CONTENT, image/*), decodes the image returned and hands it to the IPickResult.
// getPath() is the JPEG written for a camera shot, or the content Uri's text for a gallery pick.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PickImageDialog extends Fragment {
    private static final int CAMERA = 1, GALLERY = 2;

    private PickSetup setup;
    private IPickResult listener;
    private AlertDialog chooser;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        dialog.setRetainInstance(true); // keeps setup and listener while the camera or gallery is open
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult listener) {
        this.listener = listener;
        return this;
    }

    public PickImageDialog show(FragmentManager manager) {
        manager.beginTransaction().add(this, "PickImageDialog").commit();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireContext();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(setup.getButtonOrientation());
        buttons.addView(button(context, setup.getCameraButtonText(), setup.getCameraIcon(),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA));
        buttons.addView(button(context, setup.getGalleryButtonText(), setup.getGalleryIcon(),
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY));
        chooser = new AlertDialog.Builder(context).setTitle(setup.getTitle()).setView(buttons)
                .setNegativeButton(setup.getCancelText(), (d, which) -> close())
                .setOnCancelListener(d -> close())
                .show();
    }

    private TextView button(Context context, String label, int icon, Intent intent, int requestCode) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(v -> {
            chooser.dismiss();
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                listener.onPickResult(new PickResult(null, null, null, e));
                close();
            }
        });
        return button;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onPickResult(decode(requestCode, data));
        }
        close();
    }

    private PickResult decode(int requestCode, Intent data) {
        try {
            if (requestCode == CAMERA) {
                // No EXTRA_OUTPUT is passed, so the camera returns only a small thumbnail under
                // "data", and the bitmap and the JPEG written from it are thumbnail-sized; the
                // library's dialog has the camera write the full photo to a file instead.
                Bitmap bitmap = data.getParcelableExtra("data");
                File file = new File(requireContext().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                return new PickResult(bitmap, Uri.fromFile(file), file.getPath(), null);
            }
            Uri uri = data.getData();
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("Not an image: " + uri);
                return new PickResult(bitmap, uri, uri.toString(), null);
            }
        } catch (Exception e) {
            return new PickResult(null, null, null, e);
        }
    }

    private void close() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
