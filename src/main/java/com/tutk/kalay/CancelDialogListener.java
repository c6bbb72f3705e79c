/*
 * Answers the two buttons of a warning dialog about the device named by the owner's pendingUuid
 * and pendingUid. Cancel just clears that pair and closes the dialog. Confirm closes it, looks up
 * the matching entry in both shared InitCamActivity lists, and calls
 * NewMultiViewActivity.openDevice only when both lookups succeed. Both paths leave the pending
 * pair as empty strings, so the owner has to set it again before this listener is next useful.
 */
package com.tutk.kalay;


import java.util.Iterator;

class CancelDialogListener implements OkCancelWarningDialog.WarningListener {
    final NewMultiViewActivity owner;
    final OkCancelWarningDialog dialog;

    CancelDialogListener(NewMultiViewActivity owner, OkCancelWarningDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        this.owner.pendingUid = "";
        this.owner.pendingUuid = "";
        this.dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        this.dialog.dismiss();
        CameraInfo cameraInfo = null;
        Iterator<CameraInfo> infoIterator = InitCamActivity.cameraList.iterator();
        while (true) {
            if (!infoIterator.hasNext()) {
                break;
            }
            CameraInfo device = infoIterator.next();
            // Both ids must match, case-insensitively, and the first match wins; pendingUuid and
            // pendingUid must be non-null here, since equalsIgnoreCase is called on them.
            if (this.owner.pendingUuid.equalsIgnoreCase(device.uuid) && this.owner.pendingUid.equalsIgnoreCase(device.uid)) {
                cameraInfo = device;
                break;
            }
        }
        CameraDevice cam = null;
        Iterator<CameraDevice> deviceIterator = InitCamActivity.devices.iterator();
        while (true) {
            if (!deviceIterator.hasNext()) {
                break;
            }
            CameraDevice cameraDevice = deviceIterator.next();
            if (this.owner.pendingUuid.equalsIgnoreCase(cameraDevice.getUUID()) && this.owner.pendingUid.equalsIgnoreCase(cameraDevice.getUID())) {
                cam = cameraDevice;
                break;
            }
        }
        if (cam != null && cameraInfo != null) {
            NewMultiViewActivity.openDevice(this.owner, cam, cameraInfo);
        }
        // The pair is cleared even when no device matched, so a failed lookup leaves no stale
        // request behind.
        this.owner.pendingUid = "";
        this.owner.pendingUuid = "";
    }
}
