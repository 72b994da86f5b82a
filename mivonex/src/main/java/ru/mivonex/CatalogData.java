/*
 * Builds a sorted, unmodifiable list of CatalogEntry records from vehicle JSON configs found in
 * three places, scanned in this order: resources under "sbw/vehicles", the assets and data folders
 * of each loaded mod file, and JSON files under a "config" folder resolved from the client
 * instance. All three scans write into one map keyed by id, so precedence follows from scan order
 * and put mode: the first resource for an id wins, mod data replaces earlier entries while mod
 * assets only fill gaps, and config-folder files replace everything before them. Each accepted
 * config goes through vehicleEntry, which derives a display name, a class translation key, a
 * nation and localized detail lines from the id and the JSON, falling back to ordered substring
 * tables where the JSON says nothing. preload runs load once on a background thread and hands
 * every caller the same cached future.
 */
package ru.mivonex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; the private constructor keeps it from being instantiated, and the
 * only state is cachedLoad.
 */
final class CatalogData {
    private static final Logger LOGGER = LoggerFactory.getLogger(CatalogData.class);
    /**
     * Shared by every preload caller. It is volatile so the unlocked read in preload sees a future
     * published inside the synchronized block, and once set it is never replaced, so later callers
     * get the same future whether it finished normally or with an exception.
     */
    private static volatile CompletableFuture<List<CatalogEntry>> cachedLoad;

    private CatalogData() {
    }

    /**
     * Double-checked lazy start: the unlocked read serves the common case, and the synchronized
     * re-check makes sure two racing first callers create only one future. supplyAsync without an
     * executor runs load on the common ForkJoinPool, so the caller never blocks on file reading
     * here; it must join or chain on the future to get the list.
     */
    static CompletableFuture<List<CatalogEntry>> preload() {
        // Reads the volatile field once into a local so the null check and the return use the same
        // value.
        CompletableFuture<List<CatalogEntry>> load = cachedLoad;
        if (load != null) {
            return load;
        }
        synchronized (CatalogData.class) {
            if (cachedLoad == null) {
                cachedLoad = CompletableFuture.supplyAsync(CatalogData::load);
            }
            return cachedLoad;
        }
    }

    /**
     * Merges all sources into one LinkedHashMap keyed by catalog id, then drops excluded ids,
     * sorts and freezes the list. Calling it directly bypasses the cache and rescans everything.
     * Definitions from different sources with the same id collapse to one entry, so the order of
     * the three scans decides which one survives.
     */
    static List<CatalogEntry> load() {
        // Lists resources under the "sbw/vehicles" prefix, keeping only those whose id passes the
        // ".json" suffix test; that test is case-sensitive, so ".JSON" files are not picked up by
        // this scan.
        Map<ResourceLocation, Resource> resources = Minecraft.m_91087_().m_91098_()
                .m_214159_("sbw/vehicles", id -> id.m_135815_().endsWith(".json"));
        Map<ResourceLocation, CatalogEntry> vehicles = new LinkedHashMap<>();

        // Keys are sorted before the loop so that, when two files yield the same id, the one whose
        // location sorts first is kept by putIfAbsent, independent of the source map's own
        // iteration order.
        for (Map.Entry<ResourceLocation, Resource> resourceEntry : resources.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .toList()) {
            ResourceLocation fileId = resourceEntry.getKey();
            try (Reader reader = resourceEntry.getValue().m_215508_()) {
                JsonElement parsed = JsonParser.parseReader(reader);
                // Arrays and primitives are skipped quietly; unlike the other two sources, objects
                // here are not passed through isVehicleConfig, so any JSON object under this
                // folder becomes an entry.
                if (!parsed.isJsonObject()) {
                    continue;
                }
                JsonObject config = parsed.getAsJsonObject();
                ResourceLocation id = readId(config, fileId);
                vehicles.putIfAbsent(id, vehicleEntry(id, config));
            } catch (Exception exception) {
                LOGGER.warn("Skipping unreadable vehicle config {}", fileId, exception);
            }
        }

        // These run after the resource scan: mod data folders and config files use put and
        // therefore replace entries made above, while mod asset folders only add ids not yet
        // present.
        loadModFileConfigs(vehicles);
        loadExternalConfigFiles(vehicles);

        // Exclusion runs after merging, so an excluded id is dropped no matter which source
        // supplied it.
        List<CatalogEntry> entries = new ArrayList<>(vehicles.values().stream()
                .filter(entry -> !isExcludedCatalogEntry(entry.id()))
                .toList());
        // Orders by the resolved display name ignoring case, then by the full id string, so two
        // vehicles with the same name still keep a fixed order across loads.
        entries.sort(Comparator
                .comparing((CatalogEntry entry) -> entry.name().getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(entry -> entry.id().toString()));
        LOGGER.info("Loaded {} vehicle catalog entries from active game resources and installed mods", entries.size());
        // List.copyOf gives an unmodifiable list, which suits sharing one result through the
        // cached future with every caller.
        return List.copyOf(entries);
    }

    /**
     * Visits every mod in every loaded mod file and scans its assets folder before its data
     * folder, so within one mod the data definition replaces the asset one. A file that declares
     * several mods is scanned once per mod id, each time under that id's folder.
     */
    private static void loadModFileConfigs(Map<ResourceLocation, CatalogEntry> vehicles) {
        for (IModFileInfo modFileInfo : ModList.get().getModFiles()) {
            for (IModInfo modInfo : modFileInfo.getMods()) {
                String namespace = modInfo.getModId();
                loadModFileConfigs(vehicles, modFileInfo, namespace, "assets");
                loadModFileConfigs(vehicles, modFileInfo, namespace, "data");
            }
        }
    }

    /**
     * Scans one packType/namespace folder inside a mod file and adds every JSON that both sits on
     * a vehicle-like path and looks like a vehicle config. A missing root, or one that is not a
     * directory, is ignored without logging.
     */
    private static void loadModFileConfigs(Map<ResourceLocation, CatalogEntry> vehicles,
                                           IModFileInfo modFileInfo, String namespace, String packType) {
        Path root = modFileInfo.getFile().findResource(packType, namespace);
        if (root == null || !Files.isDirectory(root)) {
            return;
        }
        // Size before the scan; the later difference counts only ids that were new, since put on
        // an existing id does not grow the map.
        int entriesBeforeScan = vehicles.size();
        int configsRead = 0;
        try (Stream<Path> paths = Files.walk(root)) {
            // Sorted so duplicate ids within one folder resolve the same way every run: for data
            // the last path wins, for assets the first.
            for (Path path : paths.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .toList()) {
                // Relative path with forward slashes on every platform, needed both for the prefix
                // tests in isVehicleConfigPath and as a resource id path.
                String relativePath = root.relativize(path).toString().replace('\\', '/');
                if (!isVehicleConfigPath(relativePath)) {
                    continue;
                }
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    // The file id is namespace plus full relative path, e.g. namespace "mymod" and
                    // "vehicles/ground/apc_a.json" give mymod:vehicles/ground/apc_a.json, which
                    // readId turns into mymod:ground/apc_a when the config has no valid ID. An
                    // exception here, as from a path a resource id does not accept, is caught
                    // below and skips only this file.
                    ResourceLocation fileId = new ResourceLocation(namespace, relativePath);
                    JsonElement parsed = JsonParser.parseReader(reader);
                    if (!parsed.isJsonObject() || !isVehicleConfig(parsed.getAsJsonObject())) {
                        continue;
                    }
                    JsonObject config = parsed.getAsJsonObject();
                    ResourceLocation id = readId(config, fileId);
                    CatalogEntry entry = vehicleEntry(id, config);
                    // data packs override asset definitions, assets only fill gaps
                    if (packType.equals("data")) {
                        vehicles.put(id, entry);
                    } else {
                        vehicles.putIfAbsent(id, entry);
                    }
                    // Counts every accepted file, including asset files whose id was already taken
                    // and which therefore changed nothing.
                    configsRead++;
                } catch (Exception exception) {
                    LOGGER.warn("Skipping unreadable vehicle config in {}: {}",
                            modFileInfo.getFile().getFileName(), path, exception);
                }
            }
        } catch (Exception exception) {
            LOGGER.warn("Could not scan vehicle configs for mod {} in {} resources",
                    namespace, packType, exception);
        }
        // Logs only when at least one config was read, so mods without vehicle folders produce no
        // log line.
        if (configsRead > 0) {
            LOGGER.info("Read {} vehicle config(s) from {}:{} ({} new catalog entries)",
                    configsRead, namespace, packType, vehicles.size() - entriesBeforeScan);
        }
    }

