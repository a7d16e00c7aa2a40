package com.valdavex.imagezoom.easing;

public class Cubic {

    /**
     * Ease out a value with a cubic equation
     * @param t current time (e.g. frames passed)
     * @param b beginning value
     * @param c total change (not ending value)
     * @param d total duration (in the same units as t)
     * @return a float between b and b + c
     */
    public static float easeOut(float t, float b, float c, float d) {
        // u = t/d - 1 runs from -1 to 0, and the result is c*(u^3 + 1) + b. At t = d/2: u^3 =
        // -0.125, giving b + 0.875c.
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

}
