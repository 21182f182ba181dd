/*
 * One album folder: its name, an image count and its images.
 */
package com.solrovo.hexin.hotRelease;

import java.util.List;

/**
 *相册
 例如sd卡中的相册是不同的文件夹，这个是根据文件夹分出的对象 
 * ImageBucket
 */    
public class ImageBucket {    
      public int count = 0;    
      public String bucketName;    
      public List<ImageItem> imageList;    
}
