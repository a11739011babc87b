/*
 * Bundles image helpers behind one lazily created shared instance: Glide request setup for loading
 * and caching, saving bitmaps, drawables, files or cached URLs to disk with a media-scanner
 * notice, downsampled decoding, and QR code reading and drawing with ZXing. Save and download
 * calls funnel through overloads that dispatch on the source type, and the Task variants run the
 * same blocking methods, then hand the result to an FListener. URLs are wrapped in ImageCacheKey
 * both when Glide options are built and when the disk cache is read. Every QR overload ends in the
 * variant that takes a Bitmap logo.
 */
package com.mivovel.io.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mivovel.FUtil;
import com.mivovel.app.FContext;
import com.mivovel.common.FLog;
import com.mivovel.common.run.FListener;
import com.mivovel.common.task.Task;
import com.mivovel.config.ImageLoaderConfig;
import com.mivovel.data.FMime;
import com.mivovel.data.FPath;
import com.mivovel.entity.ImageCacheKey;
import com.mivovel.io.IOUtils;
import com.mivovel.io.StringUtils;
import com.mivovel.io.media.bean.BitmapLumSrc;
import com.mivovel.net.internal.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * Double-checked locking: the outer check skips locking once the instance exists, and the
     * inner check under LOCK stops two threads that both saw null from each creating one. instance
     * must stay volatile so no thread sees a partly built object.
     */
    public static ImageUtils get() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ImageUtils();
                }
            }
        }
        return instance;
    }

    private static final Object LOCK = new Object();
    private static volatile ImageUtils instance;

    private ImageUtils() {
    }

    /**
     * 通过任意对象展示图片，支持：
     * <p>
     * Activity、Fragment、View、FragmentActivity、android.app.Fragment、Context
     *
     */
    public RequestBuilder<Drawable> display(Object obj, String url) {
        // Uses options signed with the URL's ImageCacheKey; callers who need other options pass
        // their own through the three-argument overload.
        return display(obj, url, getOptions(url));
    }

    /**
     * 通过任意对象展示图片，支持：
     * <p>
     * Activity、Fragment、View、FragmentActivity、android.app.Fragment、Context
     */
    public RequestBuilder<Drawable> display(Object obj, String url, RequestOptions builder) {
        // Glide binds the request to the lifecycle of the host that obj resolves to; a null
        // builder leaves Glide's defaults untouched.
        RequestManager m = getManager(obj);
        RequestBuilder<Drawable> b = m.load(url);
        if (builder != null) {
            b.apply(builder);
        }
        return b;
    }

    /**
     * Carries the shared options without a signature because no model is known yet; the caller
     * adds it with load.
     */
    public RequestBuilder<Drawable> newDrawableBuilder(Object obj) {
        RequestManager m = getManager(obj);
        return m.asDrawable().apply(getOptions());
    }

    public RequestOptions getOptions() {
        return getOptions(null);
    }

    /**
     * With a null url no signature is set, so only display(obj, url) produces URL-keyed requests.
     */
    public RequestOptions getOptions(String url) {
        RequestOptions builder = new RequestOptions();
        builder.priority(Priority.HIGH);//优先级（保证此图片在队列中被优先提取显示）
        builder.dontAnimate();//不需要动画
        builder.dontTransform();//不对图片原始尺寸进行任何预处理操作
        builder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);//自动进行缓存
        // getCacheImageFile builds the same key type from the URL when it reads the disk cache.
        if (url != null)
            builder.signature(new ImageCacheKey(url));//唯一key，保证ImageLoader缓存唯一性
        return builder;
    }

    /**
     * 通过任意对象获取 RequestManager，支持：
     * <p>
     * Activity、Fragment、View、FragmentActivity、android.app.Fragment、Context
     */
    public RequestManager getManager(Object obj) {
        RequestManager m;
        // FragmentActivity is tested before Activity because it is a subclass and would otherwise
        // take the plain Activity overload. A View is resolved through its Context, so the request
        // follows that context rather than the view.
        if (obj instanceof FragmentActivity) {//Activity
            m = Glide.with((FragmentActivity) obj);
        } else if (obj instanceof Activity) {//Activity
            m = Glide.with((Activity) obj);
        } else if (obj instanceof Fragment) {//Support中的Fragment
            m = Glide.with((Fragment) obj);
        } else if (obj instanceof android.app.Fragment) {//FrameWork中的Fragment
            m = Glide.with((android.app.Fragment) obj);
        } else if (obj instanceof View) {//View
            m = Glide.with(((View) obj).getContext());
        } else {//Context
            // Any object that is none of the listed types must be a Context, otherwise this cast
            // throws ClassCastException.
            m = Glide.with((Context) obj);
        }
        return m;
    }

    public boolean isGif(File imageFile) {
        boolean b = false;
        try {
            // Only names ending in lowercase ".gif" are examined. Such a name that is not an
            // existing file counts as GIF without being read; an existing file must have a header
            // read through FMime equal to the gif type's header. Any Throwable yields false.
            if (imageFile.getName().endsWith(".gif")) {
                if (!IOUtils.isFile(imageFile.getAbsolutePath())) {//文件不存在
                    b = true;
                } else {
                    FMime.Type t = FMime.get().getType("gif", "image/");
                    if (t != null) {
                        int fieldHead = FMime.get().getFileHeader(imageFile, t);
                        b = fieldHead == t.getHeader();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return b;
    }

    public boolean isVideo(String url) {
        String suffix = StringUtils.getSuffix(url);
        // Matching is exact against lowercase extensions, so the result depends on the case
        // StringUtils.getSuffix returns.
        return "mp4".equals(suffix) || "mpg4".equals(suffix) || "mpg".equals(suffix) || "mpeg".equals(suffix) || "3gp".equals(suffix) || "ts".equals(suffix) || "mkv".equals(suffix) || "webm".equals(suffix) || "wmv".equals(suffix) || "avi".equals(suffix) || "m4v".equals(suffix);
    }

    public Bitmap getVideoThumbnail(String videoPath) {
        // Returns null when no frame can be read. Passing the bitmap's own width and height to
        // extractThumbnail keeps its size, and OPTIONS_RECYCLE_INPUT recycles the first bitmap, so
        // only the returned one is usable.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        // 调整生成缩略图的大小
        if (bitmap != null)
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Drawable转换成Bitmap
     */
    public Bitmap convertBitmap(Drawable drawable) {
        // 取drawable的长宽
        int w = drawable.getIntrinsicWidth();
        // Intrinsic sizes are -1 for drawables without one, such as a plain color, and then null
        // is returned. Opaque drawables get RGB_565 (no alpha, 2 bytes per pixel); every other
        // opacity keeps ARGB_8888.
        int h = drawable.getIntrinsicHeight();

        // 取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应bitmap
        Bitmap bitmap = (w > 0 && h > 0) ? Bitmap.createBitmap(w, h, config) : null;
        if (bitmap != null) {
            // 建立对应bitmap的画布
            Canvas cas = new Canvas(bitmap);
            // Bounds must cover the bitmap before drawing, since a drawable paints only within its
            // current bounds.
            drawable.setBounds(0, 0, w, h);
            // 把drawable内容画到画布中
            drawable.draw(cas);
        }
        return bitmap;
    }

    /**
     * 保存图片
     */
    public File write(Drawable d, String path) {
        return write(convertBitmap(d), path);
    }

    /**
     * 保存图片
     */
    public File write(Bitmap bitmap, String path) {
        // 100 is the highest quality compress accepts.
        return write(bitmap, path, 100);
    }

    /**
     * 保存图片
     */
    public File write(Bitmap bitmap, String path, int quality) {
        // Output is always JPEG whatever the path's extension. Returns null for a recycled bitmap
        // or an IOException; once opened, the stream is flushed and closed in finally.
        File file = null;
        if (!bitmap.isRecycled()) {
            FileOutputStream fos = null;
            try {
                IOUtils.newFile(path);
                fos = new FileOutputStream(path);
                // write the compressed bitmap at the destination specified by filename.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                sendScanMediaBroadcast(new File(path));
                file = new File(path);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            FLog.e("Bitmap have recycled!");
        }
        return file;
    }

    /**
     * 写图片
     *
     * @param path   保存的路径
     * @param source 支持：本地文件Path、已缓存的网络图片URL
     */
    public File write(String source, String path) {
        File imageFile;
        // A string naming an existing file is used directly; anything else is treated as a URL and
        // resolved to its disk-cache file. For an uncached URL getCacheImagePath returns null and
        // new File(null) throws NullPointerException.
        if (IOUtils.isFile(source))
            imageFile = new File(source);
        else imageFile = new File(getCacheImagePath(source));
        return write(imageFile, path);
    }

    /**
     * 保存图片
     */
    public File write(File file, String path) {
        IOUtils.write(file, path);
        // Notifying after IOUtils.write means the scanner sees the path once the copy step has
        // run.
        sendScanMediaBroadcast(new File(path));
        return new File(path);
    }

    /**
     * 保存图片
     *
     * @param dataUrl 支持：网络图片、本地文件Path、Bitmap、Drawable、File
     * @param path    保存的路径
     * @param call    返回路径，空表示保存失败
     * @see ImageUtils#write
     */
    public Task write(final Object dataUrl, String path, final FListener<String> call) {
        // The value passed to start comes back as paths[0]. The overload is picked by runtime
        // type; an unsupported type, like any exception while writing, is caught and leaves file
        // null, so the listener gets null rather than an error.
        Task<String, File> task = new Task<String, File>() {
            @Override
            protected File onBackground(String... paths) {
                File file = null;
                try {
                    if (dataUrl instanceof Drawable)
                        file = write((Drawable) dataUrl, paths[0]);
                    else if (dataUrl instanceof Bitmap)
                        file = write((Bitmap) dataUrl, paths[0]);
                    else if (dataUrl instanceof String)
                        file = write((String) dataUrl, paths[0]);
                    else if (dataUrl instanceof File)
                        file = write((File) dataUrl, paths[0]);
                    else throw new RuntimeException("Not support write this data source:" + dataUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return file;
            }

            @Override
            protected void onComplete(File file) {
                // Absolute path on success, null on any failure; call must not be null.
                call.onCallBack(file == null ? null : file.getAbsolutePath());
            }
        };
        task.start(path);
        return task;
    }

    /**
     * 删除图片（并通知图库更新）
     *
     * @param path 图片的路径
     */
    public void delete(String path) {
        File file = new File(path);
        sendScanMediaBroadcast(file);
        file.delete();
    }

    /**
     * 将图片展示到系统图库
     *
     * @param file 图片文件
     */
    public void sendScanMediaBroadcast(File file) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to re-read that
        // path, so gallery apps pick up the added or removed image; the broadcast goes out through
        // the application context.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        FUtil.get().app().getContext().sendBroadcast(intent);
    }

    /**
     * 获取缓存中的图片路径
     *
     * @param uri 图片的URL
     * @return 图片路径。如不存在，空
     */
    public String getCacheImagePath(String uri) {
        File file = getCacheImageFile(uri);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 获取缓存中的图片文件
     *
     * @param uri 图片的URL
     * @return 图片文件。如不存在，空
     */
    public File getCacheImageFile(String uri) {
        // Returns null when nothing is cached for the key, as the method contract states.
        return ImageLoaderConfig.get().getDiskCache().get(new ImageCacheKey(uri));
    }

    /**
     * 在当前线程中同步下载图片
     */
    public String download(String url) {
        String filePath = null;
        try {
            // Existing local paths are returned unchanged without Glide. Otherwise downloadOnly at
            // SIZE_ORIGINAL fetches the full-size source into Glide's cache and get() blocks the
            // calling thread until done, so this overload must not run on the main thread. Any
            // exception returns null.
            if (!IOUtils.isFile(url)) {
                File imageFile = Glide.with(FUtil.get().app()).load(url)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                filePath = imageFile.getAbsolutePath();
            } else {
                filePath = url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 在独立线程中下载图片
     */
    public Task<String, String> download(String url, final FListener<String> call) {
        Task<String, String> task = new Task<String, String>() {
            @Override
            protected String onBackground(String... urls) {
                // Runs the blocking overload inside the Task; its path or null reaches the
                // listener in onComplete.
                return download(urls[0]);
            }

            @Override
            protected void onComplete(String path) {
                call.onCallBack(path);
            }
        };
        task.start(url);
        return task;
    }

    /**
     * For landscape sources the requested sides are swapped so the longer source side meets the
     * longer target. A source smaller than both targets gets targets of half its own size, so it
     * is still halved. Of the two rounded ratios the smaller wins, which downsamples less and
     * keeps the result near or above the target.
     */
    public int calculate(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        if (width > height) {
            int t = reqWidth;
            reqWidth = reqHeight;
            reqHeight = t;
        }
        int inSampleSize = 1;
        if (width < reqWidth && width < reqHeight) {
            reqWidth = width / 2;
            reqHeight = height / 2;
        }
        // Example: 4000x3000 with 600x1080 requested swaps to 1080x600; heightRatio
        // round(3000/600)=5, widthRatio round(4000/1080)=4, so 4. A 400x300 source gets targets
        // 200x150, giving 2.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public Bitmap getSmall(String path, int width, int height) {
        // 设置为true,只解析图片尺寸，不加载像素到内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, so calculate sees the real size without
        // allocating pixels; the flag must be cleared before the second decode or that one returns
        // no bitmap either.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculate(options, width, height);
        // 设置为false,解析Bitmap对象加入到内存中
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap getSmall(String path) {
        // Defaults describe a 600x1080 portrait box; calculate swaps them for landscape images.
        return getSmall(path, 600, 1080);
    }

    /**
     * 获取缩小版本图片的Path
     */
    public String getSmallPath(String path, int width, int height) {
        Bitmap bitmap = getSmall(path, width, height);
        // 新文件名称
        String newPath = FPath.get().SDCARD_CACHE_IMAGE_COMPRESS + Util.md5Hex(path) + ".jpg";
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                IOUtils.newParentDirs(newPath);
                fos = new FileOutputStream(newPath);
                // write the compressed bitmap at the destination specified by filename.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return newPath;
    }

    public String getSmallPath(String path) {
        return getSmallPath(path, 600, 1080);
    }

    public Result scan(String path) {
        // Decoding goes through getSmall, so large photos are downsampled before luminance
        // extraction.
        return scan(getSmall(path));
    }

    public Result scan(Bitmap bitmap) {
        Result mResult = null;
        BitmapLumSrc source = new BitmapLumSrc(bitmap);
        // BitmapLumSrc must be a ZXing LuminanceSource for this constructor; HybridBinarizer
        // thresholds it to black and white block by block, which copes with uneven lighting.
        BinaryBitmap mBinaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // The utf-8 hint sets how byte-mode text is decoded. No code found, a checksum failure
            // or a malformed code all end with null.
            Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            mResult = reader.decode(mBinaryBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return mResult;
    }

    public Bitmap createQR(String url) {
        // Default square side is a third of the screen width, e.g. 1080 px wide gives 360x360.
        int wh = FContext.get().getScreenWidth() / 3;
        return createQR(url, wh, wh);
    }

    public Bitmap createQR(String url, int sizeW, int sizeH) {
        return createQR(url, sizeW, sizeH, 1);
    }

    public Bitmap createQR(String url, int sizeW, int sizeH, int margin) {
        return createQR(url, sizeW, sizeH, margin, -1);
    }

    public Bitmap createQR(String url, int sizeW, int sizeH, int margin, int logoResId) {
        Drawable logo;
        try {
            // If the lookup for this id throws, logo stays null and a plain code is drawn.
            logo = FContext.get().getDrawable(logoResId);
        } catch (Exception e) {
            logo = null;
        }
        return createQR(url, sizeW, sizeH, margin, logo);
    }

    public Bitmap createQR(String url, int sizeW, int sizeH, int margin, Drawable logo) {
        return createQR(url, sizeW, sizeH, margin, logo == null ? null : convertBitmap(logo));
    }

    public Bitmap createQR(String url, int sizeW, int sizeH, int margin, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//内容所使用编码
        // Level H lets a code survive about 30% damaged modules, leaving room for a centred logo;
        // MARGIN sets the quiet zone in modules.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//指定 二维码纠错等级,H为可纠错30%
        hints.put(EncodeHintType.MARGIN, margin);//指定 二维码边框
        Bitmap bitmap;
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix bm = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, sizeW, sizeH, hints);
            // Each matrix cell becomes one pixel in row-major order: set modules opaque black,
            // others opaque white; setPixels copies the array with stride sizeW.
            int[] pixels = new int[sizeW * sizeH];
            for (int y = 0; y < sizeH; y++)
                for (int x = 0; x < sizeW; x++) {
                    if (bm.get(x, y)) pixels[y * sizeW + x] = 0xff000000;
                    else pixels[y * sizeW + x] = 0xffffffff;
                }
            bitmap = Bitmap.createBitmap(sizeW, sizeH, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, sizeW, 0, 0, sizeW, sizeH);

            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            if (imgWidth <= 0 || imgHeight <= 0)
                bitmap = null;
            if (bitmap != null && logo != null) {
                int logoW = logo.getWidth();
                int logoH = logo.getHeight();
                // The logo is scaled to a fifth of the code width. Example: 360 px code, 120 px
                // logo gives ratio 0.6 and a 72 px logo; scaling about the centre and drawing at
                // (360-120)/2=120 maps x to 180+0.6*(120-180)=144, spanning 144 to 216, still
                // centred.
                if (logoW > 0 && logoH > 0) {
                    // 二维码与logo图片的缩放比例
                    float ratio = imgWidth * 1F / 5 / (logoW);
                    // 保存的Bitmap
                    Bitmap newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newBitmap);
                    // 绘制二维码图
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    // Logo 缩放
                    canvas.scale(ratio, ratio, imgWidth / 2, imgHeight / 2);
                    // 绘制Logo
                    canvas.drawBitmap(logo, (imgWidth - logoW) / 2, (imgHeight - logoH) / 2, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                    bitmap = newBitmap;
                }
            }
        } catch (Exception e) {
            // Any failure while encoding or drawing, such as content too long for a QR code,
            // returns null.
            bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }
}
