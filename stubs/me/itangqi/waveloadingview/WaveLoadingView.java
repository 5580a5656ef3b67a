// Small working replacement for the WaveLoadingView library: a sine wave fills the view up to
// its progress (0..100, below 0 is empty); a new progress is reached by animating the level.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    public enum ShapeType {
        RECTANGLE
    }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private ShapeType shapeType = ShapeType.RECTANGLE;
    private int amplitudeRatio = 50;
    private long animDuration = 1000;
    private int progressValue;
    private float level;
    private ValueAnimator animator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(Color.argb(170, 100, 181, 246));
    }

    /**
     * The shape is only stored: onDraw never reads it and always fills the whole rectangle, while
     * the library's view clips the wave to the chosen shape.
     */
    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /**
     * The wave's amplitude in thousandths of the height, kept to 0..100 (at most a tenth).
     */
    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = Math.max(0, Math.min(amplitudeRatio, 100));
        invalidate();
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        float target = Math.max(0, Math.min(progressValue, 100)) / 100f;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(level, target);
        animator.setDuration(animDuration);
        animator.addUpdateListener(animation -> {
            level = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public int getProgressValue() {
        return progressValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (level <= 0 || width == 0) {
            return;
        }
        float top = height * (1 - level);
        float amplitude = height * amplitudeRatio / 1000f;
        wavePath.reset();
        wavePath.moveTo(0, height);
        // The wave moves only when the level changes and otherwise stands still, unlike the
        // library, which keeps shifting it sideways.
        for (int x = 0; x <= width; x += 4) {
            wavePath.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * x / width));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
