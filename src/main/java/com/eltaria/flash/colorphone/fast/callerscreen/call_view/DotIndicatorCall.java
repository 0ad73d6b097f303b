/*
 * Draws a row of page dots for a RecyclerView and animates the move of the selected dot to a
 * neighbour. The move is shown as two circle pairs, one shrinking and one growing, each joined by
 * a curved bridge. A pager feeds onPageScrolled, which picks the direction and the progress, and
 * setProgress splits that progress into an outward half and a return half. updateForward or
 * updateBackward then turn the shared fields (progress, the two fractions, selectedIndex) into
 * circle centres, radii and two Paths, which onDraw paints. itemCount is set only by
 * attachRecyclerView, so no static dots are drawn before it is called.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

public class DotIndicatorCall extends View {
    /**
     * Direction values compared against direction. RIGHT selects updateForward and makes onDraw
     * hide dots selectedIndex and selectedIndex+1; LEFT selects updateBackward and hides
     * selectedIndex and selectedIndex-1.
     */
    public static int DIRECTION_LEFT = 1;
    public static int DIRECTION_RIGHT = 2;
    /**
     * Centres of the four animated circles. First and second are drawn with the selected paint,
     * third and fourth with the unselected paint, and every update rewrites all of them.
     */
    float firstCx;
    float firstCy;
    float secondCx;
    float secondCy;
    float thirdCx;
    float thirdCy;
    float fourthCx;
    float fourthCy;

    /**
     * Raw, not eased: lerpByProgress uses it directly for the bridge control points, while the
     * radii use its eased value.
     */
    private float progress;               // 0.0 ~ 1.0
    private int itemCount;
    /**
     * Start, end and control points of path1, the selected-colour bridge; path2 keeps its points
     * in locals.
     */
    float ctrlX;
    float ctrlY;
    float startX;
    float startY;
    float endX;
    float endY;

    private int direction;
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private int selectedColor;
    private int unselectedColor;

    private float firstRadius;
    private float secondRadius;
    private float thirdRadius;
    private Path path1 = new Path();
    private Path path2 = new Path();

    private float fourthRadius;
    /**
     * Pixel defaults used when the XML attributes are absent. centerY is both the vertical centre
     * and the selected dot's radius, so the selected dot fills the view's height of 2*centerY;
     * dotRadius is the unselected dot's radius.
     */
    private float dotSpacing=80;
    private float centerY=30;
    private float dotRadius=20;

    private boolean isDragging = false;
    /**
     * Only setProgress and resetProgress write these. At progress p up to 0.5, out is 2p and in is
     * 0; above 0.5, out stays 1 and in is 2p-1, so the two halves run one after the other.
     */
    private float outFraction = 0; // 前半段（外移）0~1
    private float inFraction = 0;  // 后半段（回中）0~1

    private int selectedIndex = 0; // 当前选中 dot 索引

    /**
     * Selector values for interpolate: phaseOne reads outFraction, and any other value, including
     * phaseTwo, reads inFraction.
     */
    private int phaseOne = 1; // 前半段
    private int phaseTwo = 2; // 后半段

    /**
     * Eases the radii. At progress 0.5 it returns 0.5, so both selected circles then have radius
     * centerY/2.
     */
    Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public DotIndicatorCall(Context context) {
        this(context, null);
    }

    public DotIndicatorCall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicatorCall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initPaints();
    }

    private void initAttrs(AttributeSet attrs) {
        // Each read falls back to the field's current value or to the given color.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DotIndicatorCall);
        selectedColor = ta.getColor(R.styleable.DotIndicatorCall_dotSelectedColor, Color.WHITE);
        unselectedColor = ta.getColor(R.styleable.DotIndicatorCall_dotUnselectedColor, 0xFFAAAAAA);
        // The selected-radius attribute is read into centerY, which sets both the selected dot's
        // radius and the row's vertical centre.
        centerY = ta.getDimension(R.styleable.DotIndicatorCall_dotSelectedRadius, centerY);
        dotRadius = ta.getDimension(R.styleable.DotIndicatorCall_dotUnselectedRadius, dotRadius);
        dotSpacing = ta.getDimension(R.styleable.DotIndicatorCall_dotSpacing, dotSpacing);
        ta.recycle();
    }

    /**
     * Builds the two fill paints from the colours read in initAttrs, so initAttrs must run first;
     * the colours are not read again later.
     */
    private void initPaints() {
        Paint sp = new Paint(Paint.ANTI_ALIAS_FLAG);
        sp.setColor(selectedColor);
        sp.setStyle(Paint.Style.FILL);
        sp.setAntiAlias(true);
        sp.setDither(true);
        selectedPaint = sp;

        Paint up = new Paint(Paint.ANTI_ALIAS_FLAG);
        up.setColor(unselectedColor);
        up.setStyle(Paint.Style.FILL);
        up.setAntiAlias(true);
        up.setDither(true);
        unselectedPaint = up;
    }

    /**
     * x centre of a dot before padding. The formula reduces to centerY +
     * index*(2*dotRadius+dotSpacing), so the index-0 branch gives the same value; with defaults
     * 30, 20 and 80, dots 0, 1 and 2 sit at 30, 150 and 270.
     */
    private float getDotX(int index) {
        if (index == 0) return centerY;
        return ((centerY - dotRadius) + dotRadius + index * (2 * dotRadius + dotSpacing));
    }

    /**
     * Linear blend: progress 0 gives start and 1 gives end; values outside 0..1 extrapolate.
     */
    public float lerp(float start, float end, float progress) {
        return start + progress * (end - start);
    }

    /**
     * Same as lerp but uses the raw field progress instead of an eased value; used for the bridge
     * control points.
     */
    public float lerpByProgress(float start, float end) {
        return start + this.progress * (end - start);  // 使用 this.progress
    }

    /**
     * Rebuilds the rightward swap from selectedIndex to selectedIndex+1. The selected circle
     * shrinks from centerY to 0 and, in the second half, slides toward the next dot. A second
     * selected circle grows from 0 to centerY and, in the first half, slides from the current
     * dot's right edge to the next dot. Example at progress 0.5: eased 0.5, outFraction 1,
     * inFraction 0, so firstCx is still at the current dot, secondCx has reached the next one, and
     * both radii are centerY/2.
     */
    private void updateForward(){
        path1.reset();
        path2.reset();
        float interpolatedProgress =interpolator.getInterpolation(progress);
        // 左侧大圆向右移动并变小
        firstCx = interpolate(getDotX(selectedIndex), getDotX(selectedIndex+ 1)-centerY,phaseTwo);
        firstCy = centerY;
        firstRadius = lerp(centerY, 0f, interpolatedProgress);
        //第一个圆一边的固定点
        double radians = Math.toRadians(interpolate(45, 0f,phaseOne));  // 转换角度为弧度
        float sinValue = (float) (Math.sin(radians)*firstRadius);
        float cosValue = (float) (Math.cos(radians)*firstRadius);

        // 右侧圆向右移动并变大
        secondCx = interpolate(getDotX(selectedIndex)+centerY, getDotX(selectedIndex+1),phaseOne);
        secondCy = centerY;
        secondRadius = lerp(0f,  centerY, interpolatedProgress);
        //第二个圆另一边固定点
        double radians2 = Math.toRadians(interpolate(0,45, phaseTwo));  // 转换角度为弧度
        float sinValue2 = (float) (Math.sin(radians2)*secondRadius);
        float cosValue2 = (float) (Math.cos(radians2)*secondRadius);

        // Top attach points: sin*r right of the first centre and sin*r left of the second, each
        // cos*r above centerY. The bottom points reuse the same offsets mirrored below centerY.
        startX = firstCx+sinValue;
        startY = firstCy-cosValue;
        endX = secondCx-sinValue2;
        endY = secondCy-cosValue2;
        ctrlX=lerpByProgress(getDotX(selectedIndex)+centerY, getDotX(selectedIndex+1)-centerY);
        ctrlY = centerY;
        // Closed outline: top curve from the first circle to the second, straight down the second
        // circle's chord, bottom curve back, then up the first circle's chord. Both curves are
        // pulled toward the centre line at ctrlX, which gives the bridge a narrow waist.
        path1.moveTo(startX, startY);
        path1.quadTo(ctrlX, ctrlY, endX, endY); // 控制点在两点中间 y=centerY
        path1.lineTo(endX, centerY+cosValue2);
        path1.quadTo(ctrlX, centerY, startX, startY+cosValue*2);
        path1.lineTo(startX, startY);


        // 右侧圆向左移动并变小
        fourthCx = interpolate(getDotX(selectedIndex+1), getDotX(selectedIndex)+dotRadius,phaseTwo);
        fourthCy = centerY;
        fourthRadius = lerp(dotRadius, 0f, interpolatedProgress);
        double radians3 = Math.toRadians(interpolate(45, 0,phaseOne));  // 转换角度为弧度
        float sinValue3 = (float) (Math.sin(radians3)*fourthRadius);
        float cosValue3 = (float) (Math.cos(radians3)*fourthRadius);

        // 另一侧圆向左移动并变大
        thirdCx = interpolate(getDotX(selectedIndex+1)-dotRadius, getDotX(selectedIndex),phaseOne);
        thirdCy = centerY;
        thirdRadius = lerp(0f, dotRadius, interpolatedProgress);
        double radians4 = Math.toRadians(interpolate(0,45, phaseTwo));  // 转换角度为弧度
        float sinValue4 = (float) (Math.sin(radians4)*thirdRadius);
        float cosValue4 = (float) (Math.cos(radians4)*thirdRadius);

        // Same outline as path1 mirrored in x: the start lies left of fourthCx and the end right
        // of thirdCx because this bridge runs leftward.
        float startX2 = fourthCx-sinValue3;
        float startY2 = fourthCy-cosValue3;
        float endX2 = thirdCx+sinValue4;
        float endY2 = thirdCy-cosValue4;
        float ctrlX2 =lerpByProgress(getDotX(selectedIndex+1)-dotRadius, getDotX(selectedIndex)+dotRadius);
        float ctrlY2 = centerY;
        path2.moveTo(startX2, startY2);
        path2.quadTo(ctrlX2, ctrlY2, endX2, endY2); // 控制点在两点中间 y=centerY
        path2.lineTo(endX2, centerY+cosValue4);
        path2.quadTo(ctrlX2, centerY, startX2, cosValue3*2+startY2);
        path2.lineTo(startX2, startY2);
    }

    /**
     * Mirror of updateForward for a leftward swap to selectedIndex-1. Every horizontal offset
     * changes sign, while the radii, angles and two-half timing stay the same.
     */
    private void updateBackward(){
        path1.reset();
        path2.reset();
        float interpolatedProgress =interpolator.getInterpolation(progress);
        // 右侧大圆向左移动并变小
        firstCx = interpolate(getDotX(selectedIndex), getDotX(selectedIndex-1)+centerY,phaseTwo);
        firstCy = centerY;
        firstRadius = lerp(centerY, 0f, interpolatedProgress);
        //第一个圆一边的固定点
        double radians = Math.toRadians(interpolate(45, 0f,phaseOne));  // 转换角度为弧度
        float sinValue = (float) (Math.sin(radians)*firstRadius);
        float cosValue = (float) (Math.cos(radians)*firstRadius);

        // 左侧圆向左移动并变大
        secondCx = interpolate(getDotX(selectedIndex)-centerY, getDotX(selectedIndex-1),phaseOne);
        secondCy = centerY;
        secondRadius = lerp(0f,  centerY, interpolatedProgress);
        //第二个圆另一边固定点
        double radians2 = Math.toRadians(interpolate(0,45, phaseTwo));  // 转换角度为弧度
        float sinValue2 = (float) (Math.sin(radians2)*secondRadius);
        float cosValue2 = (float) (Math.cos(radians2)*secondRadius);
        // Signs are flipped relative to updateForward: the start is left of firstCx and the end
        // right of secondCx.
        startX = firstCx-sinValue;
        startY = firstCy-cosValue;
        endX = secondCx+sinValue2;
        endY = secondCy-cosValue2;
        ctrlX=lerpByProgress(getDotX(selectedIndex)-centerY, getDotX(selectedIndex-1)+centerY);
        ctrlY = centerY;
        path1.moveTo(startX, startY);
        path1.quadTo(ctrlX, ctrlY, endX, endY); // 控制点在两点中间 y=centerY
        path1.lineTo(endX, centerY+cosValue2);
        path1.quadTo(ctrlX, centerY, startX, startY+cosValue*2);
        path1.lineTo(startX, startY);

        // 左侧圆向右移动并变小
        fourthCx = interpolate(getDotX(selectedIndex-1), getDotX(selectedIndex)-dotRadius,phaseTwo);
        fourthCy = centerY;
        fourthRadius = lerp(dotRadius, 0f, interpolatedProgress);
        double radians3 = Math.toRadians(interpolate(45, 0,phaseOne));  // 转换角度为弧度
        float sinValue3 = (float) (Math.sin(radians3)*fourthRadius);
        float cosValue3 = (float) (Math.cos(radians3)*fourthRadius);

        // 另一侧圆向右移动并变大
        thirdCx = interpolate(getDotX(selectedIndex-1)+dotRadius, getDotX(selectedIndex),phaseOne);
        thirdCy = centerY;
        thirdRadius = lerp(0f, dotRadius, interpolatedProgress);
        double radians4 = Math.toRadians(interpolate(0,45, phaseTwo));  // 转换角度为弧度
        float sinValue4 = (float) (Math.sin(radians4)*thirdRadius);
        float cosValue4 = (float) (Math.cos(radians4)*thirdRadius);


        float startX2 = fourthCx+sinValue3;
        float startY2 = fourthCy-cosValue3;
        float endX2 = thirdCx-sinValue4;
        float endY2 = thirdCy-cosValue4;
        float ctrlX2 =lerpByProgress(getDotX(selectedIndex-1)+dotRadius, getDotX(selectedIndex)-dotRadius);
        float ctrlY2 = centerY;
        path2.moveTo(startX2, startY2);
        path2.quadTo(ctrlX2, ctrlY2, endX2, endY2); // 控制点在两点中间 y=centerY
        path2.lineTo(endX2, centerY+cosValue4);
        path2.quadTo(ctrlX2, centerY, startX2, cosValue3*2+startY2);
        path2.lineTo(startX2, startY2);
    }

    /**
     * Blends v1 toward v2 by outFraction for phaseOne and by inFraction for any other phase.
     * Example with v1 45 and v2 0 at progress 0.25: outFraction is 0.5, so the result is 22.5.
     */
    public float interpolate(float v1, float v2, int phase){
        float v;
        if(phase==phaseOne){
            v = v1 + (v2 - v1) * outFraction;
        } else {
            v = v1 + (v2 - v1) * inFraction;
        }
        return v;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        // Reads the item count once, so the adapter must already be set, and a later change in
        // count needs another call. Direction is reset to RIGHT. No scroll listener is added, so
        // the caller must feed onPageScrolled.
        this.itemCount = recyclerView.getAdapter().getItemCount();
        direction = DIRECTION_RIGHT;
    }

    /**
     * 监听页面的滑动
     * @param position 当前页起点
     * @param offset   滑动偏移（0~1）
     */
    public void onPageScrolled(int position, float offset) {
        // An offset of exactly 0 means the scroll rests on position: that dot becomes selected and
        // the animation is redrawn at rest. value then equals selectedIndex, so neither branch
        // below runs.
        if( offset==0){
            selectedIndex=position;
            Log.d("DotIndicator","到达");
            resetProgress();
            if(direction == DIRECTION_RIGHT) {
                updateForward();
            } else {
                updateBackward();
            }
            invalidate();
        }
        // Compares the continuous page position with the selected dot. Example: selectedIndex 2,
        // position 1, offset 0.7 gives value 1.7, a leftward move with progress 1 - 0.7 = 0.3. A
        // value more than one page away simply makes position the selected dot, with no progress
        // update.
        float value = position + offset;
        if(value-selectedIndex>0){
            direction = DIRECTION_RIGHT;
            if(value >selectedIndex+1) { //快速
                selectedIndex=position;
                Log.d("DotIndicator","向左快速滑动");
            }
            else{
                setProgress(offset);
            }
        } else if(value-selectedIndex<0){
            direction = DIRECTION_LEFT;
            if(value <selectedIndex-1) {
                selectedIndex=position;
                Log.d("DotIndicator","向右快速滑动");
            }
            else{
                setProgress(1-offset);
            }
        }
    }

    public void setProgress(float progress) {
        // A progress of exactly 0 acts as a reset: the fractions are cleared, the shapes are
        // rebuilt at rest and the method returns early.
        if(progress==0) {
            Log.d("DotIndicator","拦截");
            resetProgress();
            if(direction == DIRECTION_RIGHT) {
                updateForward();
            } else {
                updateBackward();
            }
            invalidate();
            return;
        }

        this.progress = progress;

        // 前半段：外移
        if (progress <= 0.5f) {
            outFraction = progress / 0.5f; // 映射到 0~1
            inFraction = 0;
        } else {
            // 后半段：回中
            inFraction = (progress - 0.5f) / 0.5f;
            outFraction = 1f;
        }
        // direction must be set before this point: it picks which rebuild runs, and onDraw uses it
        // to choose which dots to hide.
        if(direction == DIRECTION_RIGHT) {
            updateForward();
        } else {
            updateBackward();
        }
        invalidate();
        Log.d("DotIndicator","刷新");
    }

    public void resetProgress() {
        // Clears only the animation state; the shapes keep their old values until an update method
        // runs, which is why each caller runs one next.
        outFraction = inFraction = 0;
        this.progress = 0;
    }

    /**
     * Jumps to index with no animation and rebuilds the rest shapes for the current direction.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        resetProgress();
        if(direction == DIRECTION_RIGHT) {
            updateForward();
        } else {
            updateBackward();
        }
        invalidate();
    }

    public void setDirection(int direction) {
        // Stores the direction only; nothing is rebuilt or redrawn until the next setProgress,
        // setSelectedIndex or onPageScrolled call.
        this.direction = direction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters. Static grey dots go first, skipping the two in the swap, then the
        // animated grey pair and its bridge, then the selected pair and bridge on top so the
        // selected colour covers any overlap. Everything is shifted by the left and top padding.
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        for (int i = 0; i < itemCount; i++) {
            if(direction == DIRECTION_RIGHT) {
                if(i == selectedIndex || i == selectedIndex +1){
                    continue;
                }
                float x = getDotX(i);
                canvas.drawCircle(x, centerY, dotRadius, unselectedPaint);
            } else if(direction == DIRECTION_LEFT) {
                if(i == selectedIndex || i == selectedIndex-1 ){
                    continue;
                }
                float x = getDotX(i);
                canvas.drawCircle(x, centerY, dotRadius, unselectedPaint);
            }
        }
        canvas.drawCircle(thirdCx, thirdCy, thirdRadius, unselectedPaint);
        canvas.drawCircle(fourthCx, fourthCy, fourthRadius, unselectedPaint);
        canvas.drawPath(path2, unselectedPaint);
        canvas.drawCircle(secondCx, secondCy, secondRadius, selectedPaint);
        canvas.drawCircle(firstCx, firstCy, firstRadius, selectedPaint);
        canvas.drawPath(path1, selectedPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width is the side margins 2*(centerY - dotRadius) plus every dot and gap;
        // desired height is the selected dot's diameter; both add padding. With defaults and 3
        // items that is 20 + 120 + 160 = 300 wide and 60 tall. EXACTLY takes the parent size,
        // AT_MOST caps the desired size, and UNSPECIFIED keeps it.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth = (int) ((centerY - dotRadius) * 2 + 2 * dotRadius * itemCount + dotSpacing * (itemCount - 1) + getPaddingLeft() + getPaddingRight());
        int desiredHeight = (int) (centerY * 2 + getPaddingTop() + getPaddingBottom());

        int width = desiredWidth;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(widthSize, desiredWidth);
        }

        int height = desiredHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, desiredHeight);
        }
        setMeasuredDimension(width, height);
    }
}
