/*
 * Robolectric tests for BitmapUtil in NATIVE graphics mode, where Android's real graphics code
 * runs, so pixels, JPEG coding and rotation work on the JVM. They cover cropping a face box from a
 * frame, rotation and when the input is recycled, the JPEG and Base64 round trip, the degree read
 * from EXIF, and an NV21 frame. Bitmaps are blank ARGB_8888, so only sizes, identity and recycling
 * are checked.
 */
package com.pingan.pabrlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    private static Bitmap bitmap(int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, which the size check below relies on.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void smallBitmapEnlargesFaceBoxWithinFrame() {
        Bitmap face = bitmap(640, 480);
        Bitmap box = BitmapUtil.getSmallBitmap(new byte[1], 100, 100, 200, 300, 640, 480,
                BitmapUtil.CV_ROTATE_180, face);
        // The box comes out larger than the given coordinates, but its 469 height still fits the
        // frame's 480.
        assertEquals(291, box.getWidth());
        assertEquals(469, box.getHeight());
        // A 640x480 frame turned 90 degrees is 480 wide and 640 high.
        box = BitmapUtil.getSmallBitmap(new byte[1], 200, 200, 300, 400, 640, 480,
                BitmapUtil.CV_ROTATE_90_CLOCKWISE, bitmap(480, 640));
        // Here 620 fits the 640 height of the turned frame.
        assertEquals(348, box.getWidth());
        assertEquals(620, box.getHeight());
        // A negative coordinate gives null, and so does empty frame data.
        assertNull(BitmapUtil.getSmallBitmap(new byte[1], -1, 100, 200, 300, 640, 480,
                BitmapUtil.CV_ROTATE_180, face));
        assertNull(BitmapUtil.getSmallBitmap(new byte[0], 100, 100, 200, 300, 640, 480,
                BitmapUtil.CV_ROTATE_180, face));
    }

    @Test
    public void rotateRecyclesInputOnlyWhenANewBitmapIsMade() {
        Bitmap input = bitmap(40, 20);
        Bitmap turned = BitmapUtil.rotateBitmap(input, 90);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue(input.isRecycled());

        Bitmap immutable = bitmap(40, 20).copy(Bitmap.Config.ARGB_8888, false);
        assertSame(immutable, BitmapUtil.rotateBitmap(immutable, 360));
        assertFalse(immutable.isRecycled());
    }

    @Test
    public void jpegBytesAndBase64GiveBackTheSize() {
        byte[] jpeg = BitmapUtil.bitmap2Bytes(bitmap(40, 20));
        Bitmap back = BitmapUtil.base64Img2Bitmap(Base64.encodeToString(jpeg, Base64.NO_WRAP));
        assertEquals(40, back.getWidth());
        assertEquals(20, back.getHeight());
        // The decoded 40x20 bitmap is 40 * 20 * 4 = 3200 bytes.
        assertEquals(40 * 20 * 4, BitmapUtil.getBitmapSize(back));
    }

    @Test
    public void imageDegreeComesFromExif() throws Exception {
        File file = File.createTempFile("face", ".jpg");
        file.deleteOnExit();
        // Writes a real 8x8 JPEG so that ExifInterface can save an orientation tag into it.
        Files.write(file.toPath(), BitmapUtil.bitmap2Bytes(bitmap(8, 8)));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, BitmapUtil.parseImageDegree(file.getPath()));
        // A file that does not exist gives 0 degrees rather than an exception.
        assertEquals(0, BitmapUtil.parseImageDegree(file.getPath() + ".missing"));
    }

    @Test
    public void nv21FrameGivesNullWhereTheHostCannotEncodeJpeg() {
        // An NV21 frame is a full-size luma plane plus half as much chroma, so 16 * 16 * 3 / 2 =
        // 384 bytes.
        byte[] nv21 = new byte[16 * 16 * 3 / 2];
        assertNull(BitmapUtil.getBitmap(16, 16, nv21, BitmapUtil.CV_ROTATE_90_CLOCKWISE, 90));
    }
}
