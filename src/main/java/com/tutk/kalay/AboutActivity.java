/*
 * Shows the app's version name together with the IOTC and AV library versions, each read as one
 * packed 32-bit integer and printed as four dotted bytes from most to least significant.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.onf.R;

public class AboutActivity extends Activity {
    private String getAvVersion() {
        StringBuffer buffer = new StringBuffer();
        int version = AVAPIs.avGetAVApiVer();
        byte[] parts = new byte[4];
        parts[3] = (byte) version;
        parts[2] = (byte) (version >>> 8);
        parts[1] = (byte) (version >>> 16);
        parts[0] = (byte) (version >>> 24);
        // version is reused for the top byte; masking with 255 below turns a negative byte such as
        // -1 back into 255.
        version = parts[0];
        buffer.append(version & 255).append('.').append(parts[1] & 255).append('.').append(parts[2] & 255).append('.').append(parts[3] & 255);
        return buffer.toString();
    }

    private String getIotcVersion() {
        StringBuffer buffer = new StringBuffer();
        int[] version = new int[1];
        // The version comes back through the one-element array rather than as a return value.
        IOTCAPIs.IOTC_Get_Version(version);
        byte[] parts = new byte[4];
        parts[3] = (byte) version[0];
        parts[2] = (byte) (version[0] >>> 8);
        parts[1] = (byte) (version[0] >>> 16);
        parts[0] = (byte) (version[0] >>> 24);
        version[0] = parts[0];
        buffer.append(version[0] & 255).append('.').append(parts[1] & 255).append('.').append(parts[2] & 255).append('.').append(parts[3] & 255);
        return buffer.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActionBar().hide();
        this.setContentView(R.layout.about_activity);
        TextView versionView = (TextView) this.findViewById(R.id.tvVersion);
        TextView iotcView = (TextView) this.findViewById(R.id.tvIOTC);
        TextView avView = (TextView) this.findViewById(R.id.tvAV);
        String versionName;
        try {
            // If the package lookup fails, an empty string is shown instead of a version.
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        versionView.setText(versionName);
        iotcView.setText(this.getIotcVersion());
        avView.setText(this.getAvVersion());
    }
}
