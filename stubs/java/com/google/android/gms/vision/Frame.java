// Stand-in for Google Play services Vision (not served here): an image (bitmap or NV21 bytes) with its metadata.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {

    public static class Metadata {
        int width;
        int height;
        int id;
        long timestampMillis;
        int rotation;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public long getTimestampMillis() {
            return timestampMillis;
        }

        public int getRotation() {
            return rotation;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.metadata.width = bitmap.getWidth();
            frame.metadata.height = bitmap.getHeight();
            return this;
        }

        /** NV21 image data of the given size. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // Ignores format and buffer size; the library's builder throws
            // IllegalArgumentException for null data, a buffer smaller than width times height
            // bytes, or an unsupported format.
            frame.data = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Builder setId(int id) {
            frame.metadata.id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            frame.metadata.timestampMillis = timestampMillis;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.metadata.rotation = rotation;
            return this;
        }

        public Frame build() {
            if (frame.bitmap == null && frame.data == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            return frame;
        }
    }

    private final Metadata metadata = new Metadata();
    private Bitmap bitmap;
    private ByteBuffer data;

    private Frame() {
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The luminance plane: the image data as given, or the grey levels of the bitmap. */
    public ByteBuffer getGrayscaleImageData() {
        if (data != null) {
            return data;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Sized as NV21 with the chroma bytes set to 128; the library returns just the
        // width-times-height luminance bytes.
        byte[] grey = new byte[w * h * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (byte) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000);
        }
        for (int i = pixels.length; i < grey.length; i++) {
            grey[i] = (byte) 128;
        }
        return ByteBuffer.wrap(grey);
    }
}
