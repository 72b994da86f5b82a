/*
 * Checks the armour view and the geometry behind it against one started TestGame. The game gets a
 * boat config with four OBB boxes, a Bedrock model for the boat with a single engine cube, and a
 * minecart config with no boxes. It is left on the inventory screen for every test. The screen
 * test opens ArmorScreen and reads hover labels and rendered pixel colours. The other tests call
 * ArmorGeometry.read, ArmorModelGeometry.read and ArmorMeshRenderer.render directly and check
 * which zone a point or mouse position hits.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArmorTest {
    /**
     * Hull takes its thickness from ArmorMm, and Turret from the nested Armor.ThicknessMm, which
     * the hover shows as 80.0 mm. Collision has no transform and no armour value, and Gun uses the
     * Barrel transform.
     */
    static final String BOAT = """
            {"ID": "minecraft:boat", "MaxHealth": 40, "EngineType": "oars", "TurretPos": [0, 0.4, 0],
             "OBB": [{"Part": "Hull", "Position": [0, 0.28, 0], "Size": [0.7, 0.3, 0.5], "Transform": "Vehicle", "ArmorMm": 20},
                     {"Part": "Turret", "Position": [0, 0.1, 0], "Size": [0.3, 0.2, 0.3], "Transform": "Turret", "RotationAngles": [0, 45, 0], "Armor": {"ThicknessMm": 80}},
                     {"Part": "Collision", "Position": [0, 0, 0], "Size": [2, 2, 2]},
                     {"Part": "Gun", "Position": [0, 0, 1], "Size": [0.1, 0.1, 0.5], "Transform": "Barrel"}]}""";
    /**
     * Model coordinates run 16 to a block, as the expected hits show. This cube spans -0.75 to
     * 0.75 on x and z and 0 to 0.625 on y, so (0.6, 0.3, 0.6) lands inside it.
     */
    static final String MODEL = """
            {"minecraft:geometry": [{"bones": [{"name": "engine", "pivot": [0, 0, 0], "cubes": [{"origin": [-12, 0, -12], "size": [24, 10, 24]}]}]}]}""";
    @TempDir
    static Path folder;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        // CatalogData.load must give the boat as entry 0 and the minecart, which has no OBB list,
        // as entry 1.
        game = new TestGame(folder)
                .write("resourcepacks/vehicles/assets/minecraft/sbw/vehicles/boat.json", BOAT)
                .write("resourcepacks/vehicles/assets/minecraft/models/bedrock/vehicle/boat.geo.json", MODEL)
                .write("resourcepacks/vehicles/assets/minecraft/sbw/vehicles/minecart.json", "{\"ID\": \"minecraft:minecart\", \"MaxHealth\": 10, \"EngineType\": \"rail\"}")
                .start();
        // Leaves the inventory as the current screen; it is kept below as the parent that escape
        // returns to.
        game.run("inventory");
    }

    /**
     * The release moves the pointer to the point. The label is the first drawn text with " • "
     * between zone and source, or the "Unmapped element" notice, and null when neither is drawn.
     */
    String hoverAt(int x, int y) throws Exception {
        game.run("release " + x + " " + y);
        return game.texts().stream().filter(text -> text.contains(" • ") || text.equals("Unmapped element")).findFirst().orElse(null);
    }

    /**
     * The rendered file is read at twice the coordinates, so one GUI unit covers two image pixels;
     * for example, (244, 188) is sampled at (488, 376). The shifts split the packed colour into
     * its red, green and blue bytes.
     */
    int[] pixel(int x, int y) throws Exception {
        File file = folder.resolve("armor.png").toFile();
        game.host.render(file);
        int rgb = ImageIO.read(file).getRGB(x * 2, y * 2);
        return new int[]{rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF};
    }

    @Test
    void armorViewColoursTheZonesAndNamesTheOneUnderTheMouse() throws Exception {
        Screen inventory = game.host.minecraft.f_91080_;
        List<CatalogEntry> entries = CatalogData.load();
        game.host.minecraft.m_91152_(new ArmorScreen(inventory, entries, entries.get(0)));

        assertEquals("Turret (Turret) — 80.0 mm • from config", hoverAt(244, 188));
        int[] top = pixel(244, 188);
        // Zones are told apart by colour: the turret point must be mostly green and the hull point
        // mostly blue.
        assertTrue(top[1] > top[0] && top[1] > top[2]);
        // A point inside only the model's engine cube gets the model zone, with thickness
        // "unknown" because the model carries none.
        assertEquals("Engine (Engine [engine]) — unknown • from model", hoverAt(244, 200));
        assertEquals("Hull (Hull) — 20.0 mm • from config", hoverAt(258, 198));
        int[] side = pixel(258, 198);
        assertTrue(side[2] > side[0] && side[2] > side[1]);
        assertNull(hoverAt(150, 100));

        // A 90-pixel drag changes the view, so the point that hit the engine now hits the hull.
        game.run("click 240 150", "drag 240 150 90 0", "release 330 150");
        assertEquals("Hull (Hull) — 20.0 mm • from config", hoverAt(244, 200));
        game.run("key escape");
        assertEquals(inventory, game.host.minecraft.f_91080_);

        // The minecart has no OBB boxes, so the hover reports "Unmapped element" rather than
        // nothing.
        game.host.minecraft.m_91152_(new ArmorScreen(inventory, entries, entries.get(1)));
        assertEquals("Unmapped element", hoverAt(244, 190));
        // For an entry whose protection data is not JSON, no hover label is drawn at all. The
        // preview is a light grey, with equal channels above 150.
        CatalogEntry broken = new CatalogEntry(entries.get(1).id(), Component.m_237113_("broken"), List.of(), entries.get(1).entityTypeId(),
                "gui.mivonex.class.other", "combined", "Mixed nations", new ProtectionData("not json"));
        game.host.minecraft.m_91152_(new ArmorScreen(inventory, List.of(broken), broken));
        assertNull(hoverAt(244, 190));
        int[] plain = pixel(244, 192);
        assertTrue(plain[0] == plain[1] && plain[1] == plain[2] && plain[0] > 150);
    }

    @Test
    void readPlacesBoxesByTheirAnchorsAndKeepsTheFirstUsableThickness() {
        // Mixes key spellings and anchors. Body skips ArmorMm -5 and takes ThicknessMm 40. Turret
        // is read from lower-case keys and an upper-case transform, and its ArmorMm 70 wins over
        // the nested ArmourMm 90. Barrel's centre is TurretPos + BarrelPos + Position =
        // (0,2,0)+(0,0,1)+(0,0,0.5) = (0,2,1.5), and Station's is TurretPos + WeaponStationPos +
        // WeaponStationBarrelPos = (1,3,0).
        ArmorGeometry geometry = ArmorGeometry.read(new ProtectionData("""
                {"TurretPos": [0, 2, 0], "BarrelPos": [0, 0, 1], "WeaponStationPos": [1, 0, 0], "WeaponStationBarrelPos": [0, 1, 0],
                 "OBB": [{"Part": "Body", "Position": [0, 1, 0], "Size": [2, 1, 3], "ArmorMm": -5, "ThicknessMm": 40},
                         {"part": "Turret", "position": [0, 0, 0], "size": [1, 0.5, 1], "transform": "TURRET", "Armor": {"ArmourMm": 90}, "ArmorMm": 70},
                         {"Part": "Barrel", "Position": [0, 0, 0.5], "Size": [0.1, 0.1, 0.5], "Transform": "Barrel", "CustomRotate": [0, 90, 0], "RotationAngles": [0, 0, 0]},
                         {"Part": "Station", "Position": [0, 0, 0], "Size": [0.2, 0.2, 0.2], "Transform": "WeaponStationBarrel"},
                         {"Part": "Empty", "Position": [0, 0, 0], "Size": [1, 1, 1]},
                         {"Part": "Flat", "Position": [0, 0, 0], "Size": [1, 0, 1]},
                         {"Part": "Odd", "Position": [0, 0, 0], "Size": [1, 1, 1], "Transform": "Wheel"},
                         {"Part": "Spin", "Position": [0, 0, 0], "Size": [1, 1, 1], "Rotation": "Spin"},
                         {"Part": "Broken", "Position": [0, 0], "Size": [1, 1, 1]}]}"""));

        assertEquals(List.of("Body", "Turret", "Barrel", "Station"), geometry.zones().stream().map(ArmorGeometry.Zone::part).toList());
        // Four of the five rejected boxes (Empty, Flat, Odd, Spin, Broken) count as unsupported.
        assertEquals(4, geometry.unsupported());
        ArmorGeometry.Zone body = geometry.zones().get(0), turret = geometry.zones().get(1), barrel = geometry.zones().get(2);
        assertEquals(List.of(40.0, 70.0), List.of(body.thicknessMm(), turret.thicknessMm()));
        assertEquals("ThicknessMm", body.thicknessSource());
        assertEquals(new ArmorGeometry.Vec(0, 2, 1.5), barrel.center());
        assertEquals(new ArmorGeometry.Vec(1, 3, 0), geometry.zones().get(3).center());
        // Size holds half-extents, and CustomRotate wins over the zero RotationAngles. Turned 90
        // degrees about y, the barrel reaches 0.5 along x but only 0.1 along z. So x 0.5 sits on
        // the edge, while z 1.9, 0.4 off centre, is outside.
        assertTrue(barrel.contains(0.5, 2, 1.5) && !barrel.contains(0, 2, 1.9));
        assertEquals("turret", geometry.at(0, 2.2, 0).part().toLowerCase());
        // Body's half-extent of 2 on x keeps x 1.5 inside, and y -5 is below every box.
        assertEquals("Body", geometry.at(1.5, 1, 0).part());
        assertNull(geometry.at(0, -5, 0));
        // Where a config box and a model cube both hold a point, at returns the config box: (0,
        // 0.3, 0) lies in the Hull box and also in the engine cube.
        ArmorGeometry hull = ArmorGeometry.read(new ProtectionData("{\"OBB\": [{\"Part\": \"Hull\", \"Position\": [0, 0.3, 0], \"Size\": [0.2, 0.2, 0.2]}]}"))
                .withModel(ArmorModelGeometry.read(MODEL));
        assertEquals("Hull", hull.at(0, 0.3, 0).part());
        assertEquals("Engine [engine]", hull.at(0.6, 0.3, 0.6).part());
        // A config with no OBB list gives an empty zone list.
        assertTrue(ArmorGeometry.read(new ProtectionData("{}")).zones().isEmpty());
    }

    @Test
    void modelGeometryFollowsTheBoneChainAndRotatesAboutThePivot() {
        // The tower bone turns 90 degrees about z around its pivot (0, 8, 0). Its first cube, x 0
        // to 16 and y 8 to 10, becomes x -2 to 0 and y 8 to 24, which is x -0.125 to 0 and y 0.5
        // to 1.5 in blocks. The second cube has a negative size, wheel names a missing parent, and
        // a and b are each other's parent.
        ArmorModelGeometry model = ArmorModelGeometry.read("""
                {"minecraft:geometry": [{"bones": [
                  {"name": "hull", "pivot": [0, 0, 0], "cubes": [{"origin": [-8, 0, -8], "size": [16, 8, 16]}]},
                  {"name": "tower", "parent": "hull", "pivot": [0, 8, 0], "rotation": [0, 0, 90],
                   "cubes": [{"origin": [0, 8, -1], "size": [16, 2, 2]}, {"origin": [0, 0, 0], "size": [-1, 1, 1]}]},
                  {"name": "wheel", "parent": "missing", "cubes": [{"origin": [40, 0, 0], "size": [4, 4, 4]}]},
                  {"name": "a", "parent": "b", "cubes": [{"origin": [60, 0, 0], "size": [4, 4, 4]}]},
                  {"name": "b", "parent": "a", "cubes": [{"origin": [60, 0, 0], "size": [4, 4, 4]}]}]}]}""");

        // A size() of 2 leaves out the missing-parent bone and the a/b loop; hits still come from
        // hull and tower.
        assertEquals(2, model.size());
        assertEquals("Turret [tower]", model.at(-0.0625, 1.4, 0).part());
        // (0.8, 0.56, 0) is where the tower's cube would be without the rotation, so it must miss.
        assertNull(model.at(0.8, 0.56, 0));
        assertEquals("Body [hull]", model.at(0.3, 0.2, 0.3).part());
        // x 2.6 is 41.6 model units, inside the wheel cube, which is dropped with its bone.
        assertNull(model.at(2.6, 0.1, 0.1));
    }

    @Test
    void theHoverIsTheFrontmostFaceUnderTheMouse() {
        Entity boat = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("boat")).m_20615_(game.host.minecraft.f_91073_);
        // Two boxes, one at z +0.5 and one at z -0.5, can both lie under the same mouse point; the
        // render must report the one nearer the viewer.
        ArmorGeometry geometry = ArmorGeometry.read(new ProtectionData("""
                {"OBB": [{"Part": "Front", "Position": [0, 0.28, 0.5], "Size": [0.7, 0.3, 0.2], "ArmorMm": 10},
                         {"Part": "Back", "Position": [0, 0.28, -0.5], "Size": [0.7, 0.3, 0.2], "ArmorMm": 50}]}"""));
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB).createGraphics());
        graphics.m_280168_().m_85841_(100, 100, 100);

        // Changing the fifth argument from 180 to 0 swaps which box is frontmost. With the mouse
        // at x 500 nothing is hit, and the result is null.
        assertEquals("Front", ArmorMeshRenderer.render(graphics, boat, geometry, 2, 180, 0, 10, 30).zone().part());
        assertEquals("Back", ArmorMeshRenderer.render(graphics, boat, geometry, 2, 0, 0, 10, 30).zone().part());
        assertNull(ArmorMeshRenderer.render(graphics, boat, geometry, 2, 180, 0, 500, 30));
    }
}
