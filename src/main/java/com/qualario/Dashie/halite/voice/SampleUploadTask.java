/*
 * Runnable that passes the stored sample id and the captured SampleUploader to one of two static
 * SampleUploader helpers. Selector 0 uses uploadWhenAllowed.
 */
package com.qualario.Dashie.halite.voice;

public final class SampleUploadTask implements Runnable {
    // Chooses which SampleUploader action run() performs.
    public final int selector;
    public final SampleUploader uploader;
    /**
     * Identifies the sample to act on. The task holds only this id, not the sample data.
     */
    public final String sampleId;

    public SampleUploadTask(SampleUploader sampleUploader, String str, int i) {
        this.selector = i;
        this.uploader = sampleUploader;
        this.sampleId = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                SampleUploader.uploadWhenAllowed(this.uploader, this.sampleId);
                return;
            // Every selector other than 0 runs requeueUpload.
            default:
                SampleUploader.requeueUpload(this.uploader, this.sampleId);
                return;
        }
    }
}
