/*
 * Holds the links and file details for fetching or playing a recording: download, streaming and
 * HTML player URLs, a file name, an estimated size and a resume position.
 */
package com.prinorel.model.api;

public class RecordDownload {

    private String downloadUrl;
    private String streamingUrl;
    private String htmlVideoPlayerUrl;
    private String fileName;
    /**
     * A long rather than an int, so values above Integer.MAX_VALUE (2147483647) fit, unlike the
     * int sizes in RecordRequestedFormat.
     */
    private long estimatedFileSize;
    private long resumePosition;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getEstimatedFileSize() {
        return estimatedFileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHtmlVideoPlayerUrl() {
        return htmlVideoPlayerUrl;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    /**
     * The only setter, so streamingUrl is the one field a caller can replace after the object is
     * built.
     */
    public void setStreamingUrl(String streamingUrl) {
        this.streamingUrl = streamingUrl;
    }

    @Override
    public String toString() {
        return "RecordDownload{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", streamingUrl='" + streamingUrl + '\'' +
                ", htmlVideoPlayerUrl='" + htmlVideoPlayerUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", estimatedFileSize=" + estimatedFileSize +
                ", resumePosition=" + resumePosition +
                '}';
    }
}
