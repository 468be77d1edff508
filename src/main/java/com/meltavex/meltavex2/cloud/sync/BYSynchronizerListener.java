package com.meltavex.meltavex2.cloud.sync;

/**
 * Follows the progress of one download.
 */
public interface BYSynchronizerListener {

    void didProcessEntity(int processed, int total);

    void didReceiveBytes(int receivedBytes, int totalBytes);
}
