/*
 * Parses a JSON triangle mesh for the container: a hinge point and named parts, each flagged as
 * lid or not. Every triangle holds three vertices of position and UV plus one face normal. read
 * needs at least one lid part, while readStatic only needs at least one part. Both reject an
 * unknown format, malformed or non-finite numbers, and more than 100,000 triangles in total. The
 * records keep unmodifiable copies of their lists, though each triangle's vertex array stays
 * mutable.
 */
package ru.mivonex;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

record ContainerMesh(float hingeX, float hingeY, float hingeZ, List<Part> parts) {
	record Triangle(float[] vertices, float nx, float ny, float nz) {}
	record Part(String name, boolean lid, List<Triangle> triangles) {
		Part { triangles = List.copyOf(triangles); }
	}

	ContainerMesh { parts = List.copyOf(parts); }

	static ContainerMesh read(final String text) { return parse(text, true); }
	static ContainerMesh readStatic(final String text) { return parse(text, false); }

	private static ContainerMesh parse(final String text, final boolean needsLid) {
		final var root = JsonParser.parseString(text).getAsJsonObject();
		if (root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unknown container mesh format");
		final var hinge = root.getAsJsonArray("hinge");
		final var parts = new ArrayList<Part>();
		int count = 0;
		for (final var partElement : root.getAsJsonArray("parts")) {
			final var part = partElement.getAsJsonObject();
			final var triangles = new ArrayList<Triangle>();
			for (final var triangleElement : part.getAsJsonArray("triangles")) {
				// The counter runs across all parts, so the limit bounds the whole mesh, and it is
				// checked before each triangle is parsed.
				if (++count > 100_000) throw new IllegalArgumentException("Container mesh too large");
				final var triangle = triangleElement.getAsJsonObject();
				final var vertices = triangle.getAsJsonArray("v");
				if (vertices.size() != 3) throw new IllegalArgumentException("Triangle needs three vertices");
				// The flat layout per vertex is x, y, z, u, v, so vertex i starts at i*5;
				// ContainerPreviewRenderer.write reads the same offsets.
				final var data = new float[15];
				for (int i = 0; i < 3; i++) {
					final var vertex = vertices.get(i).getAsJsonArray();
					if (vertex.size() != 5) throw new IllegalArgumentException("Vertex needs position and UV");
					for (int j = 0; j < 5; j++) {
						data[i * 5 + j] = vertex.get(j).getAsFloat();
						if (!Float.isFinite(data[i * 5 + j])) throw new IllegalArgumentException("Invalid vertex");
					}
				}
				final var normal = triangle.getAsJsonArray("n");
				final float nx = normal.get(0).getAsFloat(), ny = normal.get(1).getAsFloat(), nz = normal.get(2).getAsFloat();
				// The sum catches any NaN or infinite component, but it also rejects finite
				// components whose sum overflows.
				if (!Float.isFinite(nx + ny + nz)) throw new IllegalArgumentException("Invalid normal");
				triangles.add(new Triangle(data, nx, ny, nz));
			}
			parts.add(new Part(part.get("name").getAsString(), part.get("lid").getAsBoolean(), triangles));
		}
		// && binds tighter than ||, so an empty part list always fails, while the lid check
		// applies only to read.
		if (parts.isEmpty() || needsLid && parts.stream().noneMatch(Part::lid)) {
			throw new IllegalArgumentException("Container lid missing");
		}
		return new ContainerMesh(hinge.get(0).getAsFloat(), hinge.get(1).getAsFloat(), hinge.get(2).getAsFloat(), parts);
	}
}
