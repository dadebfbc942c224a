package galmeto.imzhimai.com.zhimai.utils;

import java.math.BigDecimal;

/**
 * double arithmetic done in BigDecimal, so 1080 / 720.0 * 423.0 gives exactly 634.5.
 */
public class PreciseCompute {
    /**
     * Division keeps 10 decimal places, rounded half up.
     */
    private static final int DEF_DIV_SCALE = 10;

    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public static double div(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
