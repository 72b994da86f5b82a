/*
 * Holds one rolled cosmetic reward and lets it be claimed once, and only after the container
 * animation has run for its full DURATION.
 */
package ru.mivonex;

import java.util.function.BooleanSupplier;

final class CosmeticDrop {
	private final CosmeticItem item;
	private boolean claimed;

	private CosmeticDrop(final CosmeticItem item) { this.item = item; }

	/**
	 * A roll below 0.5 gives MACHINEGUN and anything else gives BARREL; non-finite values or
	 * values outside [0,1) throw.
	 */
	static CosmeticDrop roll(final double random) {
		if (!Double.isFinite(random) || random < 0 || random >= 1) {
			throw new IllegalArgumentException("Expected [0,1)");
		}
		return new CosmeticDrop(random < 0.5 ? CosmeticItem.MACHINEGUN : CosmeticItem.BARREL);
	}

	CosmeticItem item() { return item; }

	boolean claim(final double seconds) {
		return claim(seconds, () -> true);
	}

	boolean claim(final double seconds, final BooleanSupplier grant) {
		// grant runs last and only when the other checks pass, and claimed is set only if it
		// returns true, so a refused grant can be tried again.
		if (claimed || !Double.isFinite(seconds) || seconds < ContainerAnimation.DURATION || !grant.getAsBoolean()) return false;
		claimed = true;
		return true;
	}
}
