/*
 * Plain holder for an audio file name and its duration, both kept as unparsed strings and set
 * through setters.
 */
package com.welbelix.gaian.welbelix.model;

public class AudioLibrary {

    private String fileNmae;
    private String duration;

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
