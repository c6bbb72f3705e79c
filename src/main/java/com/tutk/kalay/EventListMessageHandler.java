/*
 * Runs on the event list activity's handler and turns its messages into list and tab updates. Each
 * search reply is parsed record by record into event items inserted at the front of the list,
 * updating the full-time and motion counters and the count labels. Each reply also re-arms a
 * 20-second timeout. When a reply marks the end of a search, the pending search count drops; at
 * zero, searching stops and the counters reset. The list is then sorted and filtered, or shows the
 * no-result footer if it is empty. The other message codes swap the no-result and offline footers
 * and enable or disable the search and tab buttons.
 */
package com.tutk.kalay;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;
import java.util.Collections;

class EventListMessageHandler implements MessageHandler.HandlerCallback {

    final EventListActivity activity;

    EventListMessageHandler(EventListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        byte[] data = bundle.getByteArray("data");
        int sessionChannel = bundle.getInt("sessionChannel");

        switch (msg.what) {
            case 793: {
                activity.searchButton.setEnabled(true);
                // The search button is re-enabled even for replies that arrive late, but nothing
                // else changes once searching has been turned off.
                if (activity.isSearching == false) return;
                activity.allTabButton.setEnabled(true);
                activity.fullTimeTabButton.setEnabled(true);
                activity.motionTabButton.setEnabled(true);
                // The 12-byte minimum covers the header fields read below: channel at index 0, end
                // flag at 9 and record count at 10. Records start at offset 12.
                if (data != null && data.length >= 12) {
                    int size = data.length;
                    byte channel = data[0];
                    byte endflag = data[9];
                    byte cnt = data[10];
                    activity.cancelTimeout();
                    // Each accepted reply restarts the 20000 ms timeout, so the timeout fires only
                    // when replies stop arriving.
                    activity.handler.postDelayed(activity.timeoutRunnable, 20000);

                    Log.i("EventListActivity", "cnt = " + cnt + ", end = " + endflag + ", channel = " + channel);
                    if (cnt > 0) {

                        int item_size = AVIOCTRLDEFs.SAvEvent.getTotalSize();

                        for (int i = 0; i < cnt; i++) {

                            if ((i + 2) * item_size > size)
                                break;
                            byte[] time = new byte[8];
                            // Record i starts at 12 + i * item_size and holds 8 time bytes, then
                            // an event-type byte and a completion byte.
                            System.arraycopy(data, 12 + i * item_size, time, 0, 8);
                            AVIOCTRLDEFs.STimeDay timeDay = new AVIOCTRLDEFs.STimeDay(time);
                            byte event_type = data[12 + i * item_size + 8];
                            byte isCompleted = data[12 + i * item_size + 9];

                            // Only types 0 and 1 are counted, but records of every type are still
                            // added to the list.
                            if (event_type == 0)
                                activity.fullTimeCount++;
                            else if (event_type == 1)
                                activity.motionCount++;

                            String lastTime = timeDay.getLocalTime2();

                            // The cached snapshot is looked up by uid, the record's channel and
                            // local time, so it is found only if saved under the same name.
                            String snapshotFileName = activity.devUid + "_"
                                    + channel + "_" + lastTime + ".png";

                            // The file sits in the app folder under external storage. If it is
                            // missing or cannot be decoded, the item is created without an image.
                            String localPath = Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppFolderName(activity) + "/" + snapshotFileName;

                            File imgFile = new File(localPath);

                            Drawable image = null;

                            if (imgFile.exists()) {
                                image = BitmapDrawable.createFromPath(localPath);
                            }

                            if (image != null) {
                                // Inserting at index 0 reverses the arrival order; the sort after
                                // the end flag sets the final displayed order.
                                activity.allEvents.add(0, activity.new EventItem(channel, event_type, timeDay, isCompleted, image));
                            } else {

                                activity.allEvents.add(0, activity.new EventItem(channel, event_type, timeDay, isCompleted));

                            }
                        }
                        // The displayed list becomes the same list object as all events, not a
                        // copy.
                        activity.displayedEvents = activity.allEvents;
                        Integer.parseInt(activity.allCountText.getText().toString());
                        // The all-count label is the sum of the two counters, so events of other
                        // types are not counted in it.
                        activity.allCountText.setText(Integer.toString(activity.fullTimeCount + activity.motionCount));
                        activity.fullTimeCountText.setText(Integer.toString(activity.fullTimeCount));
                        activity.motionCountText.setText(Integer.toString(activity.motionCount));


                        Log.i("EventListActivity", "全部=" + Integer.toString(cnt) + "移动侦测=" + Integer.toString(activity.motionCount) + "全时录像=" + Integer.toString(activity.fullTimeCount));
                    }

                    if (endflag == 1) {
                        --activity.pendingSearchCount;
                        // Searching stops and the counters clear only after every pending search
                        // has ended. Until then the totals keep growing across replies.
                        if (activity.pendingSearchCount == 0) {
                            activity.isSearching = false;
                            activity.loadingLayout.setVisibility(View.GONE);
                            activity.fullTimeCount = 0;
                            activity.motionCount = 0;
                        }
                        activity.listView.removeFooterView(activity.offlineView);
                        activity.cancelTimeout();
                        Log.i("EventListActivity", "notifyDataSetChanged list.size = " + activity.allEvents.size());
                        // An empty result clears the displayed list, shows the no-result footer
                        // and sets all three count labels to 0.
                        if (activity.allEvents.size() == 0) {
                            activity.displayedEvents.clear();
                            activity.eventAdapter.notifyDataSetChanged();
                            activity.listView.addFooterView(activity.noResultView);
                            Log.i("EventListActivity", "没找到记录");
                            activity.allCountText.setText("0");
                            activity.fullTimeCountText.setText("0");
                            activity.motionCountText.setText("0");
                        } else {
                            activity.listView.removeFooterView(activity.noResultView);
                            // Sorted before the filter, which copies the list for a type tab.
                            Collections.sort(activity.allEvents, new EventTimeComparator(this));
                            activity.applyEventFilter(activity.defaultFilterType);
                            Log.i("EventListActivity", "notifyDataSetChanged");
                            activity.eventAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;
            // Code 11 removes the no-result footer. Code 12 adds it only when no search is
            // running.
            case 11: {
                activity.listView.removeFooterView(activity.noResultView);
            }
            break;
            case 12: {
                if (!activity.isSearching) {
                    activity.listView.addFooterView(activity.noResultView);
                    Log.i("EventListActivity", "添加无记录提示");
                }
            }
            break;
            case 2:
                // Only session channel 0 removes the offline footer and re-enables the search and
                // tab buttons.
                if (sessionChannel == 0) {
                    activity.listView.removeFooterView(activity.offlineView);
                    activity.eventAdapter.notifyDataSetChanged();

                    activity.searchButton.setEnabled(true);
                    activity.allTabButton.setEnabled(true);
                    activity.fullTimeTabButton.setEnabled(true);
                    activity.motionTabButton.setEnabled(true);

                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            // These states show the offline view in place of the no-result view. The footer-count
            // check stops the footer being added twice.
            case 8: {
                activity.listView.removeFooterView(activity.noResultView);
                if (activity.listView.getFooterViewsCount() == 0) {
                    activity.allEvents.clear();
                    activity.displayedEvents.clear();
                    activity.cancelTimeout();
                    activity.loadingLayout.setVisibility(View.GONE);
                    activity.listView.addFooterView(activity.offlineView);
                    activity.listView.setAdapter(activity.eventAdapter);
                    // The buttons stay disabled until a code 2 message on channel 0, or a search
                    // reply while searching, enables them again.
                    activity.searchButton.setEnabled(false);
                    activity.allTabButton.setEnabled(false);
                    activity.fullTimeTabButton.setEnabled(false);
                    activity.motionTabButton.setEnabled(false);

                }
            }
            break;
        }
    }
}
