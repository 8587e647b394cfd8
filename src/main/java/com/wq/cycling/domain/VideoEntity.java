/*
 * Plain holder of a video's size, duration, title, path and ID.
 */
package com.wq.cycling.domain;

public class VideoEntity {
    public int size;
    public int duration;
    public String title;
    public String filePath;
    public int ID;
}
