/*
 * Reads a QR code from the live camera preview or from a gallery image and hands the outcome back
 * to its caller through setResult. ViewfinderView scans while the activity is resumed and reports
 * to ScanCompletionListener; a picked image is resolved to a file path and decoded by
 * QrImageDecoder into AlbumDecodeCallback. Results of other started activities are passed on:
 * RESULT_OK extras go back unchanged and result code 21 is forwarded.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.onf.R;
import com.tutk.utils.LogUtils;
import com.tutk.zxing.QrImageDecoder;
import com.tutk.zxing.ViewfinderView;

public class qr_codeActivity extends Activity
{

    private static final String TAG = "qr_codeActivity";

    private TextView albumText;

    private SurfaceView previewView;

    private ViewfinderView viewfinderView;

    // 相册选取

    final void openImagePicker()
    {
        // API levels below 19 use a GET_CONTENT picker for openable images; later ones pick from
        // external image media. Both use request code 10, which onActivityResult matches.
        if (Build.VERSION.SDK_INT < 19)
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 10);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 10);
        }
    }

    // 相册选取后解析二维码

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        if (requestCode == 10)
        {
            // Request 10 is handled whatever resultCode is; a result without data or a Uri is
            // ignored.
            if (data != null && data.getData() != null)
            {
                String picPath = getImagePath(data.getData());
                // Without a file path the decoder is never called; only the no-QR-code toast
                // appears.
                if (picPath != null)
                {
                    QrImageDecoder.decode(picPath, new AlbumDecodeCallback(this));
                }
                else
                {
                    Toast.makeText(this, getText(R.string.tips_no_qrcode).toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (resultCode != RESULT_OK)
        {
            // For other request codes a non-OK result matters only when it is 21, which is passed
            // to this screen's caller with an empty intent; any other failure leaves the screen
            // open.
            if (resultCode == 21)
            {
                setResult(21, new Intent());
                finish();
            }
        }
        else
        {
            // data must be non-null here, as its extras are read directly and returned with
            // RESULT_OK.
            bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme must supply an action bar, since getActionBar() is used without a null check.
        getActionBar().hide();
        initViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        viewfinderView.stopScanning();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        viewfinderView.startCamera(this, previewView);
    }

    private void initViews()
    {
        setContentView(R.layout.qr_code_activity);
        albumText = (TextView) findViewById(R.id.tv_album);
        albumText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        albumText.setOnClickListener(new AlbumClickListener(this));

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setOnCompletionScanListener(new ScanCompletionListener(this));
    }

    /**
     * Returns the file path for a media Uri, or null when the Uri gives no row or the DATA column
     * is missing.
     */
    private String getImagePath(Uri selectedImage)
    {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try
        {
            // managedQuery leaves the cursor to the activity's lifecycle, so it is not closed
            // here.
            cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
            if (cursor == null)
            {
                return null;
            }
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read, so a Uri matching several rows still gives one path.
            if (!cursor.moveToFirst())
            {
                return null;
            }
            return cursor.getString(columnIndex);
        }
        catch (IllegalArgumentException e)
        {
            LogUtils.E(TAG, "IllegalArgumentException");
            return null;
        }

    }
}
