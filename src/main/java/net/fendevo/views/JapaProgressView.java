/*
 * Draws a horizontal stacked bar of four slot counts over a filled background, each segment in its
 * slot's color. Each count setter stores the value, calls recomputeMax so the scale maximum is
 * never below the sum of the counts, then invalidates to trigger a redraw. onDraw turns counts
 * into pixel widths with contentWidth / mMaxCount and lays the segments left to right. Colors come
 * from styled attributes read once at construction.
 */
package net.fendevo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.fendevo.app.R;

public class JapaProgressView extends View {
    private Paint mPaint = new Paint();
    private Paint mBackground = new Paint();
    private Paint mDelimiter = new Paint();
    /**
     * Starting scale maximum, the value resetMaxCount restores, and the position of the delimiter.
     */
    private static int DEFAULT_MAX_JAPA = 16;
    /**
     * Count that fills the whole content width; recomputeMax keeps it at least totalCount().
     */
    private int mMaxCount = DEFAULT_MAX_JAPA;
    /**
     * One count per slot, indexed the same as colors.
     */
    private int[] mJapaCounts = {0, 0, 0, 0};

    /**
     * Segment color per slot index; an instance field, so attribute overrides in init affect only
     * this view.
     */
    private int [] colors = {
            0x90FFCC00,
            0x90FF9D00,
            0x90D9268C,
            0x90337CD6
    };


    public JapaProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public JapaProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public JapaProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Every constructor ends here; the TypedArray is recycled once the colors are read, and
     * recomputeMax has no effect yet because all counts start at zero.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.JapaProgressView, defStyle,0 );

        // The slot attributes override the segment colors and the background one sets the
        // background; an unset attribute keeps the built-in default.
        colors[0] = a.getColor(R.styleable.JapaProgressView_slot0730Color, colors[0]);
        colors[1] = a.getColor(R.styleable.JapaProgressView_slot1000Color, colors[1]);
        colors[2] = a.getColor(R.styleable.JapaProgressView_slot1800Color, colors[2]);
        colors[3] = a.getColor(R.styleable.JapaProgressView_slot2359Color, colors[3]);
        int backgroundColor = a.getColor(R.styleable.JapaProgressView_slotBackground, 0x90F1F8E9);
        a.recycle();

        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBackground.setColor(backgroundColor);
        mDelimiter.setColor(Color.DKGRAY);
        recomputeMax();
    }

    /**
     * A max below the current total is raised to it, e.g. max 10 with total 12 becomes 12.
     */
    public void setMaxCount(int max) {
        mMaxCount = max;
        recomputeMax();
        invalidate();
    }

    /**
     * Restores 16, still raised to the total if the counts already exceed it.
     */
    public void resetMaxCount(){
        setMaxCount(DEFAULT_MAX_JAPA);
    }

    public void setJapa0730(int count) {
        setJapa(0, count);
    }

    public void setJapa1000(int count) {
        setJapa(1, count);
    }

    public void setJapa1800(int count) {
        setJapa(2, count);
    }

    public void setJapa2359(int count) {
        setJapa(3, count);
    }

    /**
     * Slot must be 0 to 3, or the array store throws ArrayIndexOutOfBoundsException.
     */
    private void setJapa(int slot, int count) {
        mJapaCounts[slot] = count;
        recomputeMax();
        invalidate();
    }

    public int totalCount() {
        int total = 0;
        for(int count: mJapaCounts) {
            total += count;
        }
        return total;
    }

    /**
     * Only ever raises the maximum, so lowering a count leaves the scale where it was.
     */
    private void recomputeMax(){
        int total = totalCount();
        if(mMaxCount < total){
            mMaxCount = total;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        int startPosX = paddingLeft;
        int startPosY = paddingTop;
        // Pixels per count, e.g. content width 320 and max 16 gives 20 px per count.
        float scale = contentWidth/(mMaxCount * 1.0f);

        canvas.drawRect(paddingLeft, paddingTop, paddingLeft + contentWidth,
                paddingTop + contentHeight, mBackground );

        for(int i =0; i<mJapaCounts.length; i++){
            // The cast truncates, so a count worth under one pixel, such as 1 at scale 0.8, draws
            // nothing and does not move startPosX.
            int width = (int) (mJapaCounts[i] * scale);
            if(width == 0) {
                continue;
            }
            mPaint.setColor(colors[i]);
            canvas.drawRect(startPosX, startPosY, startPosX + width, startPosY + contentHeight, mPaint);
            startPosX += width;
        }

        // Mark the default maximum when the bar extends past it
        if(mMaxCount <= DEFAULT_MAX_JAPA){
            return;
        }
        // Draws a 2 px marker centred on the default maximum, e.g. scale 20 puts it 320 px in.
        startPosX = paddingLeft + (int) (DEFAULT_MAX_JAPA * scale);
        canvas.drawRect(startPosX - 1, startPosY, startPosX + 1, startPosY + contentHeight, mDelimiter);
    }

}
