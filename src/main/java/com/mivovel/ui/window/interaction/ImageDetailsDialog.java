/*
 * Shows a details dialog for one image: name, date, pixel size, source, path, file size, camera
 * and location. show() does not display the dialog at once; it inflates the layout as the display
 * view, shows a spinner and starts ImageDetailsTask with the caller's path. The task resolves a
 * readable file (the path itself or a cached copy), stores it in imagePath and fills the shared
 * Photo mDetails from EXIF and file data through initImageFileInfo. On success onComplete calls
 * initConfig, which copies mDetails into the text views, hides rows whose value is null, wires
 * copy and map actions, then closes the spinner and shows the dialog; on failure only the spinner
 * closes.
 */
package com.mivovel.ui.window.interaction;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.common.task.Task;
import com.mivovel.config.GalleryConfig;
import com.mivovel.entity.Photo;
import com.mivovel.io.IOUtils;
import com.mivovel.io.StringUtils;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.net.util.DataUtils;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.progress.RotateDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ImageDetailsDialog extends InteractionDialog {

    /**
     * Loads the details; it holds this dialog and writes imagePath before any metadata is read.
     */
    private ImageDetailsTask mDetailsTask;
    private Context mContext;
    /**
     * Path as given by the caller, local file or not; used for the file name, the source choice
     * and the displayed path.
     */
    private String orgPath;
    /**
     * Readable local file that metadata is read from: orgPath itself when it is a file, otherwise
     * the cached copy; assigned by the task.
     */
    private String imagePath;
    private GalleryConfig mConfig;
    /**
     * Collected values; a field left null hides its row in initConfig.
     */
    private Photo mDetails;
    private FTextView name;
    private FTextView date;
    private FTextView pixel;
    private FTextView source;
    private FTextView path;
    private FTextView size;
    private FTextView camera;
    private FTextView location;

    /**
     * Row containers hidden as a whole when their value is null; the FTextViews above hold the
     * values.
     */
    private View name_layout;
    private View date_layout;
    private View pixel_layout;
    private View source_layout;
    private View path_layout;
    private View size_layout;
    private View camera_layout;
    private View location_layout;

    /**
     * Spinner shown from show() until the details are loaded or loading fails.
     */
    private RotateDialog mRotateDialog;

    public ImageDetailsDialog(Context context, String path, GalleryConfig config) {
        super(context);
        this.mContext = context;
        this.orgPath = path;
        this.mConfig = config;
        mDetails = new Photo();
        mRotateDialog = new RotateDialog(context);
        mDetailsTask = new ImageDetailsTask(this);
    }

    @Override
    public void show() {
        // super.show() is not called here; the dialog itself appears only from initConfig after
        // the task succeeds.
        initData();
    }

    private void initData() {
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        View view = FContext.get().inflate(R.layout.win_img_details,null);
        // Registered as the display view before initView, so findViewById can fall back to this
        // inflated layout while it is not yet part of the dialog.
        setDisplayView(view);
        initView();
        mRotateDialog.show();
        // Starts loading with the caller's path; the task sets imagePath before metadata is read.
        mDetailsTask.start(orgPath);
    }

    private void initView() {
        name_layout = findViewById(R.id.name_layout);
        date_layout = findViewById(R.id.date_layout);
        pixel_layout = findViewById(R.id.pixel_layout);
        source_layout = findViewById(R.id.source_layout);
        path_layout = findViewById(R.id.path_layout);
        size_layout = findViewById(R.id.size_layout);
        camera_layout = findViewById(R.id.camera_layout);
        location_layout = findViewById(R.id.location_layout);

        name = (FTextView) findViewById(R.id.name);
        date = (FTextView) findViewById(R.id.date);
        pixel = (FTextView) findViewById(R.id.pixel);
        source = (FTextView) findViewById(R.id.source);
        path = (FTextView) findViewById(R.id.path);
        size = (FTextView) findViewById(R.id.size);
        camera = (FTextView) findViewById(R.id.camera);
        location = (FTextView) findViewById(R.id.location);
    }

    private void initImageFileInfo() {
        try {
            // Constructing the reader can throw IOException; the outer catch then leaves every
            // mDetails field unset, so initConfig hides all rows, while the task still reports
            // success.
            ExifInterface exif = new ExifInterface(imagePath);
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            String camera = null;
            // Make and model are joined with no separator, e.g. make "A" and model "B" give "AB";
            // either alone is used as is, and neither leaves camera null.
            if (make != null && model != null) {
                camera = make + model;
            } else if (make != null) {
                camera = make;
            } else if (model != null) {
                camera = model;
            }

            long date = 0;
            String DateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            // EXIF dates use colons in the date part; when parsing fails date stays 0, the epoch,
            // while a missing tag falls back to the file's last-modified time.
            if (DateTime != null) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    date = simpleDateFormat.parse(DateTime).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                date = new File(imagePath).lastModified();
            }

            // Builds HTML for two lines: the full date, then a grey line with the weekday and
            // HH:mm separated by two non-breaking spaces; initConfig renders it with
            // Html.fromHtml.
            String mDate = new SimpleDateFormat("yyyy年MM月dd日").format(date) + "<br/><font color=\"#A8A8A8\">" + StringUtils.getCurrentWeek(date) + "&nbsp;&nbsp;"
                    + new SimpleDateFormat("HH:mm").format(date) + "</font>";

            String suffix = StringUtils.getSuffix(orgPath);
            // Name and suffix come from orgPath, not the cached file, so a network image keeps its
            // own name; with no suffix no dot is added.
            String fileName = StringUtils.getName(orgPath) + (suffix != null ? ("." + suffix) : "");

            // 像素:长x宽
            String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            // EXIF sizes that are missing or "0" are replaced by decoding only the bounds of the
            // file, which reads the dimensions without allocating pixels.
            if (TextUtils.isEmpty(width) || width.trim().equals("0") || TextUtils.isEmpty(height) || height.trim().equals("0")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                width = String.valueOf(options.outWidth);
                height = String.valueOf(options.outHeight);
            }
            String mPixel = width + "x" + height;

            // The path row appears only when the config asks for it; null hides it.
            String mPath = mConfig.isShowInfoPath() ? orgPath : null;//路径

            mDetails.setPath(mPath);
            mDetails.setCamera(camera);
            mDetails.setDate(mDate);
            // Pixel is stored only when both sides are non-empty and not "0", so 4000 and 3000
            // give "4000x3000" while a 0 width leaves the row hidden.
            if (width != null && !width.trim().equals("") && !width.trim().equals("0")
                    && height != null && !height.trim().equals("") && !height.trim().equals("0")) {
                mDetails.setPixel(mPixel);
            }
            mDetails.setName(fileName);
            // Size is measured on the readable file, which for a network image is the cached copy.
            mDetails.setSize(IOUtils.format(new File(imagePath).length()));
            String show = IOUtils.isFile(orgPath) ? FContext.get().getString(R.string.local) : FContext.get().getString(R.string.network);
            // A source label from the config wins; otherwise local or network is chosen by whether
            // orgPath is a file.
            mDetails.setSource(mConfig.getShowSource() != null ? mConfig.getShowSource() : show);

            String Longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);//经度
            String Latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);//纬度
            // Location is stored as "longitude,latitude" after conversion, and getAddress and the
            // map action rely on that order. A failure while converting or parsing is caught here,
            // leaving location or address unset.
            if (Longitude != null && Latitude != null) {
                try {
                    mDetails.setLocation(StringUtils.convertImageCoord(Longitude) + "," + StringUtils.convertImageCoord(Latitude));
                    // The address lookup runs inside the task; a null result makes initConfig fall
                    // back to the raw coordinates.
                    mDetails.setAddress(this.getAddress(mDetails.getLocation()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Each part is guarded so dismiss works whether or not the dialog or spinner is up; the
        // task is stopped too, since its onComplete would call initConfig, which ends in
        // super.show().
        if (isShowing()) {
            super.dismiss();
        }
        if (mRotateDialog.isShowing()) {
            mRotateDialog.dismiss();
        }
        mDetailsTask.stop();
    }

    /**
     * Static, so it reaches the dialog only through its own field, not an implicit outer
     * reference.
     */
    private static class ImageDetailsTask extends Task<String, Boolean> {
        private ImageDetailsDialog dialog;

        public ImageDetailsTask(ImageDetailsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected Boolean onBackground(String... strings) {
            // Only the first argument is used; initData passes orgPath.
            String path = strings[0];
            // Non-file paths are mapped to a cached image path; a null result means nothing can be
            // read and the task returns false.
            if (!IOUtils.isFile(path)) {
                path = ImageUtils.get().getCacheImagePath(path);
                dialog.imagePath = path;
            } else {
                dialog.imagePath = path;
            }
            boolean isOK = false;
            if (path != null) {
                isOK = true;
                // imagePath must already be assigned here, because initImageFileInfo reads it.
                dialog.initImageFileInfo();
            }
            return isOK;
        }

        @Override
        protected void onComplete(Boolean isOK) {
            // Success hands over to initConfig, which dismisses the spinner and shows the dialog;
            // failure only dismisses the spinner, so the dialog never appears.
            if (isOK) {
                dialog.initConfig();
            } else {
                dialog.mRotateDialog.dismiss();
            }
        }
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        // Runs after the details are loaded; the clipboard manager is final so the listeners below
        // can capture it.
        final ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        name.setText(mDetails.getName());
        camera.setText(mDetails.getCamera());
        String d = mDetails.getDate();
        // The date holds HTML, so it is rendered rather than set as plain text.
        if (d != null)
            date.setText(Html.fromHtml(d));
        pixel.setText(mDetails.getPixel());
        source.setText(mDetails.getSource());
        path.setText(mDetails.getPath());
        size.setText(mDetails.getSize());
        String l;
        // The address is preferred for display; the raw coordinates stay in location for the copy
        // and map actions.
        if (mDetails.getAddress() == null) {
            l = mDetails.getLocation();
        } else {
            l = mDetails.getAddress();
        }
        if (l != null) location.setText(l);

        path.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Path already holds the full file path, name included.
                copeToClipBoard(cm, mDetails.getPath());
                return true;
            }
        });

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location is "longitude,latitude", so l[1] is latitude and l[0] longitude; they
                // are swapped because a geo URI puts latitude first, and the query labels the pin.
                String[] l = mDetails.getLocation().split(",");
                String lat = "geo:" + l[1] + "," + l[0] + "?q=拍摄地点";
                Uri mUri = Uri.parse(lat);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                // Failure to start the intent, such as no app handling geo URIs, is caught and
                // only logged.
                try {
                    mContext.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        location.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copeToClipBoard(cm, mDetails.getLocation());
                return true;
            }
        });

        // Each row whose value stayed null is removed from the layout, so partial metadata shows
        // only the rows that were found.
        if (mDetails.getName() == null) {
            name_layout.setVisibility(View.GONE);
        }
        if (mDetails.getCamera() == null) {
            camera_layout.setVisibility(View.GONE);
        }
        if (mDetails.getDate() == null) {
            date_layout.setVisibility(View.GONE);
        }
        if (mDetails.getPixel() == null) {
            pixel_layout.setVisibility(View.GONE);
        }
        if (mDetails.getSource() == null) {
            source_layout.setVisibility(View.GONE);
        }
        if (mDetails.getPath() == null) {
            path_layout.setVisibility(View.GONE);
        }
        if (mDetails.getSize() == null) {
            size_layout.setVisibility(View.GONE);
        }
        if (mDetails.getLocation() == null) {
            location_layout.setVisibility(View.GONE);
        }

        // The spinner closes and the dialog appears only once every view is filled;
        // InteractionDialog.show adds the inflated layout as the display area.
        mRotateDialog.dismiss();
        super.show();
    }

    /**
     * 根据经纬度获取地理位置
     */
    private String getAddress(String locdata) {
        // Expects "longitude,latitude"; loc[0] gets longitude and loc[1] latitude. A malformed
        // number throws NumberFormatException to the caller, while any failure of the lookup
        // itself yields null.
        String addr = null;
        if (locdata != null) {
            String[] location = locdata.split(",");
            double[] loc = new double[2];
            loc[0] = Double.parseDouble(location[0]);
            loc[1] = Double.parseDouble(location[1]);
            try {
                addr = DataUtils.get().getGpsAddressSync(0, 4, loc);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return addr;
    }

    /**
     * 复制到剪贴板
     */
    private void copeToClipBoard(ClipboardManager cm, String str) {
        // The clip is plain text labelled "text"; a toast at the top confirms the copy.
        ClipData clip = ClipData.newPlainText("text", str);
        cm.setPrimaryClip(clip);

        showToast(FContext.get().getString(R.string.copy_to_clipboard), Gravity.TOP, R.drawable.ic_toast_default_info_succeed, Toast.LENGTH_SHORT);
    }

}
