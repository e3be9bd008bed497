/*
 * Interpolates each byte of the packed ARGB int separately and ORs the results together.
 */
package color;

/**
 * Blends two colours channel by channel (alpha, red, green, blue): fraction 0 gives from, 1 gives
 * to.
 */
public class ColorEvaluator {

    public static int evaluate(float fraction, int from, int to) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            // Example: fraction 0.5 on a channel from 0 to 255 gives 0 + round(127.5) = 128; the
            // unsigned shift keeps the alpha byte's sign from spreading.
            color |= (a + Math.round((b - a) * fraction)) << shift;
        }
        return color;
    }
}
