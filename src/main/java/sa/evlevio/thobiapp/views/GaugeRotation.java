package sa.evlevio.thobiapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tilt gauge: a circle crossed by a line turned by the phone's roll, with a bubble moved up or
 * down by its pitch. It is green while the phone is held level for the photo (the same test as
 * GaugeFragment: pitch within ±5°, roll between 85° and 95°) and red otherwise.
 */
public class GaugeRotation extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pitchDegrees;
    private float rollDegrees = 90f;

    public GaugeRotation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param orientation [azimuth, pitch, roll] in radians, as filled by SensorManager.getOrientation.
     */
    public void updateRotation(float[] orientation) {
        pitchDegrees = (float) Math.toDegrees(orientation[1]);
        rollDegrees = (float) Math.toDegrees(orientation[2]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY) * 0.9f;
        float bubbleRadius = radius / 6f;
        int pitch = (int) pitchDegrees, roll = (int) rollDegrees;
        boolean level = pitch > -5 && pitch < 5 && roll > 85 && roll < 95;

        paint.setColor(level ? Color.GREEN : Color.RED);
        paint.setStrokeWidth(radius / 20f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Level is a roll of 90°, drawn as a horizontal line.
        canvas.save();
        canvas.rotate(rollDegrees - 90f, centerX, centerY);
        canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, paint);
        canvas.restore();

        // 45° of pitch or more puts the bubble at the rim.
        float offset = Math.max(-1f, Math.min(1f, pitchDegrees / 45f)) * (radius - bubbleRadius);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY + offset, bubbleRadius, paint);
    }
}
