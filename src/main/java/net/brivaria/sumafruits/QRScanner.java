/*
 * Runs a capture, decode and navigate cycle. takePicture asks for the camera permission if needed
 * and launches the camera app. onActivityResult takes the returned thumbnail and decode reads a QR
 * code from its pixels. A trailing run of digits in the text becomes the product id passed to
 * ProductDetails. The scan-again button restarts the cycle, and tv_message reports whether a code
 * was found.
 */
package net.brivaria.sumafruits;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes a picture with the camera app and reads the QR code in it. The code's text is a product id
 * or a product link ending in the id; that id opens ProductDetails with context "QRScanner".
 */
public class QRScanner extends Fragment {
    /**
     * These codes tell the camera result and the permission result apart in their callbacks.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1, REQUEST_CAMERA_PERMISSION = 2;
    Context ctx;
    View v;
    TextView tv_message;

    @Override
    public void onResume() {
        super.onResume();
        // Swaps the drawer button for the back button in the activity's toolbar each time this
        // screen comes to the front.
        getActivity().findViewById(R.id.fl_drawer).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.qr_scanner_screen, container, false);
        ctx = getActivity();
        tv_message = v.findViewById(R.id.tv_message);
        v.findViewById(R.id.btn_scan_again).setOnClickListener(view -> takePicture());

        TextView toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.qr_title));

        // Opens the camera only on first creation; a recreated fragment, for example after
        // rotation, waits for the button instead.
        if (savedInstanceState == null) {
            takePicture();
        }
        return v;
    }

    /** The app declares the CAMERA permission, so the capture intent needs it granted first. */
    private void takePicture() {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result array from an interrupted request, does nothing and leaves
        // the current message.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        // A cancelled capture or a missing bitmap leaves text null, which is matched as "" and
        // shows qr_no_code.
        String text = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the "data"
            // extra, so decoding works on that image.
            text = decode((Bitmap) data.getExtras().get("data"));
        }
        // Takes the digits at the very end and allows one trailing slash: "product/245/" and "245"
        // both give "245", while "245a" finds nothing.
        Matcher m = Pattern.compile("(\\d+)/?$").matcher(text == null ? "" : text.trim());
        if (m.find()) {
            tv_message.setText(ctx.getString(R.string.qr_point_camera));
            Bundle b = new Bundle();
            b.putString("context", "QRScanner");
            b.putString("id", m.group(1));
            AppHelper.openScreen(ctx, new ProductDetails(), b);
        } else {
            tv_message.setText(ctx.getString(R.string.qr_no_code));
        }
    }

    /** The text of the QR code in the picture, or null when none is found. */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        // TRY_HARDER makes the reader search more thoroughly at the cost of speed.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
