/*
 * Converts Bitmaps to and from JPEG bytes, and loads bitmaps from disk while limiting memory use.
 * getFile writes a quality-90 JPEG to one fixed path on external storage. compressImage lowers
 * JPEG quality step by step until the bytes fit a limit. getBitmapFromLocal decodes a file with a
 * sample size picked from its width, and retries with coarser sampling after an OutOfMemoryError.
 * The methods share no state.
 */
package com.evtator.smartpark_as.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.CloseUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {



    public static File getFile(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        // Every call uses the same path, so each call overwrites the previous temp photo; the File
        // is returned even when writing failed.
        File file = new File(Environment.getExternalStorageDirectory() + "/userPhotoTemp.jpg");
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            byte[] buffer = new byte[1024*100];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on the path where an exception skipped the explicit close above.
            CloseUtils.closeIO(fos);
        }

        return file;
    }

    public static Bitmap compressImage(Bitmap image, long size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100 and drops by 10 per pass; size is in bytes.
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Example: with size 102400 and a 300 KB result at quality 100, the loop tries 90, then
        // 80, and so on, stopping at the first quality whose output fits. At quality 0 the loop
        // ends even if the bytes are still larger than size.
        while (baos.toByteArray().length > size && options > 0) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Decoding back yields a Bitmap with the original dimensions that carries the JPEG loss of
        // the chosen quality.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    //从本地路径拿图片，宽度超过maxWidth时缩小采样
    public static Bitmap getBitmapFromLocal(String filePath,int maxWidth){
        if(TextUtils.isEmpty(filePath)) return null;
        Bitmap bitmap = null;
        File localFile = new File(filePath);
        if(localFile.exists()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth without allocating pixels; for a file that is
            // not an image, the later decode returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath,options);
            options.inJustDecodeBounds = false;
            if (options.outWidth > maxWidth){
                // The division is truncated, e.g. width 4000 and maxWidth 1080 give 3. When the
                // width fits, inSampleSize stays 0 and the image decodes at full size.
                options.inSampleSize = (int)((float) options.outWidth/maxWidth);
            }
            int deepCount = 0;
            //多加个try catch保护，防止出现OOM极端情况
            while (true){
                try{
                    bitmap = BitmapFactory.decodeFile(filePath,options);
                    return bitmap;
                }catch (OutOfMemoryError e){
                    deepCount ++;
                    if(deepCount < 10){
                        // Math.max turns an unset 0 into 2 and otherwise doubles the value. After
                        // ten failed attempts in all, null is returned.
                        options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
                    }else{
                        return null;
                    }
                }
            }
        }
        return bitmap;


    }
}
