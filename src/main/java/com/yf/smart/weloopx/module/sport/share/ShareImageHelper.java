/*
 * Builds share images and stores them as JPEG files in the app's pictures directory. captureView
 * draws a view, including the full height of a scroll view's content, into a bitmap.
 * composeAndSave stacks bitmaps below an optional title band with a logo, saves the result,
 * recycles the bitmaps and reports a result code. notifyMediaScanner adds a saved file to the
 * media store. composeAndSave and notifyMediaScanner run on one single-thread executor, so work
 * queued later starts only after earlier work ends. The title and logo bitmaps are set on the
 * caller's thread and read on that worker.
 */
package com.yf.smart.weloopx.module.sport.share;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ScrollView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ShareImageHelper {
    /**
     * Gets saveBitmap's code, 0 when saved and 2 when writing failed. It is called on the executor
     * thread, not the main thread.
     */
    public static interface SaveCallback {
        void onResult(int resultCode);
    }

    private Context context;

    private Paint paint;

    private float density;

    private int padding;
    private int margin;

    private int logoMargin;

    private Bitmap titleBitmap;
    private Bitmap logoBitmap;

    private int titleBgColor;

    private ExecutorService executor;

    /**
     * Still 1 when the constructor sizes padding and margins, so those are plain dp values.
     * composeAndSave overwrites it later without resizing them.
     */
    private float logoScale = 1f;

    public ShareImageHelper(Context context) {
        this.context = context;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);

        titleBgColor = context.getResources().getColor(R.color.sport_detail_share_title_bg);

        density = context.getResources().getDisplayMetrics().density;

        // With density 3, dpToPx(10) is (int)(30.5) = 30 px for padding, and dpToPx(20) is 60 px
        // for both margins.
        this.padding = (int) (dpToPx(10) * logoScale);
        this.margin = (int) (dpToPx(20) * logoScale);
        this.logoMargin = (int) (dpToPx(20) * logoScale);

        // One thread at most, which ends once idle, so a helper left behind keeps no thread.
        ThreadPoolExecutor singleThread = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Without this, the core thread would stay alive after all work was done.
        singleThread.allowCoreThreadTimeOut(true);
        executor = singleThread;

    }

    public void setTitleBitmap(Bitmap title) {
        // Passing null recycles the current title. A non-null title replaces it without recycling
        // the old bitmap, which the caller still owns.
        if (title == null) {
            recycleBitmap(this.titleBitmap);
        }
        this.titleBitmap = title;
    }

    public void setLogoBitmap(Bitmap logo) {
        if (logo == null) {
            recycleBitmap(this.logoBitmap);
        }
        this.logoBitmap = logo;
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Any existing file of the same name is deleted and rewritten. JPEG quality is set from width:
     * over 1080 px gives 80, 720 to 1080 gives 85 (1080 itself gives 85), and narrower images give
     * 90.
     */
    private int saveBitmap(Bitmap bitmap, String name) {
        String dstPath = FileUtils.getDirPath(this.context, Environment.DIRECTORY_PICTURES);
        File file   = new File(dstPath,name);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(file);

            int w = bitmap.getWidth();

            if (w > 1080) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            } else if (w >= 720) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            }
            fOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Open and write failures both map to code 2; the caller sees no more detail than
            // that.
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        } finally {
            // The stream is closed even after a failure, and a close error does not change the
            // returned code.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * A scroll view's height is taken as the sum of its children's heights, so content below the
     * visible area is drawn too. The visible height still sets the minimum. A 1600 px tall
     * NestedScrollView whose child is 2400 px gives a 2400 px bitmap.
     */
    public Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }

        int h = 0;

        if (view instanceof NestedScrollView) {
            NestedScrollView scrollView = (NestedScrollView)view;
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                h += scrollView.getChildAt(i).getHeight();
            }
        } else if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView)view;
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                h += scrollView.getChildAt(i).getHeight();
            }
        }

        if (view.getHeight() > h) {
            h = view.getHeight();
        }

        Bitmap result = null;

        int w = view.getWidth();

        // Wider views get lower-depth configs: over 1080 px RGB_565, 720 to 1080 px ARGB_4444,
        // otherwise ARGB_8888.
        if (w > 1080) {
            result = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.RGB_565);
        } else if (w >= 720) {
            result = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_4444);
        } else {
            result = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        // The white fill comes first, so transparent parts of the view come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // Detaches the bitmap from the canvas before it is returned.
        canvas.setBitmap(null);
        return result;
    }

    public void notifyMediaScanner(final String name) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Looks up the file with the same directory rule saveBitmap uses, so the name must
                // be the one given to composeAndSave.
                String dstPath = FileUtils.getDirPath(context, Environment.DIRECTORY_PICTURES);
                File file   = new File(dstPath,name);

                try {
                    // A failed insert is only logged; the scan broadcast is still sent for the
                    // file.
                    insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            }
        });
    }

    private int dpToPx(float dp) {
        return (int) (dp * density + 0.5);
    }

    /**
     * Makes a MediaStore image row and copies the file's bytes into it. On any exception the row
     * is deleted and null is returned; otherwise the row's URI string is returned.
     */
    private String insertImage(ContentResolver cr, String imagePath, String name, String description) throws FileNotFoundException {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.TITLE, name);
        image.put(MediaStore.Images.Media.DESCRIPTION, description);
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        FileInputStream fisFromFile = null;
        OutputStream imageOut = null;
        Uri uri = null;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

            // Copy the file's bytes into the new media entry
            if (imagePath != null) {
                imageOut = cr.openOutputStream(uri);
                fisFromFile = new FileInputStream(imagePath);

                byte[] buffer = new byte[1024];
                int length = -1;
                // read returns -1 at end of stream; a read of 0 bytes keeps the loop going.
                while ((length = fisFromFile.read(buffer)) >= 0) {
                    imageOut.write(buffer, 0, length);
                }
            }

            // fails when the insert did not yield a usable id
            ContentUris.parseId(uri);
        } catch (Exception ex) {
            Logger.error("FriendNetRequest", "Failed to insert image" + ex);
            if (uri != null) {
                cr.delete(uri, null, null);
                uri = null;
            }
        } finally {
            if (imageOut != null) {
                try {
                    imageOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fisFromFile != null) {
                try {
                    fisFromFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return uri != null ? uri.toString() : null;
    }

    public void composeAndSave(final ArrayList<Bitmap> images, final String imageName, final SaveCallback callback) {
        // An empty or null list returns at once, and the callback is never called.
        if (images == null || images.size() == 0) {
            Logger.warn("FriendNetRequest"," Error!!! 图片数组为空，不执行拼接图片");
            return;
        }

        executor.execute(() -> {
            Canvas canvas = new Canvas();

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

            // The first image sets the canvas width, and every image is drawn from x = 0; any
            // wider image is cut off at the right edge.
            int imageWidth = images.get(0).getWidth();
            int imageHeight = 0;

            for (Bitmap image : images) {
                imageHeight += image.getHeight();
            }

            int titleHeight = 0;
            int titleWidth = 0;

            if (titleBitmap != null) {
                 titleWidth = this.titleBitmap.getWidth();
                 titleHeight = this.titleBitmap.getHeight();
                 // The band is the title height plus padding above and below: a 60 px title with
                 // 30 px padding adds 120 px.
                 imageHeight += titleHeight + padding * 2;
            }

            Bitmap compose = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);

            canvas.setBitmap(compose);

            // fill the background with the title background color
            canvas.drawColor(titleBgColor);

            // 绘制标题栏
            int top = 0;

            if (titleBitmap != null) {
                canvas.drawRect(0, 0, imageWidth, titleHeight + padding * 2, paint);

                // The title is centred: on a 1080 px canvas a 400 px title spans 340 to 740, with
                // its top one padding down.
                canvas.drawBitmap(titleBitmap, null, new Rect((imageWidth - titleWidth) / 2, padding, (imageWidth+titleWidth)/2, padding + titleHeight), null);

                // The images start below the band; with no title they start at 0.
                top = titleHeight + 2 * padding;
            }

            if (logoBitmap != null) {
                int logoWidth = logoBitmap.getWidth();
                int logoHeight = logoBitmap.getHeight();

                // A logo taller than the title is scaled to the title height: 120 px against 60 px
                // gives 0.5. Each compose starts again from scale 1.
                logoScale = 1f;
                if (logoHeight > titleHeight) {
                    logoScale = titleHeight / (float)logoHeight;
                    Logger.debug("FriendNetRequest", "logo scale = " + logoScale);
                }

                // The logo sits one logoMargin in from the left and one padding down, inside the
                // title band.
                canvas.drawBitmap(logoBitmap, null, new Rect(logoMargin, padding, (int)(logoWidth * logoScale) + logoMargin, (int)(logoHeight * logoScale) + padding), null);
            }

            // Draw every image vertically
            for (Bitmap image : images) {
                canvas.drawBitmap(image, 0, top, null);

                top += image.getHeight();

            }

            // The file is written before any bitmap is recycled, since the composed image is still
            // needed for compression.
            int ret = saveBitmap(compose, imageName);

            canvas.setBitmap(null);

            // The caller's images are recycled and cannot be drawn afterwards; the title and logo
            // are kept for later compositions.
            for (Bitmap image : images) {
                recycleBitmap(image);
            }

            recycleBitmap(compose);

            callback.onResult(ret);
        });
    }
}
