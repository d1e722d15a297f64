/*
 * Edits ARGB mask pixel arrays stored row by row, with index row * w + column.
 * doExpansionOrErosion grows each nonzero pixel's neighbourhood into empty pixels, as opaque white
 * or as a translucent tint of a given color, and wraps the result in a Bitmap. removeSmallRegion
 * flood-fills from a tapped point and keeps only the 4-connected nonzero region around it, logging
 * its time through AMCommonUtils.printTimeCost.
 */
package com.zentetra.vig.research.doodle.contourprocessor.advmmutils;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.util.Pair;

import java.util.Arrays;
import java.util.LinkedList;

public abstract class BitmapUtils {

    private static String TAG = "SPE_BitmapUtils";

    /**
     * Example: color 0xFF112233 with transparency 128 gives 0x80112233; transparency is shifted
     * without masking, so it should fit in 0 to 255.
     */
    public static int doAlphaBlending(int color, int transparency) {
        // replace the alpha channel of color with transparency
        return (transparency << 24) | (color & 0x00FFFFFF);
    }

    public static Bitmap doExpansionOrErosion(int[] maskData, int er, int color,int w, int h) {
        // A zero radius wraps the mask unchanged.
        if (er == 0) {
            return Bitmap.createBitmap(maskData, w, h, Bitmap.Config.ARGB_8888);
        }

        boolean isEr = false;
        // Any color other than opaque white selects the tinted mode; opaque white selects the
        // plain white fill.
        if (color != 0xFFFFFFFF) {
            isEr = true;
        }

        long start = System.currentTimeMillis();
        // New pixels go into this copy while the scan reads maskData, so pixels filled in this
        // pass do not spread further.
        int[] reData = Arrays.copyOf(maskData, maskData.length);

        // rows below the pixel weigh less in the distance, so the shape reaches further downward
        int hq = 3;
        int rs = er * er;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                if (maskData[i * w + j] != 0) {
                    // Example with er = 3, so rs = 9: three rows below, rr = 9 / 9 = 1, so columns
                    // up to ±2 pass (1 + 4 <= 9); three rows above, rr = 9, so only the centre
                    // column passes; m = -4 and -5 give 16 and 25 and never pass.
                    for (int m = -er - hq + 1; m <= er; m++) {

                        if (i + m < 0 || i + m >= h) {
                            continue;
                        }
                        int rr = m * m;
                        // Integer division, so rows 1 and 2 below the pixel count as 0.
                        if (m > 0) rr = rr / (hq * hq);
                        for (int n = -er; n <= er; n++) {

                            if (j + n < 0 || j + n >= w) {
                                continue;
                            }

                            int r = rr + n * n;
                            if (r <= rs) {
                                int pos = (i + m) * w + j + n;
                                // Pixels already set in the input are never overwritten, so the
                                // original shape stays as it was.
                                if (maskData[pos] == 0) {

                                    if (isEr) {
                                        // Alpha grows with the weighted distance r, so the fringe
                                        // gets more opaque further out, e.g. r = 5 gives alpha
                                        // 105.
                                        int transparency = 100 + r;
                                        reData[pos] = BitmapUtils.doAlphaBlending(color, transparency);
                                    }
                                    else{
                                        reData[pos] = 0xFFFFFFFF;
                                    }
                                }

                            }
                        }

                    }

                }

            }
       }

        Bitmap rt = Bitmap.createBitmap(reData, w,h, Bitmap.Config.ARGB_8888);
        long end = System.currentTimeMillis();
        Log.d(TAG, "doExpansionOrErosion: cost time " + (end - start) + "ms, er = " + er );

        return rt;
    }

    /*****keep only the connected region containing x y *****/
    public static int[] removeSmallRegion(int[] maskData, int w, int h, float x, float y) {
        long start = System.currentTimeMillis();
        int[] ret = new int[w * h];
        boolean[] visited = new boolean[w*h];

        Arrays.fill(visited, false);

        RectF rectImg = new RectF(0, 0, w, h);
        // The tap is normalised to 0..1 across the image, e.g. x = 50 with w = 100 gives px = 0.5
        // and column 50.
        float px = (x - rectImg.left) / rectImg.width();
        float py = (y - rectImg.top) / rectImg.height();

        // The bounds are strict, so a tap exactly on the top or left edge counts as outside.
        if (px > 0.0f && px < 1.0f && py > 0.0f && py < 1.0f) {

            LinkedList<Pair<Integer, Integer>> connectRegionQueue = new LinkedList<>();

            int i = (int) (py * h);
            int j = (int) (px * w);
            int pos = i * w + j;

            // If the tapped pixel is empty, nothing is queued and ret stays all zeros, so an empty
            // mask is returned.
            if (maskData[pos] != 0 && visited[pos] == false) {

                Arrays.fill(ret, 0);
                connectRegionQueue.offer(new Pair<Integer, Integer>(i, j));
                visited[pos] = true;

                // Breadth-first search over up, down, left and right neighbours; each pixel is
                // marked visited when queued, so it is queued at most once.
                while (!connectRegionQueue.isEmpty()) {

                    Pair<Integer, Integer> entry = connectRegionQueue.poll();

                    // The original pixel value is kept, not replaced by a fixed color.
                    ret[entry.first * w + entry.second] = maskData[entry.first * w + entry.second];

                    // go up
                    if (entry.first - 1 >= 0) {

                        pos = (entry.first - 1) * w + entry.second;

                        if (maskData[pos] != 0
                                && !visited[pos]) {
                            connectRegionQueue.offer(new Pair<Integer, Integer>(entry.first - 1, entry.second));
                            visited[pos] = true;
                        }
                    }

                    // go down
                    if (entry.first + 1 < h) {

                        pos = (entry.first + 1) * w + entry.second;

                        if (maskData[pos] != 0
                                && !visited[pos]) {
                            connectRegionQueue.offer(new Pair<Integer, Integer>(entry.first + 1, entry.second));
                            visited[pos] = true;
                        }
                    }

                    // go left
                    if (entry.second - 1 >= 0) {

                        pos = entry.first * w + entry.second - 1;

                        if (maskData[pos] != 0
                                && !visited[pos]) {
                            connectRegionQueue.offer(new Pair<Integer, Integer>(entry.first, entry.second - 1));
                            visited[pos] = true;
                        }
                    }

                    // go right
                    if (entry.second + 1 < w) {

                        pos = entry.first * w + entry.second + 1;

                        if (maskData[pos] != 0
                                && !visited[pos]) {
                            connectRegionQueue.offer(new Pair<Integer, Integer>(entry.first, entry.second + 1));
                            visited[pos] = true;
                        }
                    }
                }

            }
            // Outside the else branch, the caller's own array comes back unmodified; here it is a
            // fresh array holding only the connected region.
            maskData = Arrays.copyOf(ret, w * h);

        } else {
            Log.i(TAG, "Click is outside of image");
        }
        long end = System.currentTimeMillis();
        AMCommonUtils.printTimeCost(TAG, "removeSmallRegion ", start, end);

        return maskData;
    }

}
