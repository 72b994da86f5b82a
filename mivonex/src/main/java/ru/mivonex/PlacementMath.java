/*
 * Converts pointer drags into gizmo movement: axis() handles one world axis given its projected
 * screen direction, and camera() handles free movement spread over three world axes.
 */
package ru.mivonex;

/** Maps pointer movement on screen to movement of a placement gizmo. */
final class PlacementMath {
    private PlacementMath() {}

    static float axis(float pointerX, float pointerY, float screenX, float screenY, float depth) {
        float denominator = screenX * screenX + screenY * screenY;
        // A zero-length axis with no depth yields no movement.
        if (denominator + depth * depth < 1e-10f) {
            return 0f;
        }
        // Example: screen direction (0.1, 0) with depth 1 gives an on-screen share of 0.01/1.01,
        // below 0.02, so a pointer move of (3, 1) yields 2/√1.01 ≈ 1.99.
        if (denominator / (denominator + depth * depth) < 0.02f) {
            // A world axis aimed straight at the camera has tiny on-screen motion; turn pull into push.
            return (pointerX - pointerY) / (float) Math.sqrt(denominator + depth * depth);
        }
        // Projects the pointer move onto the axis' screen direction and divides by its squared
        // length to give axis units: direction (2, 0) and move (4, 1) give 8/4 = 2.
        return (pointerX * screenX + pointerY * screenY) / denominator;
    }

    /** Least-squares mapping of a screen drag onto the camera plane. */
    static float[] camera(float dx, float dy,
                          float rightX, float rightY,
                          float upX, float upY,
                          float facingX, float facingY) {
        // rr, ru and uu form the 2x2 product of the screen-projection matrix with its transpose;
        // inverting it gives the smallest world move whose projection equals (dx, dy).
        double rr = rightX * rightX + upX * upX + facingX * facingX;
        double ru = rightX * rightY + upX * upY + facingX * facingY;
        double uu = rightY * rightY + upY * upY + facingY * facingY;
        double det = rr * uu - ru * ru;
        // A near-zero determinant means the three axes project onto one screen line, so no move is
        // returned.
        if (det < 1e-10) {
            return new float[] {0f, 0f, 0f};
        }
        double right = (uu * dx - ru * dy) / det;
        double up = (rr * dy - ru * dx) / det;
        // With right (1, 0), up (0, 1) and facing (0, 0), det is 1 and the result is (dx, dy, 0).
        return new float[] {
                (float) (rightX * right + rightY * up),
                (float) (upX * right + upY * up),
                (float) (facingX * right + facingY * up)
        };
    }
}
