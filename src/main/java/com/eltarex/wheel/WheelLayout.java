package com.eltarex.wheel;

/**
 * Geometry and selection maths of the teleport wheel. Everything is measured from the wheel
 * centre in <b>screen space</b> ({@code +X} right, {@code +Y} down) and angles run clockwise
 * from straight up, so straight up = up on the page and a quarter turn = to the right.
 */
public final class WheelLayout {
    private WheelLayout() {
    }

    /** Angular width of one slice; slice centres sit on multiples of it. */
    public static float span(int count) {
        // A count of zero or less is treated as a single full-circle slice so callers never divide
        // by zero.
        return count <= 0 ? 360f : 360f / count;
    }

    /** Clockwise angle of slice {@code index}'s centre, 0 because index 0 points straight up. */
    public static float centerAngle(int index, int count) {
        return index * span(count);
    }

    /**
     * Clockwise angle of a point relative to the wheel centre, normalised to {@code [0, 360)}.
     * Screen Y points down, so up is negative screen Y.
     */
    public static float angleOf(float dx, float dy) {
        // atan2 is given (dx, -dy) so 0° points up and angles grow clockwise. For example dx=1,
        // dy=0 gives 90° and dx=0, dy=1 gives 180°.
        double deg = Math.toDegrees(Math.atan2(dx, -dy));
        if (deg < 0) deg += 360;
        return (float) deg;
    }

    /**
     * Slice under a cursor offset from the wheel centre, or {@code -1} for the dead zone around
     * the centre and for the band outside the donut. Slice boundaries fall halfway between slice
     * centres.
     */
    public static int segmentAt(float dx, float dy, int count, float deadRadius, float maxRadius) {
        if (count <= 0) {
            return -1;
        }
        float d2 = dx * dx + dy * dy;
        if (d2 < deadRadius * deadRadius || d2 > maxRadius * maxRadius) {
            return -1;
        }
        float span = span(count);
        // Adding half a span centres each slice on its angle. With 4 slices, 350° gives
        // floor(395/90)=4, which floorMod wraps back to slice 0.
        int index = (int) Math.floor((angleOf(dx, dy) + span / 2f) / span);
        return Math.floorMod(index, count);
    }

    /** Signed shortest turn from {@code from} to {@code to}, in degrees. */
    public static float shortestDelta(float from, float to) {
        // Java's % keeps the sign of the dividend, so d starts in (-360, 360) and is folded into
        // (-180, 180]. For example from 350 to 10 gives -340, which becomes 20.
        float d = (to - from) % 360f;
        if (d > 180f) d -= 360f;
        else if (d <= -180f) d += 360f;
        return d;
    }

    /**
     * Next usable index after {@code current} in {@code dir} direction (+1 or -1), wrapping
     * around the wheel. Returns -1 when {@code usable} holds no usable entry; unusable entries
     * are skipped, never landed on.
     */
    public static int step(int current, int dir, boolean[] usable) {
        int n = usable.length;
        if (n == 0) {
            return -1;
        }
        int d = dir < 0 ? -1 : 1;
        // Start from the current slot when it is still on the wheel; otherwise start just outside
        // the range so stepping forward begins at index 0 and stepping back at n-1.
        int i = (current >= 0 && current < n) ? current : (d > 0 ? -1 : n);
        // At most n steps are taken, so a wheel with no usable entry ends the loop and returns -1
        // instead of spinning forever.
        for (int k = 0; k < n; k++) {
            i = Math.floorMod(i + d, n);
            if (usable[i]) {
                return i;
            }
        }
        return -1;
    }
}
