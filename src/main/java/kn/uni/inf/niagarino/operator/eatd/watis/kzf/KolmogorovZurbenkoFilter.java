/*
 * Smooths a series with repeated centred moving averages (kz) and with an adaptive variant (kza)
 * whose window narrows where a guide series changes sharply. kza differences the guide and takes
 * the largest difference as a reference. It then averages the raw series over a separate window at
 * each point, repeating the pass as many times as asked. In both filters, each iteration works on
 * the previous iteration's output.
 */
package kn.uni.inf.niagarino.operator.eatd.watis.kzf;

import java.util.Arrays;

/**
 * Kolmogorov-Zurbenko filter (kz) and its adaptive variant (kza).
 */
public final class KolmogorovZurbenkoFilter {

    /**
     * The half-width is size/2 rounded down, so size 5 and size 4 both average up to five values,
     * i−2..i+2, shortened at the ends. Zero iterations return null.
     */
    public double[] kz(double[] x, int size, int iterations){
        int m = size + 1;
        int p = (m - 1) / 2;
        double[] tmp = x;
        double[] ans = null;

        for(int k = 0; k < iterations; k++){
            ans = new double[tmp.length];
            for(int i = 0; i < x.length; i++){
                ans[i] = movingAverageKZ(tmp, i, p);
            }
            tmp = ans;
        }
        return ans;
    }

    private double movingAverageKZ(double[] x, int col, int w){
        double s = 0;
        int z = 0;

        // Bounds are clipped, so fewer values are averaged near the edges; for example, col 0 with
        // w 2 averages x[0..2].
        int startcol = (col - w > 0) ? col - w : 0;
        int endcol = (col + w < x.length) ? col + w + 1 : x.length;

        for(int i = startcol; i < endcol; i++){
            z++;
            s += x[i];
        }

        if(z == 0){
            return Double.NaN;
        } else {
            return s / z;
        }
    }

    public double[] kza(double[] x, double[] y, int window, int iterations){
        return kza(x, y, window, iterations,1.0,0.00001, false);
    }

    public double[] kza(double[] x, double[] y, int window, int iterations, double minSize, double tolerance, boolean imputeTails) {
        int q = window;
        int minWindowLength = (int)minSize;
        int n = y.length;
        double[] d = new double[n];
        double[] dprime = new double[n];
        double[] tmp = x;
        try {
            differenced(y, d, dprime, q);
        } catch (Exception ex) {
            return new double[]{0,0,0};
        }

        double m = maximum(d);
        double[] ans = null;

        for (int i = 0; i < iterations; i++) {
            ans = new double[n];
            for (int t = 0; t < n; t++) {
                long qh;
                long qt;

                // Where d is nearly flat, both sides shrink. Where d is falling, the window keeps
                // its full head and shrinks its tail; where d is rising, the reverse happens. This
                // keeps the window from reaching across the steeper side.
                if (Math.abs(dprime[t]) < tolerance) {
                    // With q 3 and d[t] at a third of the maximum, the factor is 2/3 and
                    // floor(2.0) gives 2. At the maximum the factor gives 0, which is later raised
                    // to minWindowLength.
                    qh = (int)Math.floor(q * adaptive(d[t], m));
                    qt = (int)Math.floor(q * adaptive(d[t], m));
                } else if (dprime[t] < 0) {
                    qh = q;
                    qt = (int)Math.floor(q * adaptive(d[t], m));
                } else {
                    qh = (int)Math.floor(q * adaptive(d[t], m));
                    qt = q;
                }

                // Lengths are first raised to the minimum and then cut to the array bounds, so at
                // t = 0 the tail is 0 even when the minimum is 1.
                qt = (qt < minWindowLength) ? minWindowLength : qt;
                qh = (qh < minWindowLength) ? minWindowLength : qh;
                qh = (qh > (n - t - 1)) ? n - t - 1 : qh;
                qt = (qt > t) ? t : qt;

                ans[t] = movingAverageKZA(tmp, (int)(t - qt), (int)(t + qh + 1));
            }
            tmp = ans;
        }

        // Tails are blanked as NaN unless imputed: the first q entries and the last q+1. For
        // example, n 10 and q 2 blank indices 0..1 and 7..9.
        if (!imputeTails) {
            Arrays.fill(ans, 0, q, Double.NaN);
            Arrays.fill(ans, ans.length - q - 1, ans.length, Double.NaN);
        }
        return ans;
    }

    private double movingAverageKZA(double[] x, int a, int b){
        double s = 0;
        int z = 0;

        for(int i = a; i < b; i++){
            z++;
            s += x[i];
        }

        if(z == 0){
            return Double.NaN;
        } else {
            return s / z;
        }
    }

    /**
     * Gives 1 where the difference is zero and 0 at the largest difference, so the window length
     * falls linearly as local change grows.
     */
    private double adaptive(double d, double m){
        return 1.0 - d / m;
    }

    private double maximum(double[] x){
        double max = Double.MIN_VALUE;

        for(double element: x){
            if(element > max){
                max = element;
            }
        }
        return max;
    }

    /**
     * d[i] is the absolute change of y across i−q..i+q, with indices clamped to 0 and n−1. dprime
     * is the forward difference of d, with its last entry copied from the one before. This needs
     * y.length ≥ 2q and at least 2.
     */
    private void differenced(double[] y, double[] d, double[] dprime, int q){
        int n = y.length;
        for (int i = 0; i < q; ++i) {
            d[i] = Math.abs(y[i + q] - y[0]);
        }
        for (int i = q; i < n - q; ++i) {
            d[i] = Math.abs(y[i + q] - y[i - q]);
        }
        for (int i = n - q; i < n; ++i) {
            d[i] = Math.abs(y[n - 1] - y[i - q]);
        }
        for (int i = 0; i < n - 1; ++i) {
            dprime[i] = d[i + 1] - d[i];
        }
        dprime[n - 1] = dprime[n - 2];
    }
}
