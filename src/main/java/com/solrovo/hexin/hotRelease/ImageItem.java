/*
 * A serializable record for one image: its id, full and thumbnail paths, and a selected flag.
 */
package com.solrovo.hexin.hotRelease;

import java.io.Serializable;

/**
 * ImageItem
 * 相册
 */    
public class ImageItem implements Serializable{
    public boolean isSelected =false; //判断是否选中
    public String imageId;
    public String thumbnailPath;//缩略图    
    public String imagePath;    
}
