/*
 * Computes the crate-opening animation as a pure function of elapsed seconds. It shakes for the
 * first 1.25 s, eases the lid open over the next second, and flies the reward out from 2.0 s. The
 * reward bounces to rest after 3.65 s, and the animation finishes at DURATION. phase names the
 * same time windows, and sample treats negative time as zero.
 */
package ru.mivonex;

final class ContainerAnimation {
	static final double DURATION = 4.6;

	record Frame(double shakeX, double shakeZ, double lidDegrees, boolean diamondVisible,
		double diamondX, double diamondY, double diamondSpin, double glow, boolean finished) {}

	private ContainerAnimation() {}

	static Frame sample(final double elapsed, final boolean started) {
		final double t = Math.max(0, elapsed);
		if (!started) return new Frame(0, 0, 0, false, 0, 0, 0, 0, false);
		// A half-sine envelope: zero at 0 s, at its peak at 0.625 s and back to zero at 1.25 s.
		final double envelope = t < 1.25 ? Math.sin(Math.PI * t / 1.25) : 0.0;
		final double shakeX = Math.sin(t * 47) * 0.055 * envelope;
		final double shakeZ = Math.sin(t * 39 + 0.4) * 2.4 * envelope;
		final double open = ease((t - 1.25) / 1.0);
		final double flight = clamp((t - 2.0) / 1.65);
		final double x = -0.10 - 1.55 * ease(flight);
		// A parabola over flight 0..1 that starts at y=1.9 and ends at 0.18 (1.9+2.3-4.02),
		// matching the settle baseline used from 3.65 s on.
		double y = 1.9 + 2.3 * flight - 4.02 * flight * flight;
		final double settle = Math.max(0, t - 3.65);
		if (t >= 3.65) y = 0.18 + Math.abs(Math.sin(settle * 13)) * 0.12 * Math.exp(-settle * 6);
		final double glow = open * (1.0 - 0.65 * clamp((t - 3.0) / 1.2));
		return new Frame(shakeX, shakeZ, -106.0 * open, t >= 2.0, x, y, Math.min(t, DURATION) * 100.0, glow, t >= DURATION);
	}

	static String phase(final double seconds, final boolean started) {
		if (!started) return "ready";
		if (seconds < 1.25) return "shaking";
		if (seconds < 2.0) return "opening";
		if (seconds < 3.65) return "drop";
		return "reward";
	}

	private static double clamp(final double v) { return Math.max(0, Math.min(1, v)); }
	/**
	 * A cubic ease-out on the clamped input: 0 maps to 0, 0.5 to 0.875 and 1 to 1.
	 */
	private static double ease(final double v) { final double q = 1 - clamp(v); return 1 - q * q * q; }
}
