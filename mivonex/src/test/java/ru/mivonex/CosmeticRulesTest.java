/*
 * Checks the pure cosmetic rules without starting the game: range checks and edits on
 * GunPlacement, how GunMount is read from vehicle JSON and mount profiles, ContainerAnimation's
 * timed phases, and CosmeticDrop's roll and one-time claim. Each test builds its values directly,
 * so the tests share no state.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

class CosmeticRulesTest {
    @Test
    void placementsKeepToTheirRanges() {
        assertThrows(IllegalArgumentException.class, () -> new GunPlacement(257, 0, 0, 1, 0));
        assertThrows(IllegalArgumentException.class, () -> new GunPlacement(0, 0, 0, 0.04F, 0));
        assertThrows(IllegalArgumentException.class, () -> new GunPlacement(0, 0, 0, 1, 0, Float.NaN, 0, MountAnchor.AUTO));
        GunPlacement placement = new GunPlacement(1, 2, 3, 1, 10);
        // A scale set to 10 comes back as 4 and a roll of -500 as -180, so change clamps values
        // rather than rejecting them, while index 7 is refused.
        assertEquals(4.0F, placement.change(4, 10).scale());
        assertEquals(-180.0F, placement.change(6, -500).roll());
        assertThrows(IllegalArgumentException.class, () -> placement.change(7, 0));
        GunPlacement turned = placement.change(5, 30).attached(MountAnchor.TURRET);
        assertEquals(turned, GunPlacement.read(turned.json()));
        assertEquals(MountAnchor.AUTO, GunPlacement.read(JsonParser.parseString("{\"x\":0,\"y\":0,\"z\":0,\"scale\":1,\"yaw\":0}").getAsJsonObject()).anchor());
        assertThrows(IllegalArgumentException.class, () -> MountAnchor.read("roof"));

        GunMount base = new GunMount(1, 2, 3, 0, 0, 0, 1, 0, false);
        GunMount placed = turned.on(base);
        // The result keeps the base's turret point (1, 2, 3), takes the placement's x and pitch,
        // and is calibrated though the base was not.
        assertEquals(List.of(1.0F, 2.0F, 3.0F, 1.0F, 30.0F, true), List.of(placed.turretX(), placed.turretY(), placed.turretZ(), placed.x(), placed.pitch(), placed.calibrated()));
    }

    @Test
    void mountsComeFromTheTurretOrTheHighestBodyBox() {
        GunMount turret = GunMount.fromConfig("""
                {"TurretPos": [0, 1.5, -0.5], "OBB": [{"Part": "Hull", "Transform": "Turret", "Position": [0, 9, 0], "Size": [1, 1, 1]},
                 {"Part": "Turret", "Transform": "Turret", "Position": [0, 0.2, 0], "Size": [1, 0.6, 1]}]}""");
        // A y of 0.825 follows the Turret part's box at height 0.2, not the Hull box at 9, though
        // both boxes carry Transform Turret.
        assertEquals(List.of(0.0F, 1.5F, -0.5F, 0.55F, 0.825F, 180.0F), List.of(turret.turretX(), turret.turretY(), turret.turretZ(), turret.x(), turret.y(), turret.yaw()));
        GunMount body = GunMount.fromConfig("""
                {"OBB": [{"Position": [0, 1.2, 0], "Size": [1, 0.6, 1]}, {"Transform": "Turret", "Position": [0, 5, 0], "Size": [1, 1, 1]},
                 {"Position": "broken"}]}""");
        // The same box moved up by 1 moves y up by exactly 1 (0.825 to 1.825), so the box at 1.2
        // is used, the higher Transform Turret box is passed over and the malformed entry is
        // ignored.
        assertEquals(1.825F, body.y(), 1e-6);
        assertEquals(0.775F, GunMount.fromConfig("{}").y(), 1e-6);
        assertEquals(MountAnchor.BARREL, GunMount.profile("{\"turret\": [0, 1, 0], \"offset\": [0, 0.5, 0], \"scale\": 0.4, \"yaw\": 0, \"anchor\": \"barrel\"}").anchor());
        assertThrows(IllegalArgumentException.class, () -> GunMount.profile("{\"turret\": [0, 1, 0], \"offset\": [0, 0.5, 0], \"scale\": 0.03, \"yaw\": 0}"));
        assertThrows(IllegalArgumentException.class, () -> GunMount.profile("{\"turret\": [0, 1, 0], \"offset\": [0, 300, 0], \"scale\": 1, \"yaw\": 0}"));
    }

    @Test
    void theOpeningRunsItsPhasesAndTheDropIsClaimedOnceAfterIt() {
        // Boundaries are probed one hundredth apart: opening follows shaking from 1.25 and reward
        // follows drop from 3.65, while without the opening flag the phase stays ready.
        assertEquals(List.of("ready", "shaking", "opening", "drop", "reward"), List.of(ContainerAnimation.phase(3, false),
                ContainerAnimation.phase(1.24, true), ContainerAnimation.phase(1.25, true), ContainerAnimation.phase(3.64, true), ContainerAnimation.phase(3.65, true)));
        assertFalse(ContainerAnimation.sample(2.0, true).finished());
        assertTrue(ContainerAnimation.sample(2.0, true).diamondVisible());
        assertEquals(-106.0, ContainerAnimation.sample(4.6, true).lidDegrees(), 1e-9);
        assertTrue(ContainerAnimation.sample(4.6, true).finished());

        assertEquals(CosmeticItem.MACHINEGUN, CosmeticDrop.roll(0.49).item());
        assertEquals(CosmeticItem.BARREL, CosmeticDrop.roll(0.5).item());
        // Rolls split at 0.5 between the two items, and 1.0 lies outside the accepted range.
        assertThrows(IllegalArgumentException.class, () -> CosmeticDrop.roll(1.0));
        CosmeticDrop drop = CosmeticDrop.roll(0.1);
        // A claim fails before the animation finishes at 4.6 or when the given action reports
        // false, succeeds once, and fails from then on.
        assertFalse(drop.claim(4.5));
        assertFalse(drop.claim(4.6, () -> false));
        assertTrue(drop.claim(4.6));
        assertFalse(drop.claim(5.0));
    }
}
