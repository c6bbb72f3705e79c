package com.tutk.IOTC;

/**
 * A view that can save what it shows: the image is scaled to newWidth x newHeight and written as
 * a JPEG of at most limitBytes.
 */
public interface IHardSnapshot {
    /**
     * path is the file the JPEG is written to.
     */
    boolean hardSnapshot(String path, long limitBytes, int newWidth, int newHeight);
}
