/*
 * Draws a ring chart whose segments are proportional to the values given to setParts. setParts
 * stores the values, turns them into sweep angles and asks for a redraw. onSizeChanged sets the
 * stroke width and builds the paints and bounds that onDraw uses, so a draw needs a size change
 * first. onDraw starts at the top and goes clockwise, drawing each segment in one base color with
 * fading alpha, then a thin white gap arc.
 */
package com.dorsalix.zool.arate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RateView extends View {
    private RectF arcBounds; // 绘制扇形的区域矩形
    private float[] sweepAngles; // 按顺序记录各扇形的绘制角度
    private Paint segmentPaint; // 扇形画笔
    private Paint remainderPaint; // 间隔画笔

    private int viewWidth; // View 的宽度
    private int viewHeight; // View 的高度
    private int diameter; // 直径，包括边框长度
    private int strokeWidth; // 圆弧 边框长度

    private long[] parts; // 每个部分的数值
    private float startAngle; // 起始角度
    private float gapAngle = 1f; // 各扇形之间的间距角度
    /**
     * Base color for every segment; withAlpha replaces its alpha byte for each one.
     */
    private int remainderColor = 0xff78b8ff;
    public RateView(Context context) {
        this(context, null);
    }

    public RateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Canvas angles run clockwise from three o'clock, so -90 is twelve o'clock.
        startAngle = -90;
    }

    /**
     * Alpha 0.5 becomes 127, or 0x7F000000, giving 0x7F78B8FF with the base color.
     */
    private int withAlpha(int originalColor, float alpha) {
        int alphaInt = (int) (alpha * 255) << 24;
        return alphaInt | (0xffffff & originalColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // Only the stroke width is derived from this; the arc bounds use the full width and
        // height.
        diameter = Math.min(viewWidth, viewHeight);
        initialize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (parts == null)
            return;

        // drawSegment and drawRemainder both advance startAngle, so each redraw must start again
        // from the top.
        startAngle = -90;
        // 每个扇形依次降低透明度
        float alpha = 1f;
        // With three segments, delta is 0.25 and the alphas are 1, 0.75 and 0.5, so none reaches
        // zero.
        float delta = 1f / (sweepAngles.length + 1);
        for (float sweepAngle : sweepAngles) {
            drawSegment(canvas, sweepAngle, withAlpha(remainderColor, alpha));
            drawRemainder(canvas);
            alpha -= delta;
        }
    }

    private void initialize() {
        createPaints();
    }

    private void drawSegment(Canvas canvas, float sweepAngle, int color) {
        segmentPaint.setColor(color);
        // The stroke is centred on the path, so insetting by a full stroke leaves a margin of half
        // a stroke; at 200x200 the stroke is 25 and the rect spans 25 to 175.
        arcBounds.set(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, segmentPaint);
        startAngle += sweepAngle;
    }

    private void drawRemainder(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, gapAngle, false, remainderPaint);
        startAngle += gapAngle;
    }

    private void createPaints() {
        arcBounds = new RectF();
        // One eighth of the smaller side: 200 gives 25.
        strokeWidth = (int)(1f * diameter / 8);
        segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setStyle(Paint.Style.STROKE);
        segmentPaint.setStrokeWidth(strokeWidth);

        remainderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        remainderPaint.setStyle(Paint.Style.STROKE);
        remainderPaint.setStrokeWidth(strokeWidth);
        remainderPaint.setColor(0xFFFFFFFF);
    }

    private void computeAngles() {
        sweepAngles = new float[parts.length];
        long total = 0;
        for (long part : parts) {
            total += part;
        }

        // One gap per part is taken out first; parts 1, 1 and 2 give 357 degrees and sweeps of
        // 89.25, 89.25 and 178.5, plus three 1-degree gaps, 360 in total.
        float total_angle = 360f - parts.length * gapAngle;
        for (int i = 0; i < sweepAngles.length; i++) {
            sweepAngles[i] = (1f * parts[i] / total) * total_angle;
        }
    }

    public void setParts(long[] parts) {
        if (parts.length == 0) {
            // An empty array still draws a ring of four equal segments.
            parts = new long[]{1, 1, 1, 1};
        }
        this.parts = parts;
        computeAngles();
        // Only schedules onDraw; the new angles are used on the next draw.
        this.invalidate();
    }

}
