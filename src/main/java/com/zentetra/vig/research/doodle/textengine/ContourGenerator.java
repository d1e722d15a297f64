/*
 * Turns lines of text, each with its own font size, into sampled outline points for later contour
 * processing, one line per call. The constructor measures every line unscaled at the origin to get
 * the widest line, the per-line widths, a character count and a combined box. A caller then
 * alternates isNextLineAvailable and getNextLineContour. Each call converts the next line's glyph
 * outline into point lists, shifted down by a running offset so lines stack and shifted right by
 * the alignment padding. Scale factor and line space should be set before the first line is
 * generated.
 */
package com.zentetra.vig.research.doodle.textengine;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Vector3f;

public class ContourGenerator {

    // Starting positions
    private float mXstart = 0;
    private float mYstart = 0;
    /**
     * Running vertical shift added to every point's y; it grows with each consumed line, including
     * blank ones.
     */
    private float mYoffset = 0;

    private Paint mPaint = new Paint();
    /**
     * Starts at the lowest float so the first measured width always replaces it.
     */
    private float mMaxLineWidth = - Float.MAX_VALUE;

    private ArrayList<Pair<String, Integer>> mLineTextAndSize = new ArrayList<>();
    /**
     * Created once from the list held by reference, so lines are consumed in order, cannot be
     * rewound, and changing the list afterwards breaks the next call.
     */
    private Iterator<Pair<String, Integer>> mIterator;
    private boolean mIsFirstLine = true;
    /**
     * Trimmed character count over all lines; it selects the point density for every line.
     */
    private int mNumOfCharacters;

    private float mCurrentTextSize= 150;
    private float mTextSizeScaleFactor = 1.0f;
    private float mLineSpace= 15;

    private String mCurrentString = "";
    ArrayList<Float> mLineWidths;

    private RectF mBoundingBox = new RectF();
    private RectF mEntireBoundingBox = new RectF();

    private TextAttributes.Alignment mAlignment;
    private String TAG = "ContourGenerator";
    private Typeface mFontType;

    public ContourGenerator(ArrayList<Pair<String, Integer>> lineTextAndSize, float xStart, float yStart, Typeface fontType, TextAttributes.Alignment alignment) {
        mLineTextAndSize = lineTextAndSize;
        mIterator = mLineTextAndSize.iterator();
        mXstart = xStart;
        mYstart = yStart;
        mFontType = fontType;
        mAlignment = alignment;
        computeMaxLineWidth();
    }

    /**
     * A closed outline sampled from 0 to its full length ends where it starts, so a last point
     * within squared distance 1e-5 of the first is dropped; lists with fewer than two points are
     * left alone.
     */
    private void checkLastPoint(ArrayList<Vector3f> sub) {
        if(sub.size() < 2) return;
        Vector3f lastPoint = sub.get(sub.size()-1);
        Vector3f firstPoint = sub.get(0);
        Vector3f diff = new Vector3f(lastPoint.getX()-firstPoint.getX(),lastPoint.getY()-firstPoint.getY(),0.0f);
        if(diff.lengthSquared() <= 1e-5f) {
            Log.w(TAG, "Last index is very close. Removing this point");
            sub.remove(sub.size()-1);
        }
    }

    /**
     * Measures each line at its own size, with no scale factor and anchored at (0,0), so widths
     * and the combined box are unscaled and origin-based.
     */
    private void computeMaxLineWidth() {
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth((float)2);
        mPaint.setStyle(Paint.Style.STROKE);
        if(mFontType != null)
            mPaint.setTypeface(mFontType);
        mMaxLineWidth = - Float.MAX_VALUE;
        mNumOfCharacters = 0;
        int counter = 0;
        mLineWidths = new ArrayList<Float>();
        for(Pair<String, Integer> lineTextAndSize : mLineTextAndSize) {

            String line = lineTextAndSize.first;
            mPaint.setTextSize(lineTextAndSize.second);
            Path path = new Path();
            mPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            mMaxLineWidth = (float) Math.max(mMaxLineWidth,rectF.width());
            mLineWidths.add(rectF.width());
            mNumOfCharacters += line.trim().length(); //excluding leading and trailing white space
            if(counter == 0) {
                counter = 1;
                // The first line's rect object itself becomes the combined box and is then widened
                // in place by the later lines.
                mEntireBoundingBox = rectF;
            } else {
                mEntireBoundingBox.left = (float) Math.min(mEntireBoundingBox.left,rectF.left);
                mEntireBoundingBox.top = (float) Math.min(mEntireBoundingBox.top,rectF.top);
                mEntireBoundingBox.bottom = (float) Math.max(mEntireBoundingBox.bottom,rectF.bottom);
                mEntireBoundingBox.right = (float) Math.max(mEntireBoundingBox.right,rectF.right);
            }
        }
    }

    public int getCurrentTextLength() {
        return mCurrentString.length();
    }

    public RectF getFullBBox() {
        return mEntireBoundingBox;
    }

    public ArrayList<Float> getLineWidths() {
        return mLineWidths;
    }

