/*
 * Shows a round image whose size follows the recognizer volume. Each update crops a centered
 * square from the voice_full drawable, rounds it into a circle and puts it in img_full. onCreate
 * draws a 200 px radius first, and Volumn redraws on every volume change. onStop recycles the last
 * bitmaps, and onStart redraws after that.
 */
package com.calrarex.androidLib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.widget.ImageView;

public class VolumnDlg extends Dialog {
    static final String TAG = VolumnDlg.class.getSimpleName();
    public VolumnDlg(Context context) {
        super(context);

    }

    /**
     * mImageFull is set only here, so Volumn works only after show() has created the dialog.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank2);
        mImageFull = findViewById(R.id.img_full);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        circleBitmap(200);
    }

    ImageView mImageFull;
    Bitmap bitmap;

    /**
     * 初始化圆角矩形的圆角半径为10px
     * <p/>
     * 使用RoundedBitmapDrawableFactory.create(res, bitmap)创建
     */
    private void initRoundedDrawable() {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.voice_full);
        RoundedBitmapDrawable drawable =
                RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
        drawable.setCornerRadius(10);
        drawable.setAntiAlias(true);
        mImageFull.setImageDrawable(drawable);

    }

    public void Volumn(int volume) {

        // Scales volume/100 onto 570 and adds 10, then triples the result as the radius: volume 0
        // gives 30 px, 50 gives 295 → 885 px, 100 gives 580 → 1740 px.
        int min = 10;
        int max = 580 - min;
        int num = (int) (max * (volume / 100.f) + min);
        circleBitmap(num * 3);
    }

    Bitmap circle;

    private void circleBitmap(int radius) {
        // Decodes the resource again on every volume update; the previous bitmaps are not recycled
        // here, only in onStop, and onStart draws again after that.
        bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.voice_full);
        circle = null;

        int width = bitmap.getWidth();

        int height = bitmap.getHeight();

        int trimSize = Math.min(width, height);
        int maxSize = Math.max(width, height);
        // delta trims the crop so its side is 2*radius; once radius reaches half the shorter side,
        // delta is 0 and the whole square is used. Example: 400x400 image, radius 30 → delta 170,
        // crop 60x60 at (170,170).
        int delta = radius < (trimSize / 2) ? trimSize / 2 - radius : 0;
        int paddingx = delta;
        int paddingy = delta;
        if (width == height) {
            circle = Bitmap.createBitmap(bitmap,delta,delta,trimSize-2*delta,trimSize-2*delta);

        }else if(width > height){
            // For a wide image, the extra width is split evenly on both sides so the square stays
            // centered; e.g. 600x400 with delta 0 starts the crop at x 100.
            paddingx = (maxSize - trimSize) / 2 + delta;
            circle = Bitmap.createBitmap(bitmap, paddingx, paddingy, trimSize-2 * delta, trimSize-2 * delta);
        }else{
            paddingy = (maxSize - trimSize)/2 + delta;

            circle = Bitmap.createBitmap(bitmap, paddingx, paddingy, trimSize-2 * delta, trimSize-2 * delta);
        }

        RoundedBitmapDrawable drawable =
                RoundedBitmapDrawableFactory.create(getContext().getResources(), circle);
        // Capping the corner radius at half the square's side turns the square crop into a full
        // circle, e.g. radius 30 on a 60 px crop.
        drawable.setCornerRadius(Math.min(radius, trimSize / 2));
        drawable.setAntiAlias(true);
        // Left and top padding equal to the crop offset shift the smaller image right and down by
        // the amount that was trimmed.
        mImageFull.setPadding(paddingx, paddingy, 0, 0);
        mImageFull.setImageDrawable(drawable);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Shown again after onStop recycled the bitmaps, the dialog draws its circle afresh.
        if (circle != null && circle.isRecycled())
            circleBitmap(200);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (circle != null) {
            circle.recycle();
        }
        Log.e(TAG, "onStop");
    }


}
