/*
 * Picks the search text and wiki language for a catalog entry from a JSON map keyed by entry id.
 * Entries missing from the map fall back to a cleaned display name or to the id path.
 */
package ru.mivonex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Строит ссылки на поиск в Википедии; запрос и язык берутся из карты wiki-prototypes.json,
// а для записей без карты запрос выводится из отображаемого названия.
final class WikipediaLinks {

	/**
	 * Read once at class initialization; a missing or unparsable resource leaves an empty map, so
	 * every lookup falls back.
	 */
	private static final JsonObject ALIASES = load();

	private static JsonObject load() {
		try (InputStream stream = WikipediaLinks.class.getResourceAsStream("/assets/mivonex/wiki-prototypes.json")) {
			if (stream == null) {
				return new JsonObject();
			}
			try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(reader).getAsJsonObject();
			}
		} catch (Exception ignored) {
			// Any failure, including a top-level value that is not an object, yields the empty map
			// rather than failing class initialization.
			return new JsonObject();
		}
	}

	/**
	 * Возвращает поисковый запрос для энциклопедии.
	 * Приоритет - явный запрос из карты wiki-prototypes.json.
	 * Для записей без карты строится запрос из отображаемого названия: коды форматирования и
	 * фрагменты в квадратных скобках вроде {@code [Белка]} убираются, длинные тире заменяются дефисом,
	 * пробелы нормализуются, поэтому {@code AMX-30 [Белка]} даёт запрос {@code AMX-30}.
	 * Для аддонов без локализации запрос строится из пути id.
	 */
	static String query(String id, String fallbackDisplayName) {
		JsonElement alias = ALIASES.get(id);
		if (alias != null && alias.isJsonObject()) {
			return alias.getAsJsonObject().get("query").getAsString();
		}
		String source = fallbackDisplayName
				.replaceAll("§[0-9A-FK-ORa-fk-or]", "")
				.replaceAll("\\[[^]]*]", "")
				.replace('–', '-')
				.replace('—', '-')
				.strip();
		// Names that are still untranslated keys are treated like blank ones.
		if (source.isBlank() || source.startsWith("entity.") || source.startsWith("gui.")) {
			// Uses the part after the colon, or the whole id when it has none; "mod:t34_85"
			// becomes "t34 85", and the lookaround inserts a hyphen between letter and digit,
			// giving "t-34 85".
			source = id.substring(id.indexOf(':') + 1).replace('_', ' ').replaceAll("(?<=[A-Za-z])(?=[0-9])", "-");
		}
		return source.replaceAll("\\s+", " ").strip();
	}

	/**
	 * Возвращает ссылку на поиск в Википедии по запросу из {@link #query}.
	 * Язык (ru или en) берётся из карты wiki-prototypes.json, по умолчанию ru.
	 */
	static String uri(String id, String fallbackDisplayName) {
		JsonElement alias = ALIASES.get(id);
		String language = "ru";
		if (alias != null && alias.isJsonObject()) {
			language = alias.getAsJsonObject().get("language").getAsString();
		}
		// Any mapped language other than ru or en falls back to ru, so the host is always one of
		// two subdomains.
		if (!language.equals("ru") && !language.equals("en")) {
			language = "ru";
		}
		// The query is URL-encoded as UTF-8, so spaces become plus signs and non-Latin names are
		// percent-encoded.
		return "https://" + language + ".wikipedia.org/w/index.php?title=Special%3ASearch&ns0=1&search="
				+ URLEncoder.encode(query(id, fallbackDisplayName), StandardCharsets.UTF_8);
	}
}
