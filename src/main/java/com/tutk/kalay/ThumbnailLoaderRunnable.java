/*
 * Fills a multi-view cell with the camera's nickname and the snapshot saved for it on external
 * storage. It also records on the camera info whether a snapshot was found.
 */
package com.tutk.kalay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tutk.onf.R;

class ThumbnailLoaderRunnable implements Runnable {

    final NewMultiViewActivity.CameraStreamCallback holder;

    ThumbnailLoaderRunnable(NewMultiViewActivity.CameraStreamCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Without a bound view nothing is done, and the snapshot flag is left untouched.
        if (holder.view != null) {
            ImageView imgSnapShot = (ImageView) holder.view.findViewById(R.id.item_image);
            Button btnIdName = (Button) holder.view.findViewById(R.id.btn_left);
            btnIdName.setText(holder.info.nickName);
            ImageView bg = (ImageView) holder.view.findViewById(R.id.bg_image);

            // The path is external storage + /Thumbnail/<uid>/Snapshot/Snapshot.png. decodeFile
            // gives null when the file is missing or cannot be decoded.
            String szThumbnailPath = Environment
                    .getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Thumbnail/"
                    + holder.info.uid + "/Snapshot/Snapshot.png";
            Bitmap bmp = BitmapFactory.decodeFile(szThumbnailPath);

            if (bmp != null) {
                holder.info.hasSnapshot = true;
                bg.setVisibility(View.GONE);
                imgSnapShot
                        .setImageBitmap(bmp);
            } else {

                // If the background is already hidden, the flag and views are left as they are, so
                // a cell that once showed a snapshot stays flagged true.
                if (bg.getVisibility() != View.GONE) {
                    holder.info.hasSnapshot = false;

                    bg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
