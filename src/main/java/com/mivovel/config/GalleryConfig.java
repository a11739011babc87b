/*
 * Carries the options for one gallery screen, from browse and crop mode to labels, limits and
 * thumbnail bounds, and moves them between components as a Parcelable. Most setters store their
 * value directly, but browse mode, must-original and isSelect are linked: setBrowseMode derives
 * isSelect and re-applies setMustOriginal, so the order of these calls matters. copy rebuilds an
 * instance through the setters, while the Parcel constructor fills every field straight from the
 * stream. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.mivovel.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.common.enums.MediaType;

import java.io.Serializable;

public class GalleryConfig implements Parcelable {

    private BrowseMode browseMode;
    private CropMode cropMode;
    private MediaType mediaType;
    /**
     * Payload of any type; it is written with writeSerializable, so it must be null or
     * Serializable for parceling.
     */
    private Object data;
    private String backText;
    private String sureText;
    private String titleText;
    private String showSource;
    private String savePath;
    private int position;
    private int cropWidth;
    private int cropHeight;
    /**
     * Upper bound for multi-select; starts at 20, and setMultipleSelectNumber ignores values of 1
     * or less.
     */
    private int multipleSelectNumber;
    private boolean isSave;
    private boolean isDelete;
    private boolean isMustOriginal;
    private boolean isCheckNetwork;
    private boolean isShowInfo;
    private boolean isShowInfoPath;
    private boolean isShared;
    /**
     * Derived as true for every browse mode except PREVIEW; recomputed by setBrowseMode, and set
     * directly only by copy and the Parcel constructor.
     */
    private boolean isSelect;
    private boolean isShowIndex;
    /**
     * Thumbnail view bounds from setAnim; the constructor starts all four at -1, and they stay -1
     * until setAnim is called.
     */
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;

    public void setMediaType(MediaType mediaType) {
        // null passes and clears the media type; any value other than IMAGE, VIDEO or
        // IMAGE_AND_VIDEO throws before the field changes.
        if (mediaType != null && mediaType != MediaType.IMAGE && mediaType != MediaType.VIDEO && mediaType != MediaType.IMAGE_AND_VIDEO) {
            throw new RuntimeException("Gallery not support this media type:" + mediaType);
        }
        this.mediaType = mediaType;
    }

    public void setSave(boolean save) {
        this.isSave = save;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMustOriginal(boolean mustOriginal) {
        // && binds tighter than ||, so this reads as (mustOriginal and mode is SELECT_SINGLE or
        // SELECT_MULTI) or mode is SELECT_SINGLE_CROP. SELECT_SINGLE_CROP gives true even for
        // false, PREVIEW gives false even for true, and SELECT_MULTI gives the argument. Set the
        // browse mode first: a true passed while still in PREVIEW is stored as false, and a later
        // setBrowseMode re-applies that false.
        this.isMustOriginal = mustOriginal && (browseMode == BrowseMode.SELECT_SINGLE || browseMode == BrowseMode.SELECT_MULTI) || browseMode == BrowseMode.SELECT_SINGLE_CROP;
    }

    public void setSureText(String sureText) {
        this.sureText = sureText;
    }

    public void setBrowseMode(BrowseMode browseMode) {
        // setMustOriginal is re-run with the stored flag so it fits the new mode; switching to
        // SELECT_SINGLE_CROP, for example, forces it to true.
        this.isSelect = browseMode != BrowseMode.PREVIEW;
        this.browseMode = browseMode;
        setMustOriginal(isMustOriginal);
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
    }

    public void setCropParams(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setDelete(boolean delete) {
        this.isDelete = delete;
    }

    public void setShowInfoPath(boolean showInfoPath) {
        this.isShowInfoPath = showInfoPath;
    }

    public void setShowSource(String showSource) {
        this.showSource = showSource;
    }

    public void setShowInfo(boolean showInfo) {
        isShowInfo = showInfo;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public void setShowIndex(boolean showIndex) {
        isShowIndex = showIndex;
    }

    public void setBackText(String backText) {
        this.backText = backText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setCheckNetwork(boolean checkNetwork) {
        isCheckNetwork = checkNetwork;
    }

    public void setMultipleSelectNumber(int multipleSelectNumber) {
        // Values of 1 or less are dropped silently and the previous limit stays (20 by default); 0
        // leaves 20, while 5 replaces it.
        if (multipleSelectNumber <= 1) {
            return;
        }
        this.multipleSelectNumber = multipleSelectNumber;
    }

    public void setAnim(int thumbViewX, int thumbViewY, int thumbViewW, int thumbViewH) {
        viewX = thumbViewX;
        viewY = thumbViewY;
        viewWidth = thumbViewW;
        viewHeight = thumbViewH;
    }

    public int getViewX() {
        return viewX;
    }

    public int getViewY() {
        return viewY;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public boolean isSave() {
        return isSave;
    }

    public int getPosition() {
        return position;
    }


    public Object getData() {
        return data;
    }

    public String getSureText() {
        return sureText;
    }

    public boolean isMustOriginal() {
        return isMustOriginal;
    }

    public BrowseMode getBrowseMode() {
        return browseMode;
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public boolean isShowInfoPath() {
        return isShowInfoPath;
    }

    public String getShowSource() {
        return showSource;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public boolean isShowInfo() {
        return isShowInfo;
    }

    public boolean isShared() {
        return isShared;
    }

    public boolean isSelect() {
        return isSelect;

    }

    public boolean isShowIndex() {
        return isShowIndex;
    }

    public String getBackText() {
        return backText;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isCheckNetwork() {
        return isCheckNetwork;
    }

    public int getMultipleSelectNumber() {
        return multipleSelectNumber;
    }


    @Override
    public String toString() {
        return "GalleryConfig{" +
                "data=" + data +
                ", browseMode=" + browseMode +
                ", mediaType=" + mediaType +
                ", backText='" + backText + '\'' +
                ", sureText='" + sureText + '\'' +
                ", titleText='" + titleText + '\'' +
                ", showSource='" + showSource + '\'' +
                ", savePath='" + savePath + '\'' +
                ", position=" + position +
                ", multipleSelectNumber=" + multipleSelectNumber +
                ", isSave=" + isSave +
                ", isDelete=" + isDelete +
                ", isMustOriginal=" + isMustOriginal +
                ", isCheckNetwork=" + isCheckNetwork +
                ", isShowInfo=" + isShowInfo +
                ", isShowInfoPath=" + isShowInfoPath +
                ", isShared=" + isShared +
                ", isSelect=" + isSelect +
                ", isShowIndex=" + isShowIndex +
                ", viewX=" + viewX +
                ", viewY=" + viewY +
                ", viewWidth=" + viewWidth +
                ", viewHeight=" + viewHeight +
                '}';
    }

    /**
     * Builds a new instance through the setters, so the linked rules run again; data is passed by
     * reference, so both configs share one data object.
     */
    public GalleryConfig copy() {
        GalleryConfig config = new GalleryConfig();
        config.setTitleText(this.titleText);
        config.setSureText(this.sureText);
        config.setShowSource(this.showSource);
        config.setShowInfoPath(this.isShowInfoPath);
        config.setShowInfo(this.isShowInfo);
        config.setShowIndex(this.isShowIndex);
        config.setShared(this.isShared);
        config.setSavePath(this.savePath);
        config.setSave(this.isSave);
        config.setPosition(this.position);
        // The new config's must-original flag is still false at this point; the setMustOriginal
        // call below then re-applies the source flag under the copied mode.
        config.setBrowseMode(this.browseMode);
        config.setCropMode(this.cropMode);
        config.setCropParams(this.cropWidth, this.cropHeight);
        config.setBackText(this.backText);
        config.setCheckNetwork(this.isCheckNetwork);
        config.setMediaType(this.mediaType);
        // A source limit of 1 or less is ignored here, so the copy keeps the default of 20.
        config.setMultipleSelectNumber(this.multipleSelectNumber);
        config.setDelete(this.isDelete);
        config.setData(this.data);
        config.setMustOriginal(this.isMustOriginal);
        config.setMediaType(this.mediaType);
        config.setAnim(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
        // Assigned directly so the copy keeps the source's isSelect even where it differs from
        // what setBrowseMode derived, as can happen after a Parcel read.
        config.isSelect = this.isSelect;
        return config;
    }

    public enum BrowseMode {
        PREVIEW, SELECT_SINGLE, SELECT_SINGLE_CROP, SELECT_MULTI
    }

    public enum CropMode {
        NONE, RECT, CIRCLE
    }

    /**
     * Defaults are preview mode, no crop, images only, a limit of 20, info shown and isSelect
     * false. The sure label is read from string resources through FContext.get(), so building any
     * instance, copies included, makes that call.
     */
    public GalleryConfig() {
        browseMode = BrowseMode.PREVIEW;
        cropMode = CropMode.NONE;
        mediaType = MediaType.IMAGE;
        sureText = FContext.get().getString(R.string.sure);
        multipleSelectNumber = 20;
        isShowInfo = true;
        isSelect = browseMode != BrowseMode.PREVIEW;
        viewX = -1;
        viewY = -1;
        viewWidth = -1;
        viewHeight = -1;
    }

    @Override
    public int describeContents() {
        // 0 means the parceled content holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cast throws ClassCastException for non-null data that is not Serializable.
        dest.writeSerializable((Serializable) this.data);
        // Enums travel as ordinals, with -1 for null, and the reader maps them back through
        // values(). CropMode.CIRCLE goes out as 2 and comes back as values()[2], so reordering the
        // constants changes what the stored numbers mean.
        dest.writeInt(this.browseMode == null ? -1 : this.browseMode.ordinal());
        dest.writeInt(this.cropMode == null ? -1 : this.cropMode.ordinal());
        dest.writeInt(this.mediaType == null ? -1 : this.mediaType.ordinal());
        dest.writeString(this.backText);
        dest.writeString(this.sureText);
        dest.writeString(this.titleText);
        dest.writeString(this.showSource);
        dest.writeString(this.savePath);
        dest.writeInt(this.position);
        dest.writeInt(this.cropWidth);
        dest.writeInt(this.cropHeight);
        dest.writeInt(this.multipleSelectNumber);
        // Each boolean is packed as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.isSave ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMustOriginal ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCheckNetwork ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowInfoPath ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShared ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowIndex ? (byte) 1 : (byte) 0);
        dest.writeInt(this.viewX);
        dest.writeInt(this.viewY);
        dest.writeInt(this.viewWidth);
        dest.writeInt(this.viewHeight);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
     * value. Neither the no-arg constructor nor any setter runs here, so media type, limit and
     * isSelect come back exactly as written.
     */
    protected GalleryConfig(Parcel in) {
        this.data = in.readSerializable();
        int tmpBrowseMode = in.readInt();
        this.browseMode = tmpBrowseMode == -1 ? null : BrowseMode.values()[tmpBrowseMode];
        int tmpCutMode = in.readInt();
        this.cropMode = tmpCutMode == -1 ? null : CropMode.values()[tmpCutMode];
        int tmpMediaType = in.readInt();
        this.mediaType = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
        this.backText = in.readString();
        this.sureText = in.readString();
        this.titleText = in.readString();
        this.showSource = in.readString();
        this.savePath = in.readString();
        this.position = in.readInt();
        this.cropWidth = in.readInt();
        this.cropHeight = in.readInt();
        this.multipleSelectNumber = in.readInt();
        this.isSave = in.readByte() != 0;
        this.isDelete = in.readByte() != 0;
        this.isMustOriginal = in.readByte() != 0;
        this.isCheckNetwork = in.readByte() != 0;
        this.isShowInfo = in.readByte() != 0;
        this.isShowInfoPath = in.readByte() != 0;
        this.isShared = in.readByte() != 0;
        this.isSelect = in.readByte() != 0;
        this.isShowIndex = in.readByte() != 0;
        this.viewX = in.readInt();
        this.viewY = in.readInt();
        this.viewWidth = in.readInt();
        this.viewHeight = in.readInt();
    }

    /**
     * Used by Android to rebuild configs, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<GalleryConfig> CREATOR = new Parcelable.Creator<GalleryConfig>() {
        @Override
        public GalleryConfig createFromParcel(Parcel source) {
            return new GalleryConfig(source);
        }

        @Override
        public GalleryConfig[] newArray(int size) {
            return new GalleryConfig[size];
        }
    };
}
