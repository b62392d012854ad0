/*
 * Converts drawables to bitmaps and saves bitmaps as PNG files in the app's cache directory.
 */
package com.game.alarm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.game.alarm.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilsImage {

    public static Bitmap drawableToBitmap(Drawable drawable, Context context) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap without drawing anything.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so a ColorDrawable becomes a 1 x 1 bitmap
        // instead of failing on a size of zero or less.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 把图片存成应用目录下的 PNG 文件，返回文件路径（失败时为 null）
     */
    public static String saveBitmap(Bitmap bitmap, String name, boolean recycle) {
        // Reusing a name overwrites the earlier file: "share" always gives share.png in the cache
        // directory.
        File file = new File(App.getInstance().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logout.log("UtilsImage", e.toString());
            return null;
        }
        // The bitmap is recycled only after a successful write; on an IOException it stays usable
        // and null is returned.
        if (recycle) {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
