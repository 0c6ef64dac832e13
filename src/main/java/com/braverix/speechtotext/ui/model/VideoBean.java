/*
 * Mutable holder for one video's media-store fields plus a thumbnail path. Unlike AudioBean, it is
 * neither Serializable nor mapped to a table, so it cannot go whole into a Bundle or be stored
 * through greenDAO.
 */
package com.braverix.speechtotext.ui.model;

/**
 * A video from the media store; duration in ms, size in bytes.
 */
public class VideoBean {
    /**
     * An int with no null state, so a fresh bean reads 0 until setId is called.
     */
    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    /**
     * Like AudioBean, duration and size default to 0 until set.
     */
    private long duration;
    private long size;
    /**
     * Stays null until setThumbPath is called; no code in this class fills it.
     */
    private String thumbPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
