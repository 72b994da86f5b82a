/*
 * Lists the gun cosmetics, each with a string id used for lookup and translation keys, and a
 * default scale.
 */
package ru.mivonex;

enum CosmeticItem {
	MACHINEGUN("machinegun", 0.42f),
	BARREL("barrel", 0.65f);

	private final String id;
	private final float defaultScale;

	CosmeticItem(final String id, final float defaultScale) {
		this.id = id;
		this.defaultScale = defaultScale;
	}

	String id() { return id; }
	String nameKey() { return "gui.mivonex.cosmetic.item_" + id; }
	float defaultScale() { return defaultScale; }

	/**
	 * A linear search over values; an unknown or null id returns null.
	 */
	static CosmeticItem byId(final String id) {
		for (final var item : values()) if (item.id.equals(id)) return item;
		return null;
	}
}
