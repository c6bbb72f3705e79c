package com.tutk.kalay;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

/**
 * Lists the UIDs of the cameras found by a LAN search. A chosen UID goes to AddDeviceActivity,
 * whose add-device result is passed back to the caller (request 0 of NewMultiViewActivity).
 */
public class LanSerchActivity extends ListActivity {

    private ArrayList<String> uids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null result leaves the list empty.
        st_LanSearchInfo[] results = Camera.SearchLAN();
        if (results != null) {
            for (st_LanSearchInfo info : results) {
                // trim drops leading and trailing characters up to space, NUL padding included, so
                // one camera's UID always reads the same.
                String uid = new String(info.UID).trim();
                // A camera that answers more than once is listed once.
                if (!uids.contains(uid)) {
                    uids.add(uid);
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, uids));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("uid", uids.get(position));
        // Passed through unchanged; 0 when the caller gave none.
        intent.putExtra("dev_tmptype", getIntent().getIntExtra("dev_tmptype", 0));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK carries the new camera on; 21 (already in the list) just closes.
        if (resultCode == RESULT_OK) {
            // The add-device extras become this activity's result, so the caller gets them
            // directly.
            setResult(RESULT_OK, new Intent().putExtras(data.getExtras()));
            finish();
        } else if (resultCode == 21) {
            finish();
        }
    }
}
