/*
 * Holds one download's details as a serializable bean: media identifiers and names, URLs,
 * progress, size and flags, all kept in private fields behind getters and setters.
 */
package com.obrilor.video.download;

import java.io.Serializable;

public class DownloadEntity implements Serializable
{
/**
 * Fixed so that serialized entities stay readable after compatible changes to the fields.
 */
private static final long serialVersionUID = 1L;
private String mid;
private String medianame;
/**
 * Row key for the download table; the DAO appends "" to it, so a null hashid is stored and matched
 * as the string "null".
 */
private String hashid;
private String taskname;
private String purl;
/**
 * Written to the table's downloaded column by add unless fromStart is true; the DAO's setStatus
 * writes other integers to that same column.
 */
private int downloaded;
/**
 * Kept as a long, like the stored length findFileLength reads.
 */
private long fileSize;
private String downloadUrl;
private String mediatype;
private String displayName;
private boolean userPauseWhen3G = false;
private String picture;
/**
 * When true, add leaves downloaded out of its own values, so an update keeps the stored value.
 */
private boolean fromStart;
/**
 * Starts at 1; the DAO's setStatus changes the table column, not this field.
 */
private int status = 1;

public String getDisplayName()
{
    return displayName;
}
public String getDownloadUrl()
{
    return downloadUrl;
}
public int getDownloaded()
{
    return downloaded;
}
public long getFileSize()
{
    return fileSize;
}
public String getHashid()
{
    return hashid;
}
public String getMedianame()
{
    return medianame;
}
public String getMediatype()
{
    return mediatype;
}
public String getMid()
{
    return mid;
}
public String getPicture()
{
    return picture;
}
public String getPurl()
{
    return purl;
}
public int getStatus()
{
    return status;
}
public String getTaskname()
{
    return taskname;
}
public boolean isFromStart()
{
    return fromStart;
}
public boolean isUserPauseWhen3G()
{
    return userPauseWhen3G;
}
public void setDisplayName( String displayName )
{
    this.displayName = displayName;
}
public void setDownloadUrl( String downloadUrl )
{
    this.downloadUrl = downloadUrl;
}
public void setDownloaded( int downloaded )
{
    this.downloaded = downloaded;
}
public void setFileSize( long fileSize )
{
    this.fileSize = fileSize;
}
public void setFromStart( boolean fromStart )
{
    this.fromStart = fromStart;
}
public void setHashid( String hashid )
{
    this.hashid = hashid;
}
public void setMedianame( String medianame )
{
    this.medianame = medianame;
}
public void setMediatype( String mediatype )
{
    this.mediatype = mediatype;
}
public void setMid( String mid )
{
    this.mid = mid;
}
public void setPicture( String picture )
{
    this.picture = picture;
}
public void setPurl( String purl )
{
    this.purl = purl;
}
public void setStatus( int status )
{
    this.status = status;
}
public void setTaskname( String taskname )
{
    this.taskname = taskname;
}
public void setUserPauseWhen3G( boolean userPauseWhen3G )
{
    this.userPauseWhen3G = userPauseWhen3G;
}
@Override
public String toString()
{
    // Lists every instance field, so a new field must be added here to appear in the string.
    return "DownloadEntity [mid=" + mid + ", medianame=" + medianame
            + ", hashid=" + hashid + ", taskname=" + taskname + ", purl="
            + purl + ", downloaded=" + downloaded + ", fileSize=" + fileSize
            + ", downloadUrl=" + downloadUrl + ", mediatype=" + mediatype
            + ", displayName=" + displayName + ", userPauseWhen3G="
            + userPauseWhen3G + ", picture=" + picture + ", status=" + status
            + ", fromStart=" + fromStart + "]";
}

}
