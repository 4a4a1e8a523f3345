/*
 * Checks ObjectTree on its own, against a real JTree that it fills with part nodes. build gives
 * each test a fresh model with an "arm" part under "right hand", a "finger" part under "arm" that
 * holds one box, and one box on "body". The tests cover writing JSON and reading it back, bad
 * files, lookup by name, offsets and rotations summed up the parent chain, removal, the deep copy
 * used for undo, and the scale rules. The scale test also uses Renderer's static fields and puts
 * the skin image back afterwards.
 */
package dataStructures.objectTree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataStructures.primitives.Point;

import graphics.Renderer;
import graphics.renderObjects.Box;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectTreeTest {
	JTree tree;
	ObjectTree model;
	@TempDir
	Path dir;

	@BeforeEach
	void build() {
		tree = new JTree(new DefaultMutableTreeNode("Root"));
		model = new ObjectTree(tree);
		model.addPart("arm", "right hand", new Point(1, 0, 0), new Point(0, 0, 1));
		model.addPart("finger", "arm", new Point(1, 1, 1), new Point(0, 2, 0));
		// The arguments run x, y, z, dx, dy, dz, u, v, tx, ty, the order in which the round-trip
		// test reads them back.
		model.addBox("finger", 1, 2, 3, 4, 5, 6, 7, 8, 0, 16);
		model.addBox("body", -4, 0, -2, 8, 12, 4, 16, 16, 0, 0);
	}

	/**
	 * Every call writes the same model.json in the test's temporary directory, so each file
	 * replaces the one before.
	 */
	private File write(String text) throws Exception {
		return Files.writeString(dir.resolve("model.json"), text).toFile();
	}

	/**
	 * Point has no equals of its own, so points are compared as arrays of their three components.
	 */
	private static float[] xyz(Point p) {
		return new float[] { p.x, p.y, p.z };
	}

	@Test
	void jsonRoundTripKeepsPartsBoxesScaleAndMirroring() throws Exception {
		model.scale = 0.25f;
		JTree other = new JTree(new DefaultMutableTreeNode("Root"));
		ObjectTree read = new ObjectTree(write(model.toJson()), other);

		assertArrayEquals(model.getPartNames(), read.getPartNames());
		assertEquals(0.25f, read.scale);
		PartNode finger = read.getPartByName("finger");
		assertSame(read.getPartByName("arm"), finger.parent);
		assertArrayEquals(new float[] { 1, 1, 1 }, xyz(finger.offset));
		assertArrayEquals(new float[] { 0, 2, 0 }, xyz(finger.rotation));
		Box box = (Box) finger.renderObjects.get(0);
		assertSame(finger, box.part);
		assertEquals(List.of(1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 0f, 16f),
				List.of(box.x, box.y, box.z, box.dx, box.dy, box.dz, box.u, box.v, box.tx, box.ty));
		// Mirroring is not written: it follows from the root part's name.
		assertTrue(finger.getMirrored());
		assertFalse(read.getPartByName("left hand").getMirrored());
		assertSame(other.getModel().getRoot(), finger.node.getRoot());
	}

	@Test
	void openFailuresThrowAndLeaveTheTree() throws Exception {
		// Index 5 is the sixth top-level entry of "model", so this copy lists one part too few.
		JSONObject saved = (JSONObject) new JSONParser().parse(model.toJson());
		((JSONArray) saved.get("model")).remove(5);
		JSONObject noScale = (JSONObject) new JSONParser().parse(model.toJson());
		noScale.remove("scale");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode body = (DefaultMutableTreeNode) root.getChildAt(0);
		for (String text : List.of("not json", saved.toJSONString(), noScale.toJSONString())) {
			File file = write(text);
			assertThrows(Exception.class, () -> new ObjectTree(file, tree), text);
			// The tree passed in keeps its six nodes and the very same body node, so a failed read
			// must leave it untouched.
			assertEquals(6, root.getChildCount());
			assertSame(body, root.getChildAt(0));
		}
	}

	@Test
	void partsAreFoundByNameAndPlacedUpTheChain() {
		assertNull(model.getPartByName("tail"));
		assertEquals(List.of("body", "head", "left hand", "right hand", "arm", "finger", "left leg", "right leg"),
				List.of(model.getPartNames()));
		PartNode finger = model.getPartByName("finger");
		// right hand (-5, 2, 0) + arm (1, 0, 0) + finger (1, 1, 1); rotations are summed the same way.
		assertArrayEquals(new float[] { -3, 3, 1 }, xyz(finger.getOffset()));
		// Arm adds (0, 0, 1) and finger adds (0, 2, 0), so the summed (0, 2, -2) puts right hand's
		// own rotation at (0, 0, -3).
		assertArrayEquals(new float[] { 0, 2, -2 }, xyz(finger.getRotation()));
		// A repeated name finds the last part in depth-first order.
		model.addPart("arm", "left leg", new Point(0, 0, 0), new Point(0, 0, 0));
		model.addPart("arm", "head", new Point(0, 0, 0), new Point(0, 0, 0));
		// Head comes before left leg in depth-first order, so the arm under left leg is the last
		// one and the one found.
		assertEquals("left leg", model.getPartByName("arm").parent.name);
	}

	@Test
	void removingAPartDropsItsSubPartsAndBoxes() {
		model.removePart("arm");
		assertNull(model.getPartByName("finger"));
		// Finger's box goes with its part, so only body's box is left.
		assertEquals(1, model.getRenderObjects().size());
		assertEquals(0, model.getPartByName("right hand").node.getChildCount());
		// A root part only leaves the part tree.
		model.removePart("body");
		assertEquals(5, ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildCount());
		assertEquals(1, model.getRenderObjects().size());
	}

	@Test
	void undoCopyIsDeepAndKeepsTheScale() {
		model.scale = 0.5f;
		ObjectTree copy = new ObjectTree(model);
		// Changes made to the original after copying must not reach the copy, for boxes and
		// offsets alike.
		Box original = (Box) model.getPartByName("finger").renderObjects.get(0);
		original.x = 100;
		model.getPartByName("finger").offset.x = 100;
		PartNode finger = copy.getPartByName("finger");
		Box copied = (Box) finger.renderObjects.get(0);
		assertNotSame(original, copied);
		assertSame(finger, copied.part);
		assertEquals(1f, copied.x);
		assertEquals(1f, finger.offset.x);
		assertEquals(0.5f, copy.scale);
	}

	@Test
	void scaleRulesMultiplyGeometryAndTexturesOnlyWithASkin() {
		// Renderer.objectTree is static and shared between tests; this one points it at its own
		// model.
		Renderer.objectTree = model;
		// Every size here is whole, so adjustScale returns 1 and leaves the box's dx at 4.
		assertEquals(1f, model.adjustScale());
		Box box = (Box) model.getPartByName("finger").renderObjects.get(0);
		assertEquals(4f, box.dx);

		// Offsets and box geometry double, while with no skin image the texture numbers 7, 8, 0,
		// 16 stay as they were.
		model.resetScale(2);
		assertArrayEquals(new float[] { 2, 2, 2 }, xyz(model.getPartByName("finger").offset));
		assertEquals(List.of(2f, 4f, 6f, 8f, 10f, 12f, 7f, 8f, 0f, 16f),
				List.of(box.x, box.y, box.z, box.dx, box.dy, box.dz, box.u, box.v, box.tx, box.ty));

		// Gives the shared skin worker a 64 by 32 image; the finally block sets it back to null so
		// no later test sees a skin.
		Renderer.skinWorker.image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
		try {
			// With the skin, u 7 and v 8 become 14 and 16, tx 0 becomes 64 × 2 = 128, and ty 16
			// becomes 32.
			model.resetScale(2);
		} finally {
			Renderer.skinWorker.image = null;
		}
		// A texture size of 0 becomes the skin's size times the scale.
		assertEquals(List.of(14f, 16f, 128f, 32f), List.of(box.u, box.v, box.tx, box.ty));
	}
}
