/*
 * Stand-in for the view of the modified Lottie build the app was written against (not served):
 * only the members the app calls, drawing through the served Lottie 3.4.0 composition and
 * drawable. Animations and images are read from file paths, and while a Surface is set every
 * frame goes into that Surface instead of the screen, whether or not the view is in a window.
 */
package com.airbnb.lottie;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.io.FileInputStream;
import java.util.List;

public class LottieAnimationView extends ImageView {
    private final LottieDrawable drawable = new LottieDrawable();
    private Surface surface;
    private String imageAssetsFolder;

    public LottieAnimationView(Context context) {
        super(context);
        setImageDrawable(drawable);
    }

    /**
     * With a Surface, each frame is drawn into it (stretched to its size), the current one at
     * once, and nothing on screen; null draws on screen again.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        drawable.setScaleType(surface != null ? ScaleType.FIT_XY : getScaleType());
        if (surface != null) {
            drawToSurface();
        } else {
            invalidate();
        }
    }

    /** Loads the animation JSON at a file path. */
    public void setAnimation(String path) {
        try {
            // In this stub the string is a file-system path read with FileInputStream, and any
            // failure is only logged; real Lottie takes the name of a file in the app's assets.
            drawable.setComposition(LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(path), null).getValue());
            setImageDrawable(null);
            setImageDrawable(drawable);
        } catch (Exception e) {
            Log.d("bmw", "LottieAnimationView.setAnimation(" + path + ") e: " + e.getMessage());
        }
    }

    /** Images are read from this folder on disk under the file names the animation gives. */
    public void setImageAssetsFolder(String folder) {
        imageAssetsFolder = folder;
        // In this stub images are decoded from disk as folder/fileName; real Lottie reads this
        // folder inside the app's assets.
        drawable.setImageAssetDelegate(asset -> BitmapFactory.decodeFile(folder + "/" + asset.getFileName()));
    }

    public String getImageAssetsFolder() {
        return imageAssetsFolder;
    }

    public void setTextDelegate(TextDelegate textDelegate) {
        drawable.setTextDelegate(textDelegate);
    }

    public void setProgress(float progress) {
        drawable.setProgress(progress);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        drawable.addAnimatorListener(listener);
    }

    public List<KeyPath> resolveKeyPath(KeyPath keyPath) {
        return drawable.resolveKeyPath(keyPath);
    }

    public <T> void addValueCallback(KeyPath keyPath, T property, LottieValueCallback<T> callback) {
        drawable.addValueCallback(keyPath, property, callback);
    }

    /** Replaces the image asset with this id ("image_0", …). */
    public void updateBitmap(String id, Bitmap bitmap) {
        drawable.updateBitmap(id, bitmap);
    }

    public void loop(boolean loop) {
        drawable.setRepeatCount(loop ? LottieDrawable.INFINITE : 0);
    }

    public void cancelAnimation() {
        drawable.cancelAnimation();
    }

    /** Starts even when the view is in no window. */
    public void playAnimation() {
        // Real Lottie waits until the view is shown before playing.
        drawable.playAnimation();
    }

    public void resumeAnimation() {
        drawable.resumeAnimation();
    }

    /** Ends the animation at once, telling listeners onAnimationEnd. */
    public void endAnimation() {
        drawable.endAnimation();
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (surface != null && dr == drawable) {
            drawToSurface();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (surface == null) {
            super.draw(canvas);
        }
    }

    private void drawToSurface() {
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            drawable.setBounds(bounds);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Log.d("bmw", "LottieAnimationView.drawToSurface() e: " + e.getMessage());
        }
    }
}