    /**
     * A whitespace-only line advances the offset by its scaled size plus the line space and
     * returns an empty list, leaving mIsFirstLine unchanged.
     */
    public ArrayList<ArrayList<Vector3f>> getNextLineContour() {
        ArrayList<ArrayList<Vector3f>> outContour = new ArrayList<ArrayList<Vector3f>>();

        if(!mIterator.hasNext()) {
            Log.e(TAG,"getNextLineContour wrongly called");
            return outContour;
        }
        Pair<String, Integer> lineTextAndSize = mIterator.next();
        mCurrentString = lineTextAndSize.first;
        mCurrentTextSize = lineTextAndSize.second;

        if(mCurrentString.trim().equals("")) {
            mYoffset = mYoffset + mCurrentTextSize*mTextSizeScaleFactor + mLineSpace;
            return outContour;
        }


        // Fewer characters give denser sampling: with 20 characters at size 150, spacing is
        // 150*0.04*0.5 = 3 units; the unscaled size is used even though the path is scaled.
        float charDensityScaleFactor = 1.f;
        if(mNumOfCharacters < 33)
            charDensityScaleFactor = 0.5f;
        else if(mNumOfCharacters >= 33 && mNumOfCharacters < 66)
            charDensityScaleFactor = 0.75f;
        else
            charDensityScaleFactor = 1.0f;

        float densityOfPoints = mCurrentTextSize * .04f * charDensityScaleFactor;

        mPaint.setStrokeWidth((float)2);
        Path path = new Path();
        mPaint.setTextSize(mCurrentTextSize*mTextSizeScaleFactor);
        mPaint.getTextPath(mCurrentString, 0, mCurrentString.length(), mXstart, mYstart, path);
        path.computeBounds(mBoundingBox, true);

        float offset = 0;
        // Later lines move down by the line space plus their height above the baseline; together
        // with the descent added at the end, a line's top lands one line space below the previous
        // line's bottom.
        if(!mIsFirstLine) {
            offset = mLineSpace + (float)Math.abs(mBoundingBox.top- mYstart);
        }
        mYoffset = mYoffset + offset;

        //handle alignment here
        float xPadding = 0;
        // Padding is relative to the widest line, which is measured at unscaled sizes and scaled
        // here by the same factor as this line. With a
        // widest line of 400 and this line at 300, CENTER pads by 50 and RIGHT by 100.
        if(mAlignment == TextAttributes.Alignment.CENTER) {
            xPadding = mMaxLineWidth*mTextSizeScaleFactor/2.0f - mBoundingBox.width()/2.0f;
        } else if(mAlignment == TextAttributes.Alignment.RIGHT) {
            xPadding = mMaxLineWidth*mTextSizeScaleFactor - mBoundingBox.width();
        }
        // Each glyph piece is a separate contour, and every one becomes its own point list.
        PathMeasure pathMeasure = new PathMeasure(path, false);
        do  {
            ArrayList<Vector3f> sub = new ArrayList<Vector3f>();
            float len = pathMeasure.getLength();
            // For length 100 and spacing 3 this gives 34 points, 100/33 apart, from 0 to the full
            // length; it is always at least one point.
            int numPts = 1+(int)(len/densityOfPoints);
            float[] xpts = new float[numPts];
            float[] ypts = new float[numPts];
            for(int i = 0; i < numPts; i++) {
                float[] point = new float[2];
                pathMeasure.getPosTan(numPts > 1 ? i*len/(numPts-1) : 0.0f,point,null);
                xpts[i] = point[0] + xPadding;
                ypts[i] = point[1]+ mYoffset;
                Vector3f newPoint = new Vector3f(xpts[i],ypts[i],0);
                sub.add(newPoint);
            }
            checkLastPoint(sub);
            outContour.add(sub);
        }while(pathMeasure.nextContour());
        mYoffset = mYoffset + (float)Math.abs(mBoundingBox.bottom- mYstart);
        mIsFirstLine = false;

        return  outContour;
    }

    public float getTextSizeForCurrentLine() {
        return mCurrentTextSize;
    }

    public boolean isNextLineAvailable() {
        return mIterator.hasNext();
    }

    /**
     * Negative values set 15; the value is not scaled, so calling this after setTextSizeFactor
     * discards that scaling.
     */
    public void setLineSpaceValue(float lineSpace) {
        if(lineSpace < 0) {
            Log.e(TAG,"Line space should be >= 0. Setting default value 0 instead");
            mLineSpace = 15;
        } else {
            mLineSpace = lineSpace;
        }
    }

    public void setTextSizeFactor(float textSizeScaleFactor) {
        if(textSizeScaleFactor <= 0) {
            Log.e(TAG,"Scale Factor cannot be <= 0. Setting a default value instead");
            mTextSizeScaleFactor = 1.0f;
        } else {
            mTextSizeScaleFactor = textSizeScaleFactor;
        }
        // The current line space is multiplied, so repeated calls compound: 15 with factor 2 twice
        // becomes 60.
        mLineSpace = mLineSpace * mTextSizeScaleFactor;
    }
}
