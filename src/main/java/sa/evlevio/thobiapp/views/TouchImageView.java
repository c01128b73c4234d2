package sa.evlevio.thobiapp.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image fitted to the view and lets the user pinch-zoom it (1x to 4x)
 * and drag it around. The image never leaves the view: it stays centred on any axis where it is
 * smaller than the view.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /** Zoom relative to the fitted image. */
    private float zoom = 1f;
    private float lastFocusX, lastFocusY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Pans by the movement of the centre of all fingers on screen, so both one-finger drags and
     * two-finger pinches move the image. The centre is re-read whenever a finger goes down or up,
     * so the image does not jump.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        int liftedIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != liftedIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float focusX = sumX / count, focusY = sumY / count;
        if (action == MotionEvent.ACTION_MOVE) {
            imageMatrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
            applyMatrix();
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        return true;
    }

    /**
     * Resets to the whole image fitted and centred. Skipped while the superclass constructor runs
     * (the fields are not set yet) and until both the view and the image have a size.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (scaleDetector == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    /** Keeps the image inside the view, then shows the matrix. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float correction(float start, float end, float viewSize) {
        if (end - start <= viewSize)
            return (viewSize - start - end) / 2f;
        if (start > 0)
            return -start;
        return end < viewSize ? viewSize - end : 0;
    }
}
