/*
 * Matches a config file path to a known entity type id. It takes the path below the last vehicles/
 * or vehicle/ folder and the bare file name, and compares both with the path part of each id. When
 * exactly one installed mod id appears as a folder name, only ids from that mod are considered.
 */
package ru.mivonex;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Resolves filesystem-only config files to stable entity type ids. */
final class VehicleConfigIdentity {
    private VehicleConfigIdentity() {}

    static String resolve(String relativePath, Set<String> knownIds,
                          Set<String> installedModIds) {
        String normalized = relativePath.replace('\\', '/').toLowerCase(Locale.ROOT);
        String fileName = normalized.substring(normalized.lastIndexOf('/') + 1)
                .replaceFirst("\\.json$", "");
        int marker = normalized.lastIndexOf("vehicles/");
        int markerLength = "vehicles/".length();
        if (marker < 0) {
            marker = normalized.lastIndexOf("vehicle/");
            markerLength = "vehicle/".length();
        }
        // Without a vehicle folder, the logical path is just the file name. For example,
        // config/mymod/vehicles/tank/t1.json gives the logical path tank/t1 and the file name t1.
        String logicalPath = marker < 0 ? fileName : normalized.substring(marker + markerLength)
                .replaceFirst("\\.json$", "");
        List<String> pathParts = List.of(normalized.split("/"));
        List<String> hintedMods = installedModIds.stream().filter(pathParts::contains).toList();
        List<String> candidates = knownIds.stream().filter(id -> {
            String path = id.substring(id.indexOf(':') + 1);
            return path.equals(logicalPath) || path.equals(fileName)
                    || path.endsWith("/" + fileName);
        }).filter(id -> hintedMods.size() != 1
                || id.startsWith(hintedMods.get(0) + ":")).toList();
        List<String> exact = candidates.stream()
                .filter(id -> id.substring(id.indexOf(':') + 1).equals(logicalPath)).toList();
        // An exact logical-path match wins over looser file-name matches. Several matches of
        // either kind, or none without a single hint, give null.
        if (exact.size() == 1) return exact.get(0);
        if (candidates.size() == 1) return candidates.get(0);
        // With no known id but one hinted mod, a new id is built from it, for example
        // mymod:tank/t1.
        if (candidates.isEmpty() && hintedMods.size() == 1) {
            return hintedMods.get(0) + ":" + logicalPath;
        }
        return null;
    }
}
