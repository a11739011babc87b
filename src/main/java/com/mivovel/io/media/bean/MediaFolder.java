/*
 * Describes one media folder: its path, the top-level path whose modification time serves as its
 * date, flags for compression, custom and original-image mode, and the list of media files it
 * holds. The file count and emptiness are read straight from that list. clearData resets only the
 * contents, size and original-image flag, and clearAll also drops the media type. copy and set
 * duplicate every field and copy each held file through its own copy method. Two folders are equal
 * when their folder paths match.
 */
package com.mivovel.io.media.bean;

import com.mivovel.common.enums.MediaType;
import com.mivovel.entity.Bean;

import java.io.File;
import java.util.ArrayList;

public class MediaFolder extends Bean {

    /**文件夹下的所有文件*/
    private ArrayList<MediaFile> datas = new ArrayList<>();
    /**多媒体类型*/
    private MediaType mediaType = MediaType.IMAGE;
    /**顶层目录*/
    private String topPath;
    /**文件夹*/
    private String folder;
    /**文件大小*/
    private long size;
    /**是否进行了压缩*/
    boolean isCompress;
    /**是否是自定义*/
    boolean isCustom;
    /**是否是原图*/
    private boolean isOriginalImage;
    /**标识ID*/
    private int id;

    /**获得文件夹的名字*/
    public String getName(){
        // Returns only the last path segment, so two folders with different parents but the same
        // final name give the same result here.
        if (folder == null)return null;
        return new File(folder).getName();
    }

    public boolean isOriginalImage() {
        return isOriginalImage;
    }

    public void setOriginalImage(boolean originalImage) {
        isOriginalImage = originalImage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public long getDate(){
        // Without a top path the date is 0; File.lastModified also returns 0 when the path does
        // not exist.
        if (topPath == null){
            return 0;
        }else{
            return new File(topPath).lastModified();
        }
    }

    public long getSize() {
        return size;
    }

    public boolean isCompress() {
        return isCompress;
    }

    public void setCompress(boolean compress) {
        isCompress = compress;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getTopPath() {
        return topPath;
    }

    public void setTopPath(String topPath) {
        this.topPath = topPath;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getCount() {
        return datas.size();
    }

    public boolean isEmpty(){
        // A folder counts as empty only when its list holds no files; size is not consulted.
        return getCount() <= 0;
    }

    public ArrayList<MediaFile> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<MediaFile> datas) {
        this.datas = datas;
    }

    /**
     * The media type becomes null, so callers of getMediaType must handle null after this call.
     */
    public void clearAll(){
        setMediaType(null);
        clearData();
    }
    /**
     * Folder, top path, id and the custom and compress flags are kept, so the folder can be
     * refilled in place.
     */
    public void clearData(){
        setOriginalImage(false);
        datas.clear();
        setSize(0);
    }

    /**
     * Files are appended to the current list, not swapped in: calling set on a folder that already
     * holds 2 files with a copy holding 3 leaves 5, unless clearData runs first.
     */
    public void set(MediaFolder copy){
        setMediaType(copy.getMediaType());
        setSize(copy.getSize());
        setId(copy.getId());
        setCustom(copy.isCustom());
        setFolder(copy.getFolder());
        setCompress(copy.isCompress());
        setOriginalImage(copy.isOriginalImage());
        setTopPath(copy.getTopPath());
        for (int i = 0; i < copy.getDatas().size(); i++) {
            getDatas().add(copy.getDatas().get(i).copy());
        }
    }

    /**
     * Builds a new folder whose list holds a fresh copy of each file, so editing the result's list
     * leaves this folder's list untouched.
     */
    public MediaFolder copy(){
        MediaFolder mediaFolder = new MediaFolder();
        mediaFolder.setMediaType(getMediaType());
        mediaFolder.setSize(getSize());
        mediaFolder.setId(getId());
        mediaFolder.setCustom(isCustom());
        mediaFolder.setFolder(getFolder());
        mediaFolder.setCompress(isCompress());
        mediaFolder.setOriginalImage(isOriginalImage());
        mediaFolder.setTopPath(getTopPath());
        for (int i = 0; i < getDatas().size(); i++) {
            mediaFolder.getDatas().add(getDatas().get(i).copy());
        }
        return mediaFolder;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof MediaFolder){
            MediaFolder dir = (MediaFolder) object;
            // Concatenating with "" turns a null folder into the text "null", so no exception is
            // thrown; it then matches no other folder, since equals against a null path is false.
            return ("" + getFolder()).equals(dir.getFolder());
        }else {
            return super.equals(object);
        }
    }

    @Override
    public String toString() {
        return "BeanScanFolder{" +
                "mediaType=" + mediaType +
                ", topPath='" + topPath + '\'' +
                ", folder='" + folder + '\'' +
                ", size=" + size +
                ", count=" + datas.size() +
                '}';
    }
}
