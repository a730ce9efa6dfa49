/*
 * Static bitmap helpers for camera frames and images. getBitmap turns an NV21 frame into a JPEG,
 * decodes it and rotates it by a CV_ROTATE_* code, relying on rotateBitmap to recycle the
 * intermediate bitmap. getSmallBitmap crops an enlarged face region, clamped to the frame. The
 * rest convert between bitmaps, JPEG bytes and Base64, measure memory use and read EXIF rotation.
 */
package com.pingan.pabrlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap工具类<br>
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * 逆时针旋转角度,对应CV_ROTATE_90_COUNTERCLOCKWISE
     */
    public static final int CV_ROTATE_90_COUNTERCLOCKWISE = 2;

    /**
     * 顺时针旋转角度,对应CV_ROTATE_90_CLOCKWISE
     */
    public static final int CV_ROTATE_90_CLOCKWISE = 0;

    /**
     * 顺时针旋转180度,对应CV_ROTATE_180
     */
    public static final int CV_ROTATE_180 = 1;

    /**
     * 顺时针旋转360度,对应CV_ROTATE_360
     */
    public static final int CV_ROTATE_360 = 3;

    /**
     * 将byte[]转化为Bitmap<br>
     * 使用完毕后,请使用Bitmap.recycle()方法，释放内存
     *
     * @param width  数据宽度
     * @param height 数据高度长度
     * @param data   数据
     * @param type   数据类型：{@link BitmapUtil#CV_ROTATE_90_COUNTERCLOCKWISE}
     *               {@link BitmapUtil#CV_ROTATE_90_CLOCKWISE} {@link BitmapUtil#CV_ROTATE_180}
     * @param jpegQuality jpeg 质量
     * @return 转化后的bitmap
     */
    public static Bitmap getBitmap(int width, int height, byte[] data, int type, int jpegQuality) {

        // Declared outside the try so the finally block can close it even after a failure.
        ByteArrayOutputStream baos = null;
        Bitmap bmp = null;

        try {
            // data must be NV21, which is width*height*3/2 bytes; a 640x480 frame needs 460800.
            YuvImage newImg = new YuvImage(data, ImageFormat.NV21, width, height, null); //yuv格式
            baos = new ByteArrayOutputStream();
            newImg.compressToJpeg(new Rect(0, 0, width, height), jpegQuality, baos);
            byte[] bytes = baos.toByteArray();
            // A decode failure or any caught exception leaves bmp null, and the method then
            // returns null.
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e(TAG, "getBitmap error.", e);
        } finally {
            IOUtils.closeQuietly(baos);
        }

        if (bmp != null) {
            float degree;
            // Code 0 maps to 90°, 2 to 270° and 1 to 180°; any other value, including 3, maps to
            // 360°, which leaves the orientation unchanged.
            if (type == BitmapUtil.CV_ROTATE_90_CLOCKWISE) {
                degree = 90;
            } else if (type == BitmapUtil.CV_ROTATE_90_COUNTERCLOCKWISE) {
                degree = 270;
            } else if (type == BitmapUtil.CV_ROTATE_180) {
                degree = 180;
            } else {
                degree = 360;
            }
            // rotateBitmap recycles the decoded bitmap whenever it returns a different object.
            bmp = BitmapUtil.rotateBitmap(bmp, degree);
        }

        return bmp;
    }

    /**
     * Crops faceBitmap around the face box (posX1,posY1)-(posX2,posY2), widened and extended
     * downward, with limits taken from the frame size. faceBitmap must be at least realWidth by
     * realHeight, because createBitmap throws IllegalArgumentException for an out-of-range region
     * and only NullPointerException is caught. data is only checked for being non-empty.
     */
    public static Bitmap getSmallBitmap(byte[] data, int posX1, int posY1, int posX2, int posY2,
            int width, int height, int direction, Bitmap faceBitmap) {

        // For 90-degree rotations the horizontal limit is height and the vertical limit is width,
        // because width and height swap.
        boolean turned = direction == CV_ROTATE_90_CLOCKWISE ||
                direction == CV_ROTATE_90_COUNTERCLOCKWISE;
        int realWidth = turned ? height : width;
        int realHeight = turned ? width : height;

        // Any negative coordinate returns null before any cropping is attempted.
        if (posX1 < 0 || posY1 < 0 || posX2 < 0 || posY2 < 0) {
            return null;
        }

        try {
            RectF faceRectF = new RectF(posX1, posY1, posX2, posY2);
            if (data.length != 0) {
                int x1 = (int) faceRectF.left;
                int y1 = (int) faceRectF.top;
                // Truncating the width and height and adding back the left and top gives x2 and y2
                // equal to posX2 and posY2.
                int x2 = (int) faceRectF.width() + x1;
                int y2 = (int) faceRectF.height() + y1;
                //左侧坐标
                int curLeftX = (int) (x1 - x2 * (1.3f + 0.15f - 1) * 0.5);
                int curRightX = (int) (curLeftX + x2 * (1.3f + 0.15f));
                // Clamping happens after curRightX has been computed from the unclamped left edge,
                // so a negative left edge does not widen the crop.
                if (curLeftX < 0) {
                    curLeftX = 0;
                }
                if (curRightX > realWidth - 1) {
                    curRightX = realWidth - 1;
                }
                // Plus one because both edges are inclusive pixel indices.
                int curWidth = curRightX - curLeftX + 1;
                //上侧坐标
                int curTopY = (int) (y1 - y2 * (1.3f + 0.15f - 1));
                int curBottomY = (int) (curTopY + y2 * (1 + (1.3f + 0.15f - 1) * 1.5));
                if (curTopY < 0) {
                    curTopY = 0;
                }
                if (curBottomY > realHeight - 1) {
                    curBottomY = realHeight - 1;
                }
                return Bitmap
                        .createBitmap(faceBitmap, curLeftX, curTopY, curWidth, curBottomY - curTopY + 1);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "getSmallBitmap error.", e);
        }

        return null;
    }

    /**
     * 旋转bitmap
     *
     * @param bitmap 待处理的bitmap 处理完成后，会将此bitmap做释放处理
     * @param degree 旋转角度
     * @return 旋转后的bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // createBitmap can return the source itself, for example for an identity matrix on an
        // immutable bitmap, so the source is recycled only when a new bitmap was made.
        if (!rotated.equals(bitmap)) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 获取Bitmap对象的实际占用内存的大小
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // From API 19, getAllocationByteCount counts the whole allocated buffer; before that the
        // size is rowBytes*height, for example 400*100=40000 for a 100x100 ARGB_8888 bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 将Bitmap转化为字节流<br>
     *     bytes的大小和bitmap的大小肯定不一样<br>
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at JPEG quality 100, so the bytes are neither the raw pixels nor the size
        // getBitmapSize reports.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap base64Img2Bitmap(String imgString) {
        // Base64.decode throws IllegalArgumentException on bad input; bytes that are not an image
        // make bytes2Bitmap return null.
        byte[] bytes = Base64.decode(imgString, Base64.NO_WRAP);
        return bytes2Bitmap(bytes);
    }

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 解析图片的旋转角度
     */
    public static int parseImageDegree(String filePath){
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored or unknown orientations fall through and keep 0, as does a file that cannot
            // be read.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