    /**
     * Reads loose JSON files from a "config" folder resolved from the client instance, up to eight
     * levels deep. Files are picked by path alone and then must pass isVehicleConfig. Every
     * accepted file replaces any earlier entry with the same id, so these files take precedence
     * over resources and mod folders.
     */
    private static void loadExternalConfigFiles(Map<ResourceLocation, CatalogEntry> vehicles) {
        Path configRoot = Minecraft.m_91087_().f_91069_.toPath().resolve("config");
        if (!Files.isDirectory(configRoot)) {
            return;
        }
        // The depth limit of 8 bounds the walk; files nested deeper are never seen.
        try (Stream<Path> paths = Files.walk(configRoot, 8)) {
            for (Path path : paths.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json"))
                    .filter(file -> {
                        String rel = configRoot.relativize(file).toString().replace('\\', '/').toLowerCase(Locale.ROOT);
                        return rel.contains("sbw") || rel.contains("vehicle") || rel.contains("vehicles");
                    })
                    .sorted()
                    .toList()) {
                // Failures here are logged at debug level only, since the path filter lets through
                // many JSON files that are not vehicle configs at all.
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    JsonElement parsed = JsonParser.parseReader(reader);
                    if (!parsed.isJsonObject() || !isVehicleConfig(parsed.getAsJsonObject())) {
                        continue;
                    }
                    JsonObject config = parsed.getAsJsonObject();
                    // Loose files have no namespace, so the fallback id uses "superbwarfare" and
                    // the file name without a case-insensitive ".json". For example "T72.JSON"
                    // gives "superbwarfare:t72". A config ID still takes precedence through
                    // readId, and is the only id when the file name makes no valid one.
                    ResourceLocation fallback = ResourceLocation.m_135820_("superbwarfare:"
                            + path.getFileName().toString().replaceFirst("(?i)\\.json$", "").toLowerCase(Locale.ROOT));
                    ResourceLocation id = readId(config, fallback);
                    // put rather than putIfAbsent: a config file replaces any entry of the same id
                    // from earlier sources, and among config files the one whose path sorts last
                    // wins.
                    vehicles.put(id, vehicleEntry(id, config));
                } catch (Exception exception) {
                    LOGGER.debug("Skipping non-vehicle JSON in config directory: {}", path, exception);
                }
            }
        } catch (Exception exception) {
            LOGGER.warn("Could not scan external vehicle config files under {}", configRoot, exception);
        }
    }

    /**
     * Decides from folder layout alone whether a JSON path can hold a vehicle config: it must
     * start with a vehicle or vehicles folder, or contain one as a full segment. For example
     * "vehicles/apc.json" and "sbw/vehicles/apc.json" pass, while "models/vehicle_parts/apc.json"
     * fails because no segment is exactly vehicle or vehicles. The ".json" test is left to the
     * caller.
     */
    private static boolean isVehicleConfigPath(String relativePath) {
        String normalized = relativePath.replace('\\', '/').toLowerCase(Locale.ROOT);
        return normalized.startsWith("sbw/vehicles/")
                || normalized.contains("/vehicles/")
                || normalized.contains("/vehicle/")
                || normalized.startsWith("vehicles/")
                || normalized.startsWith("vehicle/");
    }

    /**
     * Content check used by the mod-folder and config-folder scans. An ID that is present but not
     * a primitive, or not a parsable id, rejects the file outright. Otherwise the file needs a
     * Weapons key, or at least two different keys from the marker list, found at any depth. For
     * example {"EngineInfo": {"MaxForwardSpeedRate": 2}} passes with two markers, while
     * {"MaxHealth": 100, "Mass": 5} fails with one, since Mass is not a marker.
     */
    private static boolean isVehicleConfig(JsonObject config) {
        if (config.has("ID")) {
            // getAsString also turns number and boolean primitives into text, which must then
            // parse as an id; a JSON null is not a primitive and fails the first test.
            if (!config.get("ID").isJsonPrimitive() || ResourceLocation.m_135820_(config.get("ID").getAsString()) == null) {
                return false;
            }
        }
        int vehicleMarkers = 0;
        for (String key : List.of("Weapons", "EngineInfo", "EngineType", "MaxHealth", "MaxEnergy",
                "VehicleContainerType", "MaxForwardSpeedRate")) {
            // Each marker key counts once, however often it appears in the tree.
            if (containsField(config, key)) {
                vehicleMarkers++;
            }
        }
        return vehicleMarkers >= 2 || containsField(config, "Weapons");
    }

    /**
     * Chooses the catalog id: a parsable ID field wins; otherwise the part after the last
     * "vehicles/" and before a trailing ".json" becomes the path, kept in the file's namespace.
     * For example mymod:sbw/vehicles/air/jet_a.json gives mymod:air/jet_a, and
     * mymod:misc/jet_a.json gives mymod:misc/jet_a. lastIndexOf matches the text anywhere, so a
     * folder such as "myvehicles/" also counts, and the ".json" test here is case-sensitive.
     */
    private static ResourceLocation readId(JsonObject config, ResourceLocation fileId) {
        if (config.has("ID") && config.get("ID").isJsonPrimitive()) {
            ResourceLocation parsed = ResourceLocation.m_135820_(config.get("ID").getAsString());
            if (parsed != null) {
                return parsed;
            }
        }
        String path = fileId.m_135815_();
        int vehicleSegment = path.lastIndexOf("vehicles/");
        int end = path.endsWith(".json") ? path.length() - ".json".length() : path.length();
        String vehiclePath = vehicleSegment >= 0
                ? path.substring(vehicleSegment + "vehicles/".length(), end)
                : path.substring(0, end);
        // Building the id can throw if the derived path holds characters a resource id does not
        // allow; every caller runs this inside a try block that then skips the file.
        return new ResourceLocation(fileId.m_135827_(), vehiclePath);
    }

    /**
     * Turns one config into a CatalogEntry. entityId comes from the ID field whenever it is a
     * primitive, even when the catalog id came from the file; an ID that does not parse gives null
     * there, which only the resource scan can let through because the other scans reject such
     * files in isVehicleConfig. Detail lines are filled in a fixed order: class, nation, then main
     * values and weapons. The raw config text is handed to ProtectionData.
     */
    private static CatalogEntry vehicleEntry(ResourceLocation id, JsonObject config) {
        ResourceLocation entityId = config.has("ID") && config.get("ID").isJsonPrimitive()
                ? ResourceLocation.m_135820_(config.get("ID").getAsString())
                : id;
        List<String> details = new ArrayList<>();
        // The class comes from the id alone, while the nation draws on both the id tables and the
        // config fields.
        String vehicleClassKey = vehicleClassKey(id);
        String nationName = resolveNation(id, config);
        details.add(Component.m_237115_("gui.mivonex.class").getString()
                + ": " + Component.m_237115_(vehicleClassKey).getString());
        addNation(details, nationName);
        addMainCharacteristics(details, config);
        Component name = resolveVehicleName(id);
        // nationKey reduces the displayed nation text to a short code, so vehicles whose nation is
        // written differently can still share one code.
        return new CatalogEntry(id, name, details, entityId, vehicleClassKey, nationKey(id, nationName), nationName,
                new ProtectionData(config.toString()));
    }

    /**
     * Writes the main stat lines and one block per mounted weapon. Health and mass always produce
     * a line, with the not-available text when missing, while each weapon adds a header and only
     * the stats it actually has. AP and HE damage are tracked across all weapons and ammo
     * overrides, and each kind gets a single not-available line at the end only if nothing
     * supplied it.
     */
    private static void addMainCharacteristics(List<String> details, JsonObject config) {
        addMainValue(details, config, "MaxHealth", "gui.mivonex.health");
        addMainValue(details, config, "Mass", "gui.mivonex.mass");

        JsonObject engineInfo = objectAt(config, "EngineInfo");
        // A speed rate inside EngineInfo wins over one at the top level; objectAt returns an empty
        // object when EngineInfo is missing, so the top level is then used, and if neither has the
        // field the line reads not available.
        addMainValue(details, engineInfo.has("MaxForwardSpeedRate") ? engineInfo : config,
                "MaxForwardSpeedRate", "gui.mivonex.forward_rate");
        addMainValue(details, engineInfo.has("MaxBackwardSpeedRate") ? engineInfo : config,
                "MaxBackwardSpeedRate", "gui.mivonex.backward_rate");

        JsonObject weapons = objectAt(config, "Weapons");
        boolean hasApDamage = false;
        boolean hasHeDamage = false;
        // Weapons are visited in the order Gson keeps from the file, which becomes the order of
        // their blocks in the details.
        for (Map.Entry<String, JsonElement> entry : weapons.entrySet()) {
            // keys starting with "@" are templates, not mounted weapons
            if (entry.getKey().startsWith("@") || !entry.getValue().isJsonObject()) {
                continue;
            }
            // A new set for each weapon, since it only tracks the template chain being resolved
            // right now.
            JsonObject weapon = resolveWeapon(weapons, entry.getKey(), new HashSet<>());
            String weaponLabel = weaponDisplayName(entry.getKey(), weapon);
            details.add(Component.m_237115_("gui.mivonex.weapon_header").getString() + ": " + weaponLabel);
            // The base Damage field is shown only when the weapon is classed as AP or HE; an
            // unclassified weapon gets no base damage line at all.
            String damageType = damageType(entry.getKey(), weapon);
            if ("ap".equals(damageType)) {
                // |= keeps the flag true once any weapon has reported that damage kind.
                hasApDamage |= addWeaponValue(details, weapon, "Damage", "gui.mivonex.damage_ap", "");
            } else if ("he".equals(damageType)) {
                hasHeDamage |= addWeaponValue(details, weapon, "Damage", "gui.mivonex.damage_he", "");
            }
            // Index 0 is the AP flag and index 1 the HE flag for damage lines written from
            // AmmoType overrides.
            boolean[] ammoDamageTypes = addAmmoOverrideStats(details, weapon);
            hasApDamage |= ammoDamageTypes[0];
            hasHeDamage |= ammoDamageTypes[1];
            // These come from the merged weapon, not per ammo type, and each is skipped when
            // absent.
            addWeaponValue(details, weapon, "Magazine", "gui.mivonex.magazine", "");
            addWeaponReloadTime(details, weapon);
            addWeaponValue(details, weapon, "ExplosionDamage", "gui.mivonex.explosion_damage", "");
            addWeaponValue(details, weapon, "ExplosionRadius", "gui.mivonex.explosion_radius", "");
            addWeaponValue(details, weapon, "Velocity", "gui.mivonex.projectile_velocity", "");
        }
        if (!hasApDamage) {
            addUnavailable(details, "gui.mivonex.damage_ap");
        }
        if (!hasHeDamage) {
            addUnavailable(details, "gui.mivonex.damage_he");
        }
    }

    /**
     * Always appends exactly one line. Any primitive is shown as its raw string, so numbers keep
     * the text form Gson gives them; missing fields, JSON null, objects and arrays all show the
     * not-available text.
     */
    private static void addMainValue(List<String> details, JsonObject source, String field, String labelKey) {
        JsonElement value = source.get(field);
        String shownValue = value != null && value.isJsonPrimitive()
                ? value.getAsString()
                : Component.m_237115_("gui.mivonex.not_available").getString();
        details.add(Component.m_237115_(labelKey).getString() + ": " + shownValue);
    }

    /**
     * Appends an indented line only for a primitive field and reports whether it did, which is how
     * callers learn that a damage kind was found. A non-blank weaponLabel goes in parentheses
     * after the label, e.g. a Damage of 350 with variant label "Sabot" gives "  <AP damage label>
     * (Sabot): 350".
     */
    private static boolean addWeaponValue(List<String> details, JsonObject weapon,
                                          String field, String labelKey, String weaponLabel) {
        JsonElement value = weapon.get(field);
        if (value == null || !value.isJsonPrimitive()) {
            return false;
        }
        String label = Component.m_237115_(labelKey).getString();
        if (!weaponLabel.isBlank()) {
            label += " (" + weaponLabel + ")";
        }
        details.add("  " + label + ": " + value.getAsString());
        return true;
    }

    private static void addWeaponReloadTime(List<String> details, JsonObject weapon) {
        // EmptyReloadTime is preferred whenever the key exists; if it exists but is not a number,
        // no reload line is written and ReloadTime is not consulted.
        JsonElement reloadTicks = weapon.has("EmptyReloadTime") ? weapon.get("EmptyReloadTime") : weapon.get("ReloadTime");
        // Only a JSON number is converted; strings, booleans and other shapes leave the reload
        // line out. The division below is exact: dividing by 20 always terminates, so divide needs
        // no rounding mode. Examples: 50 ticks give "2.5", 60 give "3", and 600 give 3E+1 after
        // stripTrailingZeros, printed as "30" by toPlainString.
        if (reloadTicks == null || !reloadTicks.isJsonPrimitive() || !reloadTicks.getAsJsonPrimitive().isNumber()) {
            return;
        }
        // ticks to seconds (20 ticks per second)
        String seconds = new BigDecimal(reloadTicks.getAsString())
                .divide(BigDecimal.valueOf(20L))
                .stripTrailingZeros()
                .toPlainString();
        details.add("  " + Component.m_237115_("gui.mivonex.reload_time").getString() + ": " + seconds);
    }

    /**
     * Picks the header text for a weapon in three steps: a translated Name, then a fixed key for
     * common weapon keys matched ignoring case, then the key itself split into words. A Name whose
     * translation equals the raw text counts as untranslated, so plain-text names are not shown as
     * given. For example key "AutoCannon" without a Name maps to the auto cannon key, while
     * "CoaxGun" becomes "Coax Gun".
     */
    private static String weaponDisplayName(String weaponKey, JsonObject weapon) {
        String configuredName = primitiveString(weapon, "Name");
        if (!configuredName.isBlank()) {
            String translatedName = Component.m_237115_(configuredName).getString();
            // Removes format placeholders such as %s or %1$s and a trailing lone percent sign, so
            // a translation like "Gun %s" is shown as "Gun".
            translatedName = translatedName.replaceAll("%(?:\\d+\\$)?s", "").replaceAll("\\s*%\\s*$", "").trim();
            // Equality with the raw Name means the lookup found no translation; a result left
            // blank after stripping also falls through to the key table.
            if (!translatedName.equals(configuredName) && !translatedName.isBlank()) {
                return translatedName;
            }
        }
        String localizedKey = switch (weaponKey.toLowerCase(Locale.ROOT)) {
            case "cannon", "maincannon" -> "gui.mivonex.weapon.cannon";
            case "machinegun", "maingun" -> "gui.mivonex.weapon.machine_gun";
            case "mainmachinegun" -> "gui.mivonex.weapon.main_machine_gun";
            case "passengermachinegun" -> "gui.mivonex.weapon.passenger_machine_gun";
            case "missile", "rocket" -> "gui.mivonex.weapon.missile";
            case "grenadelauncher" -> "gui.mivonex.weapon.grenade_launcher";
            case "autocannon" -> "gui.mivonex.weapon.auto_cannon";
            default -> "";
        };
        return localizedKey.isEmpty() ? humanizeWeaponName(weaponKey) : Component.m_237115_(localizedKey).getString();
    }

    private static JsonObject resolveWeapon(JsonObject weapons, String weaponKey, Set<String> resolving) {
        JsonObject own = objectAt(weapons, weaponKey);
        // Cycle guard: reaching a key already in the current chain returns its own fields without
        // merging further, so "@a" naming "@b" and "@b" naming "@a" stops after one round instead
        // of recursing forever.
        if (!resolving.add(weaponKey)) {
            return own;
        }
        JsonObject resolved = new JsonObject();
        JsonElement template = own.get("Template");
        if (template != null && template.isJsonPrimitive()) {
            String templateName = template.getAsString();
            if (templateName.startsWith("@")) {
                JsonObject inherited = resolveWeapon(weapons, templateName, resolving);
                for (Map.Entry<String, JsonElement> property : inherited.entrySet()) {
                    // Deep copies keep the merged object from sharing nodes with the parsed
                    // config.
                    resolved.add(property.getKey(), property.getValue().deepCopy());
                }
            }
        }
        for (Map.Entry<String, JsonElement> property : own.entrySet()) {
            if (!property.getKey().equals("Template")) {
                resolved.add(property.getKey(), property.getValue().deepCopy());
            }
        }
        // Removing the key on the way out keeps the set limited to the chain currently being
        // resolved.
        resolving.remove(weaponKey);
        return resolved;
    }

    /**
     * Writes extra stat lines for each AmmoType entry that carries a non-empty Override object.
     * The stats for one ammo are the weapon's fields without AmmoType, overlaid by that Override,
     * so an override of only Damage still inherits the weapon's ExplosionRadius. Lines are
     * labelled with the ammo's name and classed by its Ammo id; entries that are not objects or
     * lack an Override are skipped. The returned flags say whether any AP or HE damage line was
     * written.
     */
    private static boolean[] addAmmoOverrideStats(List<String> details, JsonObject weapon) {
        boolean hasApDamage = false;
        boolean hasHeDamage = false;
        JsonElement ammoTypes = weapon.get("AmmoType");
        if (ammoTypes == null || !ammoTypes.isJsonArray()) {
            return new boolean[] {false, false};
        }
        for (JsonElement ammoType : ammoTypes.getAsJsonArray()) {
            if (!ammoType.isJsonObject()) {
                continue;
            }
            JsonObject ammoConfig = ammoType.getAsJsonObject();
            JsonObject override = objectAt(ammoConfig, "Override");
            // size() == 0 covers both a missing Override and an empty one, since objectAt returns
            // an empty object for missing or non-object values.
            if (override.size() == 0) {
                continue;
            }
            JsonObject ammoStats = new JsonObject();
            for (Map.Entry<String, JsonElement> property : weapon.entrySet()) {
                if (!property.getKey().equals("AmmoType")) {
                    ammoStats.add(property.getKey(), property.getValue().deepCopy());
                }
            }
            for (Map.Entry<String, JsonElement> property : override.entrySet()) {
                ammoStats.add(property.getKey(), property.getValue().deepCopy());
            }
            // A missing Ammo gives an empty id, so the label is blank and the lines get no
            // parenthesized suffix.
            String ammoId = primitiveString(ammoConfig, "Ammo");
            String variantLabel = localizedAmmoName(ammoId);
            String damageType = damageType(ammoId, ammoStats);
            if ("ap".equals(damageType)) {
                hasApDamage |= addWeaponValue(details, ammoStats, "Damage", "gui.mivonex.damage_ap", variantLabel);
            } else if ("he".equals(damageType)) {
                hasHeDamage |= addWeaponValue(details, ammoStats, "Damage", "gui.mivonex.damage_he", variantLabel);
            }
            addWeaponValue(details, ammoStats, "ExplosionDamage", "gui.mivonex.explosion_damage", variantLabel);
            addWeaponValue(details, ammoStats, "ExplosionRadius", "gui.mivonex.explosion_radius", variantLabel);
            addWeaponValue(details, ammoStats, "Velocity", "gui.mivonex.projectile_velocity", variantLabel);
        }
        return new boolean[] {hasApDamage, hasHeDamage};
    }

    /**
     * Names an ammo variant: armor-piercing or high-explosive tokens in the id map to the shared
     * AP or HE label, and anything else shows the part after the last colon as words. For example
     * "mymod:heat_round" becomes "heat round"; an id without a colon is used whole, since
     * lastIndexOf gives -1 and the substring starts at 0.
     */
    private static String localizedAmmoName(String ammoId) {
        String normalized = ammoId.toLowerCase(Locale.ROOT);
        if (containsAny(normalized, "ap_shell", "armor_piercing", "armour_piercing")) {
            return Component.m_237115_("gui.mivonex.ammo.ap").getString();
        }
        if (containsAny(normalized, "he_shell", "high_explosive")) {
            return Component.m_237115_("gui.mivonex.ammo.he").getString();
        }
        int separator = ammoId.lastIndexOf(':');
        return humanizeWeaponName(ammoId.substring(separator + 1));
    }

    /**
     * Classes a weapon or ammo as "ap", "he" or neither. ShellType and the two boolean flags are
     * checked exactly, and name tokens are searched in one lower-cased string made of the name,
     * Projectile and AmmoType. AP is tested first, so something matching both kinds is AP. For
     * example name "cannon" with Projectile "mymod:shell_he" has no AP token but contains
     * "shell_he", so it is "he".
     */
    private static String damageType(String weaponName, JsonObject weapon) {
        String shellType = primitiveString(weapon, "ShellType").toLowerCase(Locale.ROOT);
        String identity = (weaponName + " " + primitiveString(weapon, "Projectile") + " "
                + primitiveString(weapon, "AmmoType")).toLowerCase(Locale.ROOT);
        if (shellType.equals("ap") || shellType.equals("bb")
                || primitiveBoolean(weapon, "IsArmorPiercingProjectile")
                || containsAny(identity, "ap_shell", "shell_ap", "armor_piercing",
                "armour_piercing", "_bb")) {
            return "ap";
        }
        if (shellType.equals("he") || shellType.equals("of") || shellType.equals("off")
                || primitiveBoolean(weapon, "IsHighExplosiveProjectile")
                || containsAny(identity, "he_shell", "shell_he", "high_explosive", "_of", "_he")) {
            return "he";
        }
        return "";
    }

    /**
     * Empty string for a missing key, JSON null, object or array, so callers can lower-case and
     * search the result without null checks.
     */
    private static String primitiveString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /**
     * Gson reads a non-boolean primitive by parsing its text with Boolean.parseBoolean, so only
     * JSON true or a string equal to "true" ignoring case gives true; missing and non-primitive
     * values are false.
     */
    private static boolean primitiveBoolean(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    /**
     * Splits camelCase at each lower-to-upper boundary and turns underscores into spaces, keeping
     * the letter case: "MainCannon" gives "Main Cannon" and "coax_mg" gives "coax mg". Runs of
     * capitals are not split.
     */
    private static String humanizeWeaponName(String name) {
        return name.replaceAll("([a-z])([A-Z])", "$1 $2").replace('_', ' ').trim();
    }

    /**
     * Unindented line with the not-available text, written after all weapon blocks.
     */
    private static void addUnavailable(List<String> details, String labelKey) {
        details.add(Component.m_237115_(labelKey).getString()
                + ": " + Component.m_237115_("gui.mivonex.not_available").getString());
    }

    /**
     * Depth-first search for a key at any level, walking into objects and arrays; primitives and
     * JSON null hold no keys and return false. For example "MaxHealth" is found in {"Parts":
     * [{"MaxHealth": 5}]}.
     */
    private static boolean containsField(JsonElement value, String field) {
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals(field) || containsField(entry.getValue(), field)) {
                    return true;
                }
            }
        } else if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                if (containsField(element, field)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses a class translation key. The curated table is asked first and wins whenever it
     * answers; only a null answer leads to the scan below. That scan searches "namespace path"
     * lower-cased with hyphens turned into underscores, and the first matching group wins, so
     * group order matters: bmpt tokens come before bmp, and the anti-tank group precedes tank. For
     * example mymod:heavy_tank gets no curated answer, matches no earlier group and ends as tank;
     * an id matching nothing is other.
     */
    private static String vehicleClassKey(ResourceLocation id) {
        String curatedClass = curatedClassKey(id);
        if (curatedClass != null) {
            return curatedClass;
        }
        String path = id.m_135815_().toLowerCase(Locale.ROOT).replace('-', '_');
        String identity = (id.m_135827_() + " " + path).toLowerCase(Locale.ROOT);

        if (containsAny(identity, "bmpt", "terminator", "ramka")) {
            return "gui.mivonex.class.bmpt";
        }
        if (containsAny(identity, "pantsir", "tunguska", "shilka", "tor_m", "tor_ m", "buk_m", "s_300", "s_400",
                "patriot", "avenger", "nasams", "irist", "chaparral", "air_defense", "anti_air", "sam_system", "zsu_")) {
            return "gui.mivonex.class.air_defense";
        }
        if (containsAny(identity, "himars", "mlrs", "grad", "uragan", "smerch", "tornado_g", "tornado_s",
                "type_63", "msta", "d30", "d_30", "zis3", "2s1", "2s3", "2s19", "2s35", "pzh_2000", "krab",
                "archer", "fh_77", "caesar", "atm os", "atm_os")) {
            return "gui.mivonex.class.artillery";
        }
        if (containsAny(identity, "kornet", "chryzantema", "chrysanthemum", "shturm_s", "shturm", "ptrk", "anti_tank",
                "tank_destroyer", "jagdpanzer", "striker_m1134", "m901", "wiesel_tow")) {
            return "gui.mivonex.class.pt_sau";
        }
        if (containsAny(identity, "helicopter", "mi_8", "mi_17", "mi_24", "mi_28", "ka_52", "ka52", "ah_1",
                "ah_6", "ah_64", "uh_60", "uh60", "ch_47", "ch47", "nh90", "tiger", "apache", "cobra", "hind",
                "havoc", "blackhawk", "black_hawk", "chinook", "hokum")) {
            return "gui.mivonex.class.helicopter";
        }
        if (containsAny(identity, "aircraft", "airplane", "fighter", "bomber", "mig_", "su_", "tu_", "il_", "yak_",
                "f_14", "f_15", "f_16", "f_18", "f_22", "f_35", "a_10", "a10", "c_130", "c130", "ac_130", "j_20",
                "j20", "jas_39", "gripen", "eurofighter", "typhoon", "rafale", "mirage", "tornado", "harrier",
                "stuka", "ju_87", "b_2", "b_52", "su_25", "su_27", "su_30", "su_34", "su_35", "su_57")) {
            return "gui.mivonex.class.airplane";
        }
        if (containsAny(identity, "submarine", "destroyer", "frigate", "corvette", "battleship", "aircraft_carrier",
                "speedboat", "boat", "ship", "patrol_boat")) {
            return "gui.mivonex.class.naval";
        }
        if (containsAny(identity, "bmp", "bradley", "puma", "cv_90", "cv90", "ajax", "warrior", "marder",
                "lynx", "bmd", "kurganets", "kurganets_25", "namer", "dardo", "freccia", "as21", "redback", "kaplan")) {
            return "gui.mivonex.class.bmp";
        }
        if (containsAny(identity, "btr", "brdm", "lav_", "stryker", "m113", "varta", "mrap", "cougar",
                "maxxpro", "bushmaster", "ot_", "patria", "piranha", "fuchs", "foxhound", "mastiff",
                "wolfhound", "boxer", "vbci", "vab", "lav25", "lav_25", "bumerang", "boomerang")) {
            return "gui.mivonex.class.apc";
        }
        if (containsAny(identity, "uaz", "ural", "kamaz", "gaz_tigr", "tigr", "humvee", "hmmwv", "fmtv", "truck", "jeep",
                "pickup", "logistic", "fuel_truck", "cargo", "transport", "land_rover", "unimog", "zil_",
                "maz_", "tatra", "tractor", "ambulance")) {
            return "gui.mivonex.class.transport";
        }
        // The tank group is checked last; "tank" as a bare token catches any remaining path that
        // contains it.
        if (containsAny(identity, "tank", "t_55", "t55", "t_62", "t62", "t_64", "t64", "t_72", "t72",
                "t_80", "t80", "t_84", "t84", "t_90", "t90", "t_14", "t14", "m1a1", "m1a2", "abrams", "leopard",
                "challenger", "merkava", "type_10", "type_ Type", "type_99", "type_96", "ztz", "k2_black", "k2_",
                "altay", "clerc", "leclerc", "ari ete", "ariete", "centurion", "chieftain", "amx_30", "amx30",
                "oplot", "pt_91", "twardy")) {
            return "gui.mivonex.class.tank";
        }
        return "gui.mivonex.class.other";
    }

    /**
     * Plain case-sensitive substring test that returns at the first hit; callers lower-case the
     * value before calling.
     */
    private static boolean containsAny(String value, String... tokens) {
        for (String token : tokens) {
            if (value.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds a display name, trying in order: a catalog-specific translation for one namespace, the
     * entity key "entity.<namespace>.<path>", that same key read straight from the namespace's
     * lang/en_us.json resource, and finally a name built from the id path. A translation counts as
     * missing when its text still equals, or for the first step starts with, the key itself.
     */
    private static Component resolveVehicleName(ResourceLocation id) {
        if (id.m_135827_().equals("fcp")) {
            Component catalogName = Component.m_237115_("gui.mivonex.vehicle.fcp." + id.m_135815_());
            if (!catalogName.getString().startsWith("gui.mivonex.vehicle.fcp.")) {
                return catalogName;
            }
        }
        // A path with folders keeps its slashes in the key, e.g. mymod:air/jet_a looks up
        // "entity.mymod.air/jet_a".
        String key = "entity." + id.m_135827_() + "." + id.m_135815_();
        Component localized = Component.m_237115_(key);
        if (!localized.getString().equals(key)) {
            return localized;
        }

        // fall back to the mod's English language file
        ResourceLocation englishLanguage = new ResourceLocation(id.m_135827_(), "lang/en_us.json");
        // Reads the English file directly, so a name is found even when the active language lacks
        // the key; a missing resource just moves on to the built name.
        Resource english = Minecraft.m_91087_().m_91098_().m_213713_(englishLanguage).orElse(null);
        if (english != null) {
            try (Reader reader = english.m_215508_()) {
                JsonElement language = JsonParser.parseReader(reader);
                // Only a top-level object holding the exact key counts. A value without a single
                // string form makes getAsString throw, which lands in the catch and leads to the
                // built name.
                if (language.isJsonObject() && language.getAsJsonObject().has(key)) {
                    return Component.m_237113_(language.getAsJsonObject().get(key).getAsString());
                }
            } catch (Exception exception) {
                LOGGER.warn("Could not read vehicle names from {}", englishLanguage, exception);
            }
        }
        // Last resort, e.g. a path "ags2_stand" becomes "AGS-2 stand".
        return Component.m_237113_(prettyName(id.m_135815_()));
    }

    /**
     * Makes a readable name from an id path: underscores become spaces, and each word that starts
     * with a listed acronym gets that acronym upper-cased, with a hyphen when a digit follows.
     * Only the first matching acronym in array order applies, which is why "bmpt" precedes "bmp":
     * "bmpt3" gives "BMPT-3" instead of "BMPt3". The suffix comes from the lower-cased word, while
     * words without an acronym keep their original case. Doubled underscores leave empty words,
     * which show as doubled spaces.
     */
    private static String prettyName(String path) {
        String[] acronyms = {"bmpt", "bmp", "btr", "brdm", "msta", "uaz", "t72", "t14",
                "m109", "m939", "mi17", "dpv", "ags", "dshk", "spg"};
        String[] words = path.replace('_', ' ').split(" ");
        List<String> displayWords = new ArrayList<>();
        for (String word : words) {
            String normalized = word.toLowerCase(Locale.ROOT);
            String display = word;
            for (String acronym : acronyms) {
                if (normalized.startsWith(acronym)) {
                    String suffix = normalized.substring(acronym.length());
                    display = !suffix.isEmpty() && Character.isDigit(suffix.charAt(0))
                            ? acronym.toUpperCase(Locale.ROOT) + "-" + suffix
                            : acronym.toUpperCase(Locale.ROOT) + suffix;
                    break;
                }
            }
            displayWords.add(display);
        }
        return String.join(" ", displayWords);
    }

    /**
     * Returns the nested object itself when present, or a fresh empty object for a missing or
     * non-object value, so callers can read and iterate without null checks.
     */
    private static JsonObject objectAt(JsonObject source, String key) {
        return source.has(key) && source.get(key).isJsonObject()
                ? source.getAsJsonObject(key)
                : new JsonObject();
    }

    private static void addNation(List<String> details, String nation) {
        details.add(Component.m_237115_("gui.mivonex.nation").getString() + ": " + nation);
    }

    /**
     * Chooses the displayed nation. Any id-based override wins over the config. Otherwise the
     * configured nation is shown unless it is blank, equals the translated not-available text, or
     * contains a placeholder word such as "unknown" or "n/a" in English or Russian; in those cases
     * the combined-nations text is used.
     */
    private static String resolveNation(ResourceLocation id, JsonObject config) {
        String configuredNation = configuredNation(config);
        String overrideNation = resolveNationOverride(id);
        if (!overrideNation.isBlank()) {
            return overrideNation;
        }
        String normalizedNation = configuredNation.toLowerCase(Locale.ROOT);
        String notAvailable = Component.m_237115_("gui.mivonex.not_available").getString();
        if (!configuredNation.isBlank() && !configuredNation.equalsIgnoreCase(notAvailable)
                && !containsAny(normalizedNation, "unknown", "unspecified", "неизвест", "not specified", "n/a")) {
            return configuredNation;
        }
        return Component.m_237115_("gui.mivonex.nation.combined").getString();
    }

    /**
     * Reads the nation from the first non-empty value among Nation, Country and Faction, passed
     * through nationName; trimming means a value of only spaces is skipped.
     */
    private static String configuredNation(JsonObject config) {
        for (String key : List.of("Nation", "Country", "Faction")) {
            if (config.has(key) && config.get(key).isJsonPrimitive()) {
                String value = config.get(key).getAsString().trim();
                if (!value.isEmpty()) {
                    return nationName(value);
                }
            }
        }
        // icon file names end with a nation code, e.g. "..._us.png"
        if (config.has("ContainerIcon") && config.get("ContainerIcon").isJsonPrimitive()) {
            String iconPath = config.get("ContainerIcon").getAsString();
            int separator = iconPath.lastIndexOf('_');
            int extension = iconPath.lastIndexOf('.');
            // Needs at least one character between the underscore and the dot: "icons/apc_de.png"
            // gives "de", while "icons/apc.png" and "icons/apc_.png" yield no code and the method
            // returns an empty string.
            if (separator >= 0 && extension > separator + 1) {
                String code = iconPath.substring(separator + 1, extension);
                return nationName(code);
            }
        }
        return "";
    }

    /**
     * First of the id-based nation tables. Checks run in order on the lower-cased path with
     * hyphens as underscores, some also on the namespace, and the first hit returns a translated
     * nation; an empty string means no answer, and resolveNationOverride then consults the next
     * table. Most checks are substrings, so "truck" only matches exactly while "tractor" matches
     * any path containing it.
     */
    private static String requestedNationOverride(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT).replace('-', '_');
        String namespace = id.m_135827_().toLowerCase(Locale.ROOT);

        if (path.equals("truck")) {
            return Component.m_237115_("gui.mivonex.nation.rus").getString();
        }
        if (containsAny(path, "m1a2", "m_1a_2", "abrams", "john_deere", "tractor", "jas_39e", "jas39e")) {
            return Component.m_237115_("gui.mivonex.nation.us").getString();
        }
        if (containsAny(path, "jas_39", "jas39", "gripen")) {
            return Component.m_237115_("gui.mivonex.nation.us").getString();
        }
        if (containsAny(path, "speedboat", "tiny_speedboat")) {
            return Component.m_237115_("gui.mivonex.nation.us").getString();
        }
        if (containsAny(path, "drone", "kirov", "cart", "trolley", "laser_tower", "wheel_chair",
                "yx_100", "yx100", "happiest_ghast", "prisma", "waveforce_tower", "energy_cannon",
                "example_trailer")) {
            return Component.m_237115_("gui.mivonex.nation.combined").getString();
        }
        if (path.contains("sodayo_pick_up")) {
            return Component.m_237115_("gui.mivonex.nation.jp").getString();
        }
        if (path.contains("sapsan") || path.contains("zelensky") || path.equals("kv_16")) {
            return Component.m_237115_("gui.mivonex.nation.ua").getString();
        }
        if (namespace.equals("vvp") && path.equals("truck")) {
            return Component.m_237115_("gui.mivonex.nation.rus").getString();
        }
        if ((namespace.equals("ashvehicle") && path.equals("kv_2"))
                || (namespace.equals("superbwarfare") && (path.equals("kv_2") || path.equals("mortar") || path.equals("tow")))
                || (namespace.equals("fcp") && path.equals("empl_tow"))) {
            return Component.m_237115_("gui.mivonex.nation.rus").getString();
        }
        if (containsAny(path, "ah_6", "littlebird", "bl_132", "mle_1934", "mk_42", "hpj_11", "h_pj_11",
                "j_16", "lav_150", "lav_ad", "m1a2", "aav")) {
            return Component.m_237115_("gui.mivonex.nation.us").getString();
        }
        return "";
    }

    /**
     * Reduces a displayed nation text to a short code for grouping. Blank or not-available text,
     * and text naming mixed nations, give "combined"; otherwise English and Russian stems and
     * exact short codes are tried in order and the first match wins. Korea is split by a north
     * marker into kp and kr. Anything else becomes "custom:" plus the text with each run of
     * non-letters and non-digits turned into one underscore: "New Zealand" gives
     * "custom:new_zealand".
     */
    private static String nationKey(ResourceLocation id, String nationName) {
        String nation = nationName.toLowerCase(Locale.ROOT).trim();
        String path = id.m_135815_().toLowerCase(Locale.ROOT).replace('-', '_');

        // Compared with the translated not-available text, lower-cased the same way, so that text
        // maps to combined in any game language.
        if (nation.isEmpty() || nation.equals(Component.m_237115_("gui.mivonex.not_available")
                .getString().toLowerCase(Locale.ROOT))) {
            return "combined";
        }
        if (containsAny(nation, "сборная", "mixed nations")) {
            return "combined";
        }
        if (containsAny(nation, "рус", "росси", "рф", "russia", "russian") || nation.equals("rf")
                || nation.equals("rus")) {
            return "rus";
        }
        if (containsAny(nation, "сша", "америк", "america", "american", "united states")
                || nation.equals("us") || nation.equals("usa")) {
            return "us";
        }
        if (containsAny(nation, "украин", "ukrain") || nation.equals("ua") || nation.equals("ukr")) {
            return "ua";
        }
        if (containsAny(nation, "герман", "german", "deutsch") || nation.equals("de")
                || nation.equals("deu") || nation.equals("germany")) {
            return "de";
        }
        if (containsAny(nation, "британ", "великобрит", "england", "britain", "british")
                || nation.equals("uk") || nation.equals("gb")) {
            return "uk";
        }
        if (containsAny(nation, "итал", "ital")) {
            return "it";
        }
        if (containsAny(nation, "швед", "swed")) {
            return "se";
        }
        if (containsAny(nation, "австрал", "austral")) {
            return "au";
        }
        if (containsAny(nation, "кита", "china", "chinese") || nation.equals("cn") || nation.equals("chn")) {
            return "cn";
        }
        if (containsAny(nation, "япон", "japan", "japanese") || nation.equals("jp") || nation.equals("jpn")) {
            return "jp";
        }
        if (containsAny(nation, "европ", "europe", "euro") || nation.equals("eu")) {
            return "eu";
        }
        if (nation.equals("ter") || nation.contains("территор")) {
            return "ter";
        }
        if (containsAny(nation, "франц", "france", "french") || nation.equals("fr")) {
            return "fr";
        }
        if (containsAny(nation, "израил", "israel", "israeli") || nation.equals("il")) {
            return "il";
        }
        if (containsAny(nation, "коре", "korea", "korean")) {
            return nation.contains("север") || nation.contains("north") ? "kp" : "kr";
        }
        if (containsAny(nation, "польш", "poland", "polish") || nation.equals("pl")) {
            return "pl";
        }
        if (containsAny(nation, "турц", "turkey", "turkish") || nation.equals("tr")) {
            return "tr";
        }
        if (containsAny(nation, "финлянд", "finland", "finnish") || nation.equals("fi")) {
            return "fi";
        }
        if (containsAny(nation, "ссср", "soviet", "ussr")) {
            return "ussr";
        }
        return "custom:" + nation.replaceAll("[^\\p{L}\\p{N}]+", "_");
    }

    /**
     * Layered id-based nation lookup: requestedNationOverride first, then curatedNation, then the
     * per-country predicates, then broad substring lists, each returning on its first hit and ""
     * when nothing matches. For example mymod:patrol_sweden passes the first two tables and the
     * Russian and American predicates, which need particular namespaces, and is caught by the
     * Swedish predicate through "sweden".
     */
    private static String resolveNationOverride(ResourceLocation id) {
        String requestedNation = requestedNationOverride(id);
        if (!requestedNation.isBlank()) {
            return requestedNation;
        }
        String curatedNation = curatedNation(id);
        if (!curatedNation.isBlank()) {
            return curatedNation;
        }
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if (isRequestedRussianVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.rus").getString();
        }
        if (isRequestedAmericanVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.us").getString();
        }
        if (isRequestedUkrainianVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.ua").getString();
        }
        if (isRequestedGermanVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.de").getString();
        }
        if (isRequestedBritishVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.uk").getString();
        }
        if (isRequestedItalianVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.it").getString();
        }
        if (isRequestedSwedishVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.se").getString();
        }
        if (isRequestedAustralianVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.au").getString();
        }
        if (isRequestedChineseVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.cn").getString();
        }
        if (isRequestedJapaneseVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.jp").getString();
        }
        if (isRequestedEuropeanVehicle(id)) {
            return Component.m_237115_("gui.mivonex.nation.eu").getString();
        }

        // Reached only when every table and predicate above gave nothing.
        if (containsAny(path, "t72", "t_72", "t80", "t_80", "t90", "t_90", "t14", "t_14", "bmp1", "bmp_1",
                "bmp2", "bmp_2", "bmp3", "bmp_3", "btr80", "btr_80", "btr82", "btr_82", "brdm2", "brdm_2",
                "mi_24", "mi24", "mi_28", "mi28", "ka52", "ka_52", "pantsir", "tunguska", "msta",
                "ural_grad", "chryzantema", "t72_b3", "t90_m")) {
            return Component.m_237115_("gui.mivonex.nation.rus").getString();
        }
        if (containsAny(path, "abrams", "m1a1", "m1a2", "bradley", "stryker", "humvee", "hmmwv", "himars",
                "m142", "ah_64", "apache", "a_10", "a10", "f_16", "f16", "f_15", "f15", "f_22", "f22",
                "f_35", "f35", "m113", "lav_25", "ac_130", "c130")) {
            return Component.m_237115_("gui.mivonex.nation.us").getString();
        }
        if (containsAny(path, "oplot", "btr_3", "btr3", "btr_4", "btr4", "varta", "koz ak", "koz ak",
                "koz ak", "bogdana", "dozor", "ukraine")) {
            return Component.m_237115_("gui.mivonex.nation.ua").getString();
        }
        if (containsAny(path, "leopard", "puma", "marder", "fuchs", "pzh_2000", "boxer", "wiesel",
                "gepard", "lynx", "german", "jagdpanzer")) {
            return Component.m_237115_("gui.mivonex.nation.de").getString();
        }
        if (containsAny(path, "challenger", "warrior", "ajax", "scimitar", "foxhound", "mastiff",
                "british", "harrier", "chieftain")) {
            return Component.m_237115_("gui.mivonex.nation.uk").getString();
        }
        if (containsAny(path, "centauro", "ariete", "dardo", "freccia", "italy", "italian")) {
            return Component.m_237115_("gui.mivonex.nation.it").getString();
        }
        if (containsAny(path, "cv90", "cv_90", "strv", "archer", "jas_39", "gripen", "sweden", "swedish")) {
            return Component.m_237115_("gui.mivonex.nation.se").getString();
        }
        if (containsAny(path, "bushmaster", "australia", "australian")) {
            return Component.m_237115_("gui.mivonex.nation.au").getString();
        }
        if (containsAny(path, "ztz", "type_99", "type_96", "type_15", "plz", "zbd", "zbl", "j_20", "j20",
                "china", "chinese")) {
            return Component.m_237115_("gui.mivonex.nation.cn").getString();
        }
        if (containsAny(path, "type_10", "type_90", "type_89", "type_16", "f_2", "f2", "viper_zero",
                "japan", "japanese")) {
            return Component.m_237115_("gui.mivonex.nation.jp").getString();
        }
        if (containsAny(path, "rafale", "leclerc", "clerc", "amx_10", "amx10", "amx_30", "amx30",
                "vbci", "vab", "caesar", "mirage", "france", "french")) {
            // A few branches here and in curatedNation return fixed Russian-language names instead
            // of translations. They still get short codes, because nationKey matches them by their
            // Russian stems; for instance the name returned here maps to "fr".
            return "Франция";
        }
        if (containsAny(path, "merkava", "namer", "israel", "israeli", "spike_nlos")) {
            return "Израиль";
        }
        if (containsAny(path, "k2_black", "k2_", "k21", "k9_thunder", "k9_", "korea", "korean", "k239")) {
            return "Южная Корея";
        }
        if (containsAny(path, "pt_91", "pt91", "rosomak", "krab", "bwp", "poland", "polish")) {
            return "Польша";
        }
        if (containsAny(path, "altay", "kirpi", "ejder", "turkey", "turkish")) {
            return "Турция";
        }
        if (containsAny(path, "cv90", "strv", "sisu", "patria", "finland", "finnish")) {
            return "Финляндия";
        }
        return "";
    }

    /**
     * Second nation table, keyed mostly on path substrings with a few namespace checks. Groups are
     * tested in order and the first hit wins, so order settles overlaps: pickup paths become
     * Japanese before any US token is tried, and in the fourth group "ajax" paths are British
     * while the rest are German.
     */
    private static String curatedNation(ResourceLocation id) {
        String p = id.m_135815_().toLowerCase(Locale.ROOT).replace('-', '_');
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);

        if (containsAny(p, "toyota_hilux", "toyota_hulix", "hilux", "hulix")
                || (ns.contains("sodayo") && containsAny(p, "pickup", "pick_up"))) {
            return Component.m_237115_("gui.mivonex.nation.jp").getString();
        }
        if (containsAny(p, "aavp", "stryker", "lav25", "lav_25", "hmmwv", "humvee", "matv",
                "m939", "fmtv", "dpv_", "m109", "m1a1abrams", "m1a2", "abrams", "bradley",
                "m3a3", "ah_64", "apache", "cobra", "ah1z", "littlebird", "venom", "viper",
                "huey", "uh_60", "uh60", "mh_60", "ac130", "c130", "b_2", "b52", "f_117",
                "f_18", "f_22", "f_35", "f_4", "f14", "f_15", "f_16", "rah_66", "reaper",
                "mq_9", "v_22", "x_47b", "yf_23", "m_777", "m142_himars", "himars",
                "avenger", "asrad")) {
            return Component.m_237115_("gui.mivonex.nation.us").getString();
        }
        if (containsAny(p, "btr3", "btr_3", "btr4", "btr_4", "btr4mv1", "kozak", "novator", "varta",
                "oplot", "btr_4mv", "dozor", "bogdana")) {
            return Component.m_237115_("gui.mivonex.nation.ua").getString();
        }
        if (containsAny(p, "leopard", "puma", "gepard", "ajax")) {
            return p.contains("ajax")
                    ? Component.m_237115_("gui.mivonex.nation.uk").getString()
                    : Component.m_237115_("gui.mivonex.nation.de").getString();
        }
        if (containsAny(p, "challenger", "warrior", "foxhound", "mastiff", "wolfhound")) {
            // Inside this group a path that also contains the joint-development token gets the
            // fixed European text instead of the British translation; nationKey maps that text to
            // "eu".
            return p.contains("eurofighter")
                    ? "Европейский союз (совместная разработка)"
                    : Component.m_237115_("gui.mivonex.nation.uk").getString();
        }
        if (containsAny(p, "bmp", "bmd", "brdm", "btr80", "btr_80", "btr82", "btr_82", "t72", "t_72",
                "t80", "t_80", "t90", "t_90", "t14", "t_14", "armata", "terminator", "bmpt",
                "gaz_tigr", "tigr", "kamaz", "ural", "uaz", "msta", "pantsir", "pautina",
                "mi17", "mi_17", "mi_8", "mi8", "mi_24", "mi24", "mi_28", "mi28", "ka52",
                "ka_52", "su_25", "su_27", "su_33", "su_34", "su_57", "mig_29", "tunguska",
                "grad", "tos", "chryzantema", "kornet", "shturm", "ags_30", "d30", "d_30",
                "zis3", "empl_dshk", "empl_ags17", "empl_zis3")) {
            return Component.m_237115_("gui.mivonex.nation.rus").getString();
        }
        if (containsAny(p, "rafale", "leclerc", "amx_", "amx10", "amx30", "caesar", "mirage",
                "vbci", "vab")) {
            return "Франция";
        }
        if (containsAny(p, "cv_90", "cv90", "strv103", "jas_39", "gripen", "archer")) {
            return Component.m_237115_("gui.mivonex.nation.se").getString();
        }
        if (containsAny(p, "centauro", "ariete", "dardo", "freccia")) {
            return Component.m_237115_("gui.mivonex.nation.it").getString();
        }
        if (containsAny(p, "j_20", "j20", "type_99", "type_96", "zbd", "zbl", "plz")) {
            return Component.m_237115_("gui.mivonex.nation.cn").getString();
        }
        if (containsAny(p, "f_2", "type_10", "type_90", "type_89")) {
            return Component.m_237115_("gui.mivonex.nation.jp").getString();
        }
        if (containsAny(p, "k2_", "k21", "k9_", "k239")) {
            return "Южная Корея";
        }
        if (containsAny(p, "merkava", "namer", "spike_nlos")) {
            return "Израиль";
        }
        if (containsAny(p, "pt_91", "pt91", "rosomak", "krab", "bwp")) {
            return "Польша";
        }
        if (containsAny(p, "altay", "kirpi", "ejder")) {
            return "Турция";
        }
        if (containsAny(p, "bushmaster")) {
            return Component.m_237115_("gui.mivonex.nation.au").getString();
        }
        if (containsAny(p, "nh_90", "nh90", "eurofighter")) {
            return "Европейский союз (совместная разработка)";
        }
        // Fixed text again; nationKey maps it to "ussr" through its Russian stem.
        if (containsAny(p, "kv_2", "kv2")) {
            return "СССР";
        }
        if (ns.equals("fcp") && containsAny(p, "toyota_hilux")) {
            return "Япония";
        }
        if (ns.equals("fcp") && containsAny(p, "john_deere", "combine", "cultivator", "seeder")) {
            return "США";
        }
        if (ns.equals("ashvehicle") && containsAny(p, "kv_2", "kv2")) {
            return "СССР";
        }
        if (containsAny(p, "rubber_boat", "zumwalt")) {
            return Component.m_237115_("gui.mivonex.nation.us").getString();
        }
        return "";
    }

    /**
     * Curated class table, consulted before the general scan in vehicleClassKey. Early rules
     * handle specific ids and override the broader groups below, so order settles overlaps:
     * mymod:mortar_boat becomes other through "mortar" before the later "boat" rule can class it
     * as naval. The result is null only when the id reaches the group block and matches none of
     * its groups; that null is what lets vehicleClassKey fall back to its own scan.
     */
    private static String curatedClassKey(ResourceLocation id) {
        String p = id.m_135815_().toLowerCase(Locale.ROOT).replace('-', '_');
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        String identity = (ns + " " + p).toLowerCase(Locale.ROOT);

        // The namespace is part of identity here, so a particular namespace token together with a
        // pickup token decides the class whatever the rest of the path says.
        if ((identity.contains("sodayo") && containsAny(identity, "pickup", "pick_up", "teneven9", "ten_even9"))
                || containsAny(identity, "toyota_hilux_mortar", "toyota_hulix_mortar")) {
            return "gui.mivonex.class.transport";
        }
        if (containsAny(identity, "brm_3k", "brm3k", "brm")) {
            return "gui.mivonex.class.bmp";
        }
        if (containsAny(identity, "stryker_tow", "stryker_mortar", "varta_ptrk")) {
            return "gui.mivonex.class.apc";
        }
        if (containsAny(identity, "hmmwv_unarmored_tow", "matv_tow")) {
            return "gui.mivonex.class.transport";
        }
        if (containsAny(identity, "pautina")) {
            return "gui.mivonex.class.transport";
        }
        if (containsAny(identity, "v_22", "v22", "osprey")) {
            return "gui.mivonex.class.helicopter";
        }
        if (containsAny(identity, "plz_05", "plz05", "sapsan", "grim2", "grim_2", "waveforce_tower")) {
            return "gui.mivonex.class.artillery";
        }
        if (containsAny(identity, "ags_30", "ags30", "empl_kornet", "kornet", "empl_tow", "laser_tower",
                "waveforce_tower", "bl_132", "mle_1934", "mk_42", "hpj_11", "h_pj_11", "ciws",
                "energy_cannon", "annihilator", "ground_installation", "ground_emplacement",
                "empl_")) {
            return "gui.mivonex.class.ground_installations";
        }
        if (containsAny(identity, "centauro", "yx_100", "yx100", "m1a2", "m1_a2")) {
            return "gui.mivonex.class.tank";
        }
        if (containsAny(identity, "kirov", "airship", "dirigible", "zeppelin", "drone", "happiest_ghast", "happy_ghast",
                "kv_16", "kv16", "wheel_cart", "cart", "trolley", "wheelbarrow", "wheel_chair", "wheelchair",
                "invalid_chair", "invalidnoe_kreslo", "mortar", "zelensky", "vehicle_assembling_table",
                "example_trailer")) {
            return "gui.mivonex.class.other";
        }
        if (containsAny(identity, "speedboat", "tiny_speedboat", "rubber_boat", "boat")) {
            return "gui.mivonex.class.naval";
        }
        if (containsAny(identity, "tow", "5_mk42", "mk42", "mk_42", "mle1934", "mle_1934", "r1938", "58bl_132",
                "h_pj_11", "hpj_11", "ciws", "laser_defense", "defensive_laser", "uberwave", "energy_cannon",
                "annihilator", "ground_installation", "ground_emplacement", "empl_")) {
            return "gui.mivonex.class.ground_installations";
        }
        if (containsAny(identity, "lav_ad", "lavad", "lav_aav", "aav_lav_ad")) {
            return "gui.mivonex.class.air_defense";
        }

        // Ids carrying one of the pickup tokens skip the group block entirely and end as transport
        // at the last line, unless an earlier rule already classed them.
        if (!containsAny(identity, "toyota_hilux", "toyota_hulix", "hilux", "hulix")
                && !(identity.contains("sodayo") && containsAny(identity, "pickup", "pick_up", "hilux", "hulix"))) {
            if (containsAny(p, "bmpt", "terminator", "ramka")) {
                return "gui.mivonex.class.bmpt";
            }
            if (containsAny(p, "pantsir", "gepard", "tunguska", "shilka", "tor_m", "buk_m", "s_300", "s_400", "patriot",
                    "avenger", "nasams", "irist", "chaparral", "air_defense", "anti_air", "asrad", "zsu_")) {
                return "gui.mivonex.class.air_defense";
            }
            if (containsAny(p, "himars", "mlrs", "grad", "uragan", "smerch", "tornado_g", "tornado_s", "msta", "m109",
                    "d30", "d_30", "zis3", "2s1", "2s3", "2s19", "2s35", "pzh_2000", "krab", "archer", "caesar",
                    "m_777", "tos", "empl_zis3")) {
                return "gui.mivonex.class.artillery";
            }
            if (containsAny(p, "kornet", "chryzantema", "chrysanthemum", "shturm", "ptrk", "anti_tank", "tank_destroyer",
                    "m901", "tow", "malyutka")) {
                return "gui.mivonex.class.pt_sau";
            }
            if (containsAny(p, "helicopter", "mi_8", "mi8", "mi_17", "mi17", "mi_24", "mi24", "mi_28", "mi28",
                    "ka_52", "ka52", "ah_1", "ah1z", "ah_6", "ah6", "ah_6_little_bird", "ah6_little_bird",
                    "little_bird", "littlebird", "ah_64", "ah64", "uh_60", "uh60", "mh_60", "ch_47", "nh90", "nh_90",
                    "tiger", "apache", "cobra", "hind", "havoc", "blackhawk", "black_hawk", "chinook", "hokum",
                    "huey", "littlebird", "venom", "viper", "bigbird", "rah_66")) {
                return "gui.mivonex.class.helicopter";
            }
            if (containsAny(p, "aircraft", "airplane", "fighter", "bomber", "mig_", "su_", "tu_", "il_", "yak_",
                    "f_117", "f117", "f_4", "f4", "f_14", "f14", "f_15", "f_16", "f16", "f_18", "f_22", "f_35",
                    "f_2", "j_16", "j16", "ju_87", "ju87", "junkers_ju_87", "a_10", "a10", "c_130", "c130", "ac_130",
                    "j_20", "j20", "jas_39", "jas39", "gripen", "eurofighter", "typhoon", "rafale", "mirage",
                    "tornado", "harrier", "b_2", "b52", "su_25", "su_27", "su_30", "su_33", "su_34", "su_35", "su_57",
                    "reaper", "x_47b", "yf_23", "mq_9")) {
                return "gui.mivonex.class.airplane";
            }
            if (containsAny(p, "submarine", "destroyer", "frigate", "corvette", "battleship", "aircraft_carrier",
                    "speedboat", "boat", "ship", "patrol_boat", "zumwalt")) {
                return "gui.mivonex.class.naval";
            }
            if (containsAny(p, "bmp_2", "bmp2", "bmp_3", "bmp3", "brm_3k", "brm3k", "brm", "m2_bradley", "m2_breadly", "bradley", "puma",
                    "cv_90", "cv90", "ajax", "warrior", "marder", "lynx", "bmd", "kurganets", "namer", "dardo", "freccia")) {
                return "gui.mivonex.class.bmp";
            }
            if (containsAny(p, "lav_150", "lav150", "lav_25", "lav25", "lav_ad")) {
                return "gui.mivonex.class.apc";
            }
            if (containsAny(p, "btr", "brdm", "stryker", "m113", "varta", "mrap", "cougar",
                    "maxxpro", "bushmaster", "ot_", "patria", "piranha", "fuchs", "foxhound", "mastiff",
                    "wolfhound", "boxer", "vbci", "vab", "bumerang", "boomerang", "kozak", "novator", "aavp")) {
                return "gui.mivonex.class.apc";
            }
            if (containsAny(p, "uaz", "ural", "kamaz", "gaz_tigr", "tigr", "humvee", "hmmwv", "fmtv", "truck", "jeep",
                    "pickup", "pick_up", "logistic", "fuel_truck", "cargo", "transport", "land_rover", "unimog", "zil_",
                    "maz_", "tatra", "tractor", "ambulance", "toyota_hilux", "toyota_hulix", "hilux", "hulix",
                    "sodayo", "dpv_", "matv", "m939", "cultivator", "combine", "seeder", "example_trailer")) {
                return "gui.mivonex.class.transport";
            }
            if (containsAny(p, "prisma", "uh100", "uh_100", "ztz_99a", "ztz99a", "t_90a", "t90a", "obm_m1a2",
                    "m1a2_abrams", "ob_m1a2", "kv_2", "kv2", "t_55", "t55", "t_62", "t62", "t_64", "t64", "t_72", "t72",
                    "t_80", "t80", "t_84", "t84", "t_90", "t90", "t_14", "t14", "m1a1", "m1a2", "abrams", "leopard",
                    "challenger", "merkava", "type_10", "type_99", "type_96", "ztz", "k2_black", "k2_", "altay",
                    "clerc", "leclerc", "ariete", "centurion", "chieftain", "amx_30", "amx30", "oplot", "pt_91",
                    "twardy")) {
                return "gui.mivonex.class.tank";
            }
            if (containsAny(p, "empl_", "ags_30", "dshk", "mk19", "spg9", "spg_9", "tow", "m2_emplacement", "mg3")) {
                return "gui.mivonex.class.other";
            }
            return null;
        }
        return "gui.mivonex.class.transport";
    }

    /**
     * Ids whose path names an assembly table or station are removed from the final catalog even
     * when their config was accepted.
     */
    private static boolean isExcludedCatalogEntry(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT).replace('-', '_');
        return containsAny(path, "vehicle_assembling_table", "vehicle_assembly_table",
                "vehicle_assembly_station", "vehicle_assembling_station");
    }

    /**
     * Exact path matches, not substrings, from per-namespace lists; any other namespace gives
     * false. The path is lower-cased but hyphens are kept, so a path written with a hyphen where
     * the list has an underscore does not match.
     */
    private static boolean isRequestedRussianVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if (id.m_135827_().equals("vvp")) {
            return List.of("bmp_2", "bmp_2m", "bmp_2_bakhcha", "bmp_3", "t72_b3m", "t90_m", "terminator",
                    "bmpt_3k", "ural", "pantsir_s1", "pautina", "gaz_tigr", "mi_28", "mi_24", "mi_8",
                    "chryzantema", "d30", "brm", "btr_80a", "ags_30", "mi_17").contains(path);
        }
        if (id.m_135827_().equals("superbwarfare")) {
            return List.of("t_90a", "bmp_2", "type_63", "mi_28").contains(path);
        }
        if (!id.m_135827_().equals("fcp")) {
            return false;
        }
        return List.of("t72av", "bmp1", "bmp1p", "bmp1u", "bmp1am", "bmp2", "bmp2d", "bmp2m", "bmp2md",
                "btr80", "btr82", "btr82at", "brdm2", "empl_kornet", "pantsir", "msta", "empl_zis3",
                "uaz", "uaz_dshka", "uaz_spg9", "ural", "ural_fuel", "ural_kung", "ural_grad",
                "kamaz", "kamaz_kung", "kamaz_long", "gaz_tigr", "gaz_tigr_rws", "gaz_tigr_mg",
                "gaz_tigr_gl", "gaz_tigr_dual", "mi17").contains(path);
    }

    /**
     * Applies to a single namespace only, with exact path matches.
     */
    private static boolean isRequestedAmericanVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return id.m_135827_().equals("vvp") && List.of("m1a2_hv", "m1a2_sep_ii", "bradley", "m1a2",
                "m2_bradley", "m3a3_bradley", "humvee_m2", "humvee_m997", "humvee_mk19", "stryker",
                "stryker_m1296", "ah_64", "fmtv", "m142_himars", "lav_25", "lav_150", "ah_6",
                "a_10", "ac_130h", "speedboat", "tiny_speedboat", "truck").contains(path);
    }

    /**
     * Substring checks on the path in any namespace; the country predicates that follow have the
     * same shape.
     */
    private static boolean isRequestedUkrainianVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("oplot") || path.contains("btr_3") || path.contains("btr_4")
                || path.contains("varta") || path.contains("ukraine");
    }

    private static boolean isRequestedGermanVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("leopard") || path.contains("puma") || path.contains("ju_87")
                || path.contains("stuka");
    }

    private static boolean isRequestedBritishVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("challenger") || path.contains("ajax") || path.contains("british");
    }

    private static boolean isRequestedItalianVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("centauro") || path.contains("italy");
    }

    private static boolean isRequestedSwedishVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("cv90") || path.contains("nh90") || path.contains("fh_77")
                || path.contains("archer") || path.contains("jas_39") || path.contains("sweden");
    }

    private static boolean isRequestedAustralianVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("bushmaster") || path.contains("australia") || path.contains("australian");
    }

    private static boolean isRequestedChineseVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("ztz") || path.contains("plz") || path.contains("j20")
                || path.contains("china");
    }

    private static boolean isRequestedJapaneseVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("f_2") || path.contains("viper_zero") || path.contains("japan");
    }

    private static boolean isRequestedEuropeanVehicle(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        // Besides the substrings, "eu" must be a whole token: the lower-cased path is split on
        // runs of characters other than a-z and 0-9, so "apc_eu" matches while "neutral" does not.
        return path.contains("eurofighter") || path.contains("typhoon")
                || path.contains("europe") || List.of(path.split("[^a-z0-9]+")).contains("eu");
    }

    /**
     * Maps common nation codes and names, ignoring case, to the translated nation text; anything
     * else is returned unchanged in its original case, e.g. "SWE" gives the Swedish translation
     * and "Norway" stays "Norway".
     */
    private static String nationName(String code) {
        return switch (code.toLowerCase(Locale.ROOT)) {
            case "ru", "rus", "rf", "russia", "russian" ->
                    Component.m_237115_("gui.mivonex.nation.rus").getString();
            case "us", "usa", "america", "american" ->
                    Component.m_237115_("gui.mivonex.nation.us").getString();
            case "ua", "ukr", "ukraine", "ukrainian" ->
                    Component.m_237115_("gui.mivonex.nation.ua").getString();
            case "de", "deu", "germany", "german" ->
                    Component.m_237115_("gui.mivonex.nation.de").getString();
            case "uk", "gb", "britain", "british", "england" ->
                    Component.m_237115_("gui.mivonex.nation.uk").getString();
            case "it", "italy", "italian" ->
                    Component.m_237115_("gui.mivonex.nation.it").getString();
            case "se", "swe", "sweden", "swedish" ->
                    Component.m_237115_("gui.mivonex.nation.se").getString();
            case "au", "aus", "australia", "australian" ->
                    Component.m_237115_("gui.mivonex.nation.au").getString();
            case "cn", "chn", "china", "chinese" ->
                    Component.m_237115_("gui.mivonex.nation.cn").getString();
            case "jp", "jpn", "japan", "japanese" ->
                    Component.m_237115_("gui.mivonex.nation.jp").getString();
            case "eu", "europe", "euro" ->
                    Component.m_237115_("gui.mivonex.nation.eu").getString();
            case "ter" ->
                    Component.m_237115_("gui.mivonex.nation.ter").getString();
            default -> code;
        };
    }
}
