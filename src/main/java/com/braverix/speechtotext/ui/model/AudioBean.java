/*
 * Holds one audio file's media-store fields plus its transcription state. The list screen fills it
 * through the no-arg constructor and setters. AudioBeanDao writes it through the getters and
 * rebuilds it through the full constructor or the setters. Because it is Serializable, screens
 * pass it whole in Bundles.
 */
package com.braverix.speechtotext.ui.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * An audio file the app lists, stored by greenDAO in table AUDIO_BEAN (see AudioBeanDao). id is
 * the media store's _ID; duration in ms, size in bytes, date in ms; status 1 while playing;
 * isToTxt and contentTxt hold the transcription.
 */
@Entity
public class AudioBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized beans readable after compatible field changes.
     * Changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A null id means the bean has no key yet. On insert, the DAO writes the row id back. A
     * media-store _ID set here becomes the table's _id, because a bound key is stored as given.
     */
    @Id
    private Long id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    /**
     * The primitive fields cannot be null, so they map to NOT NULL columns and default to 0 (or
     * false) in a fresh bean.
     */
    private long duration;
    private long size;
    private long date;
    private int status;
    /**
     * Stored in IS_TO_TXT as 1 or 0.
     */
    private boolean isToTxt;
    private String contentTxt;

    /**
     * The parameter order must match the column order read by AudioBeanDao.readEntity. Swapping
     * two String parameters would silently put values into the wrong fields.
     */
    public AudioBean(Long id, String title, String album, String artist, String displayName, String mimeType, String path, long duration, long size, long date, int status, boolean isToTxt, String contentTxt) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.date = date;
        this.status = status;
        this.isToTxt = isToTxt;
        this.contentTxt = contentTxt;
    }

    /**
     * Leaves every field at its default, including a null id.
     */
    public AudioBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The DAO calls getIsToTxt and setIsToTxt by these exact names, so a rename must be made there
     * too.
     */
    public boolean getIsToTxt() {
        return this.isToTxt;
    }

    public void setIsToTxt(boolean isToTxt) {
        this.isToTxt = isToTxt;
    }

    public String getContentTxt() {
        return this.contentTxt;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }
}
