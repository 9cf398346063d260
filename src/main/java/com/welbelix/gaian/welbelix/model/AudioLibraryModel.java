/*
 * Holds an audio file name and its duration as strings, like AudioLibrary, but is filled through
 * its constructor.
 */
package com.welbelix.gaian.welbelix.model;

public class AudioLibraryModel {
    private String fileNmae;
    private String duration;

    /**
     * The file argument is stored in fileNmae; no value is checked, so nulls pass straight
     * through.
     */
    public AudioLibraryModel(String file, String duration) {
        this.fileNmae=file;
        this.duration=duration;

    }

    public String getFileNmae() {
        return fileNmae;
    }

    public void setFileNmae(String fileNmae) {
        this.fileNmae = fileNmae;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
