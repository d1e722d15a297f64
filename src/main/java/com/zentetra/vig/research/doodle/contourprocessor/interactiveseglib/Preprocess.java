/*
 * Builds the two model inputs for one click: a normalized image array and a click map. preprocess2
 * turns a 400×400 bitmap into interleaved per-pixel channel values via getNorm, and turns the
 * click into a map marking pixels near it. The distance work writes the static arrays
 * coords_reduced_sum and coords_reduced_min, and the latter is returned itself, so each call
 * overwrites the previous result.
 */
package com.zentetra.vig.research.doodle.contourprocessor.interactiveseglib;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class Preprocess {

    /**
     * One slot per point row; slot 0 gets the click's squared-distance map and unset slots are
     * swapped for 1e6-filled maps each call.
     */
    static float[][][][] coords_reduced_sum = new float[4][1][400][400];
    /**
     * Returned click map with 5 interleaved channels per pixel at (row*400+col)*5+channel; only
     * channel 3 is written in this class.
     */
    static float[] coords_reduced_min = new float[400 * 400 * 5];


    /**
     * Splits ARGB ints into [channel][row][col] planes, scaling each byte to 0..1, then applying a
     * per-channel mean and spread; red 255 gives about 2.249, red 0 about -2.118.
     */
    public static float[][][] getNorm( int[] input, int width, int height) {

        float[][][] out_bw = new float[3][height][width];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int r = (input[i * width + j] >> 16) & 0xff;
                int g = (input[i * width + j] >> 8) & 0xff;
                int b = input[i * width + j] & 0xff;
                out_bw[0][i][j] = ((((float) r / 255.f) - 0.485f) / 0.229f);
                out_bw[1][i][j] = ((((float) g / 255.f) - 0.456f) / 0.224f);
                out_bw[2][i][j] = ((((float) b / 255.f) - 0.406f) / 0.225f);
            }
        }
        return out_bw;
    }

    public static float[] get_coord_features( float[] points, int margin) {
        float[][] points_s = split_points_by_order_new(points);
        float[] coords_new = get_distance_maps(points_s, margin);
        return coords_new;
    }

    /**
     * With four point rows npoints2 is 2; rows 1..3 are always unset, and row 0 only when both
     * click coordinates are ≤ 0.
     */
    public static float[] get_distance_maps(float[][] points, float margin) {
        long startTimeDmap = System.currentTimeMillis();
        int npoints2 = points.length / 2;
        float[] r1l = new float[points.length];
        Arrays.fill(r1l, -1f);
        r1l[0] = Math.max(points[0][0], points[0][1]);

        boolean[] refresh = new boolean[r1l.length];
        for (int i = 0; i < r1l.length; i++) {
            refresh[i] = r1l[i] <= 0;
        }

        //fmap, shape=2 * 400*400
        float[][][][] x_nd = new float[points.length][2][400][400];
        // Row indices in channel 0 and column indices in channel 1, for slot 0 only.
        for (int i = 0; i < 400; i++) {
            for (int j = 0; j < 400; j++) {
                x_nd[0][0][i][j] = i;
                x_nd[0][1][i][j] = j;
            }
        }

        //--------------------------------------------Finding squared distance from the point on each axis-------------------------

        float[][] p_c = points;
        // Each row is swapped for a new array of (row - y)², with y = points[0][0]; the loop below
        // does (col - x)².
        float[][] fMapTemp = x_nd[0][0];
        for (int jp = 0; jp < fMapTemp.length; jp++) {
            float[] temp = new float[400];
            for (int ip = 0; ip < fMapTemp[jp].length; ip++) {
                float temp1 = fMapTemp[jp][ip];
                temp[ip] = (temp1 - p_c[0][0]) * (temp1 - p_c[0][0]);
            }
            fMapTemp[jp] = temp;
        }

        float[][] yMapTemp = x_nd[0][1];
        for (int jp = 0; jp < yMapTemp.length; jp++) {
            float[] temp = new float[400];
            for (int ip = 0; ip < yMapTemp[jp].length; ip++) {
                float temp1 = yMapTemp[jp][ip];
                temp[ip] = (temp1 - p_c[0][1]) * (temp1 - p_c[0][1]);
            }
            yMapTemp[jp] = temp;
        }

        //----------------------------------------------coords_reduced_sum: squared distance to the point---------------------------
        for (int k = 0; k < coords_reduced_sum[0].length; k++) {
            for (int j = 0; j < coords_reduced_sum[0][0].length; j++) {
                for (int i = 0; i < coords_reduced_sum[0][0][0].length; i++) {
                    // Adding the two axes gives squared distance: click (100, 200) and pixel (105,
                    // 203) give 25 + 9 = 34.
                    coords_reduced_sum[0][k][j][i] = x_nd[0][0][j][i] + x_nd[0][1][j][i];
                }
            }
        }

        //-------------------------------------------------coords_reduced_sum filtered------------------------------------------------
        ArrayList<Integer> lst_index = new ArrayList<>();
        for (int i = 0; i < r1l.length; i++) {
            if (refresh[i]) {
                lst_index.add(i);
            }
        }

        // entries of unset points are filled with a large distance
        float[][][][] tmpx = coords_reduced_sum;
        int len1 = lst_index.size();
        int len2 = tmpx[0].length;
        int len3 = tmpx[0][0].length;
        int len4 = tmpx[0][0][0].length;
        // 1e6 exceeds any in-grid squared distance (at most 2×399² = 318402), so unset slots never
        // win the minimum below.
        float[][][][] coords_red_list = new float[len1][len2][len3][len4];
        float[] fill_values = new float[len4];
        Arrays.fill(fill_values, 1e6f);
        for (int i = 0; i < len1; i++) {
            for (int j = 0; j < len2; j++) {
                for (int k = 0; k < len3; k++) {
                    System.arraycopy(fill_values, 0, coords_red_list[i][j][k], 0, len4);
                }
            }
        }
        int counting = 0;
        for (Integer index : lst_index) {
            coords_reduced_sum[index] = coords_red_list[counting++];
        }
        Log.i("SPE_InterSEGPreprocess", "get_distance_maps: coords_reduced_sum :: " + coords_reduced_sum.length + "," + coords_reduced_sum[0].length + "," + coords_reduced_sum[0][0].length + "," + coords_reduced_sum[0][0][0].length);
        //--------------------------------------------------lst_x--------------------------------------
        int lst_x_a = coords_reduced_sum.length * coords_reduced_sum[0].length / npoints2;
        float[][][][][] lst_x = new float[lst_x_a][npoints2][1][400][400];
        for (int i = 0; i < lst_x_a; i++) {
            for (int j = 0; j < npoints2; j++) {
                lst_x[i][j] = coords_reduced_sum[i * npoints2 + j];
            }
        }

        Log.i("SPE_InterSEGPreprocess", "get_distance_maps: num_points : " + npoints2);
        for (int i = 0; i < 400; i++) {
            // Channel 3 is 1 where the nearer of slots 0 and 1 is within margin² (64 for margin
            // 8), a disc of radius 8 around the click.
            for (int j = 0; j < 400; j++) {
                // minimum of the two distance maps, thresholded by margin^2, stored in channel 3
                coords_reduced_min[j * 5 + i * 400 * 5 + 3] = Math.min(lst_x[0][0][0][i][j], lst_x[0][1][0][i][j]) <= margin * margin ? 1f : 0;
            }
        }

        long endTimeDmap = System.currentTimeMillis();
        Log.i("dmap-debug", "get_distance_maps time taken : " + (endTimeDmap - startTimeDmap) + " ms");
        return coords_reduced_min;
    }

    /**
     * (y, x) order matches the row-then-column grid in get_distance_maps.
     */
    public static float[] get_points_nd(float x, float y) {
        return new float[]{y, x};
    }

    /**
     * x and y are model-grid click coordinates; the bitmap must be 400×400, as the copy loop reads
     * that many rows and columns from getNorm's planes.
     */
    public static Object[] preprocess2(final float x, final float y, Bitmap mBitmap) {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        Log.e("SPE_InterSEGPreprocess", "preprocess2: sw05: input img = " + w + ", " + h);
        int[] mBitmapBuffer = new int[w * h];
        mBitmap.getPixels(mBitmapBuffer, 0, w, 0, 0, w, h);
        float[][][] image_preprocessed = getNorm(mBitmapBuffer, w, h);

        float[] temp_cp = new float[400 * 400 * 3];

        // Interleaves R, G, B per pixel in row-major order, giving height×width×3 layout.
        int cnt2 = 0;
        for (int i = 0; i < 400; i++) {
            for (int j = 0; j < 400; j++) {
                for (int k = 0; k < 3; k++) {
                    temp_cp[cnt2++] = image_preprocessed[k][i][j];
                }
            }
        }
        float[] points_nd = get_points_nd(x, y);
        float[] coord_features = get_coord_features(points_nd, 8);

        return new Object[]{temp_cp, coord_features};
    }

    /**
     * Four rows of two values, all -1 except row 0, which is the caller's array itself, not a
     * copy.
     */
    private static float[][] split_points_by_order_new(float[] points) {
        float[][] new_p = new float[4][2];
        for (int i = 0; i < new_p.length; i++) {
            for (int j = 0; j < new_p[0].length; j++) {
                new_p[i][j] = -1;
            }
        }
        new_p[0] = points;
        return new_p;
    }
}
