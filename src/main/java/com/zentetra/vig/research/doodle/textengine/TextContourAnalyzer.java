/*
 * Counts the outline contours that a typeface produces for a string and gives each non-whitespace
 * character the range of contour indices it adds. It rebuilds the text path for ever longer
 * prefixes and compares their contour counts, so each call costs one path build per character. The
 * count for the full text is cached at construction.
 */
package com.zentetra.vig.research.doodle.textengine;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class TextContourAnalyzer {

    private final String TAG = this.getClass().getSimpleName();
    private String mText;
    private int mTotalContours = -1;

    private Typeface mFontType;
    
    public TextContourAnalyzer(String text, Typeface typeFaceInstance) {
        mText = text;
        mFontType =  typeFaceInstance;
        mTotalContours = getTotalContours(mText);
    }

    /**
     * Builds the glyph outline of the whole string at the origin and counts its contours.
     */
    private int getTotalContours(String text) {

        Paint thisPaint = getPaintObj();
        Path textPath = new Path();
        thisPaint.getTextPath(text, 0, text.length(), 0, 0, textPath);
        PathMeasure pm = new PathMeasure(textPath, false);
        int contours = getNumContoursInPath(pm);
        return contours;
    }

    /**
     * The do-while counts the contour that PathMeasure starts on before asking for the next one. A
     * path with k contours gives k, and an empty path still gives 1.
     */
    private int getNumContoursInPath(PathMeasure pm) {
        int n = 0;
        do {
            n++;
        } while (pm.nextContour());
        return n;
    }

    private Paint getPaintObj() {
        Paint thisPaint = new Paint();
        thisPaint.setColor(Color.RED); // Specifies the text color
        thisPaint.setStrokeWidth(2);
        thisPaint.setStyle(Paint.Style.STROKE);
        if (mFontType != null) {
            thisPaint.setTypeface(mFontType);
        }
        return thisPaint;
    }

    public ArrayList<int[]> getPerCharacterContourInfo() {
        // Whitespace is dropped so each entry lines up with a visible character. Example: a
        // 2-contour glyph followed by a 1-contour glyph gives prefix counts 2 then 3, so the
        // entries are [0,1] and [2,2].
        String text = mText.replaceAll("\\s+","");
        Log.d(TAG, "Processing text : "+text);
        // first value : start contour. Second value : End contour
        int[] info;
        int prevcontourCount = 0;
        int contourCount = 0;
        ArrayList<int[]> allInfo = new ArrayList<int[]>();
        for(int i = 1; i <= text.length(); i++) {
            contourCount = getTotalContours(text.substring(0, i));
            info = new int[2];

            if (prevcontourCount < contourCount) {
                // Contours present
                info[0] = prevcontourCount;
                info[1] = (contourCount - 1);
            }
            else {
                // Contours not present
                info[0] = -1;
                info[1] = -1;
                // This branch never runs for the first character: its prefix count is at least 1,
                // which is greater than 0, so allInfo already holds an entry here.
                allInfo.get(allInfo.size() - 1)[1] = (contourCount - 1);
            }
                Log.d(TAG, "Char : "+text.charAt(i-1)+" : " +Arrays.toString(info));
            allInfo.add(info);

            prevcontourCount = contourCount;
        }
        // The prefix count of the stripped text can differ from the cached count of the original
        // text. In that case the last range is stretched to total-1 so every contour index is
        // claimed.
        if (!allInfo.isEmpty() && prevcontourCount != getTotalContours()) {
            Log.w(TAG, "All contours are not covered. Total contours were : "+getTotalContours() + ". Covered contours : "+(prevcontourCount+1));
            allInfo.get(allInfo.size() - 1)[1] = getTotalContours() - 1;
        }
        return allInfo;
    }

    public int getTotalContours() {
        return (mTotalContours==-1)? getTotalContours(mText) : mTotalContours;
    }
}
