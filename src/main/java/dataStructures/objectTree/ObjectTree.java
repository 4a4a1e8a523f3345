/*
 * Holds an editable model as six fixed root parts (body, head, two hands, two legs), each the top
 * of a PartNode tree that owns render objects, and mirrors that hierarchy into a Swing JTree. The
 * constructors build the default six roots in the JTree, deep-copy another tree without any JTree,
 * or read a JSON file written by toJson. Nearly every query flattens the model through getParts,
 * which rebuilds a depth-first list on each call, so name and ID lookups are linear scans. addPart
 * and removePart use the stored JTree, so it must be set first.
 */
package dataStructures.objectTree;

import dataStructures.primitives.Point;

import graphics.Renderer;
import graphics.Util;
import graphics.renderObjects.Box;
import graphics.renderObjects.RenderObject;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ObjectTree {
	public static final String PART_BODY = "body";
	public static final String PART_HEAD = "head";
	public static final String PART_LEFT_HAND = "left hand";
	public static final String PART_RIGHT_HAND = "right hand";
	public static final String PART_LEFT_LEG = "left leg";
	public static final String PART_RIGHT_LEG = "right leg";
	public Point basicRotation;
	
	/**
	 * The six roots in fixed order: body, head, left hand, right hand, left leg, right leg; every
	 * loop here hard-codes 6, and the JSON "model" array uses the same order.
	 */
	public PartNode[] parts = new PartNode[6];
	/**
	 * Written to and read from JSON under "scale"; adjustScale records its shrink factor in the
	 * renderer's tree.
	 */
	public float scale = 1f;
	
	private JTree tree;
	
	public ObjectTree(JTree tree) {
		this.tree = tree;
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		DefaultMutableTreeNode node;
		// Default layout: hands sit at x ±5, y 2 with z rotation ±3, legs at x ±1.9, y -12; the
		// right-hand and right-leg roots are the only mirrored ones.
		this.parts[0] = new PartNode(null, node = new DefaultMutableTreeNode(PART_BODY), PART_BODY, new Point(0f, 0f, 0f), new Point(0f, 0f, 0f));
		root.add(node);
		this.parts[1] = new PartNode(null, node = new DefaultMutableTreeNode(PART_HEAD), PART_HEAD, new Point(0f, 0f, 0f), new Point(0f, 0f, 0f));
		root.add(node);
		this.parts[2] = new PartNode(null, node = new DefaultMutableTreeNode(PART_LEFT_HAND), PART_LEFT_HAND, new Point(5f, 2f, 0f), new Point(0f, 0f, 3f));
		root.add(node);
		this.parts[3] = new PartNode(null, node = new DefaultMutableTreeNode(PART_RIGHT_HAND), PART_RIGHT_HAND, new Point(-5f, 2f, 0f), new Point(0f, 0f, -3f), true);
		root.add(node);
		this.parts[4] = new PartNode(null, node = new DefaultMutableTreeNode(PART_LEFT_LEG), PART_LEFT_LEG, new Point(1.9f, -12f, 0f), new Point(0f, 0f, 0f));
		root.add(node);
		this.parts[5] = new PartNode(null, node = new DefaultMutableTreeNode(PART_RIGHT_LEG), PART_RIGHT_LEG, new Point(-1.9f, -12f, 0f), new Point(0f, 0f, 0f), true);
		root.add(node);
		treeModel.reload(root);
	}
	
	/**
	 * Deep copy with no JTree: tree and every PartNode.node are null, so reloadJTree must run
	 * before addPart or removePart.
	 */
	public ObjectTree(ObjectTree basic) {
		this.tree = null;
		this.scale = basic.scale;
		for (int i = 0; i < 6; i++) {
			this.parts[i] = new PartNode(basic.parts[i], null);
		}
	}

	/**
	 * Reads the first six entries of "model" as the roots, in the same order toJson writes them.
	 * Any failure, such as fewer than six entries, is thrown to the caller, and the JTree is only
	 * rebuilt once the whole file has been read.
	 */
	public ObjectTree(File file, JTree tree) throws Exception {
		JSONParser parser = new JSONParser();
		JSONObject rootObj;
		try (FileReader reader = new FileReader(file)) {
			rootObj = (JSONObject)parser.parse(reader);
		}
		this.scale = Util.castFloat(rootObj.get("scale"));
		// Detached root that only collects the nodes made while parsing; reloadJTree then replaces
		// them with fresh nodes under the JTree's own root.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		JSONArray modelArr = (JSONArray)rootObj.get("model");
		Iterator<JSONObject> iterator = modelArr.iterator();
		for (int i = 0; i < 6; i++) {
			this.parts[i] = new PartNode(iterator.next(), null, root);
		}
		this.reloadJTree(tree);
	}
	
	/**
	 * Clears the JTree root and gives every PartNode a new tree node, so node references held
	 * before this call no longer appear in the JTree.
	 */
	public void reloadJTree(JTree tree) {
		this.tree = tree;
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		root.removeAllChildren();
		for (int i = 0; i < 6; i++) {
			this.parts[i].reloadJTree(root);
		}
		treeModel.reload(root);
	}
	/**
	 * Roots are written in parts order, each nesting its children and boxes, which the file
	 * constructor reads back in the same order.
	 */
	public String toJson() {
		JSONObject root = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < 6; i++) {
			this.parts[i].addSelfToJson(array);
		}
		root.put("model", array);
		root.put("scale", this.scale);
		return root.toJSONString();
	}
	
	/**
	 * newScale is a multiplier, not a target: part offsets, box positions and sizes are
	 * multiplied, and texture fields only while a skin image is loaded. A tx or ty of 0 is
	 * replaced by the skin size times the factor, e.g. width 64 and factor 2 give 128.
	 */
	public void resetScale(float newScale) {
		for (PartNode part: this.getParts()) {
			part.offset.x *= newScale;
			part.offset.y *= newScale;
			part.offset.z *= newScale;
		}
		for (RenderObject obj: this.getRenderObjects()) {
			if (obj instanceof Box) {
				Box box = (Box)obj;
				box.x *= newScale;
				box.y *= newScale;
				box.z *= newScale;
				box.dx *= newScale;
				box.dy *= newScale;
				box.dz *= newScale;
				if (Renderer.skinWorker.image != null) {
					box.u *= newScale;
					box.v *= newScale;
					if (box.tx == 0f) {
						box.tx = Renderer.skinWorker.getWidth() * newScale;
					}
					else {
						box.tx *= newScale;
					}
					if (box.ty == 0f) {
						box.ty = Renderer.skinWorker.getHeight() * newScale;
					}
					else {
						box.ty *= newScale;
					}
				}
			}
		}
	}
	
	/**
	 * Takes the smallest box dimension, starting from 1 so the result never exceeds 1. If the
	 * smallest is 0.25, every part and box is scaled by 4 so that dimension becomes 1, and 0.25 is
	 * stored as the scale of Renderer.objectTree, not of this tree.
	 */
	public float adjustScale() {
		float result = 1f;
		for (RenderObject obj: this.getRenderObjects()) {
			if (obj instanceof Box) {
				Box box = (Box)obj;
				if (box.dx < result)
					result = box.dx;
				if (box.dy < result)
					result = box.dy;
				if (box.dz < result)
					result = box.dz;
			}
		}
		if (result < 1f) {
			this.resetScale(1/result);
			Renderer.objectTree.scale = result;
		}
		return result;
	}
	
	/**
	 * The parent name must exist and the JTree must be set. The tree node is added, the model
	 * reloaded and the new node selected before the PartNode joins the parent's children.
	 */
	public void addPart(String name, String parentName, Point offset, Point rotation) {
		PartNode parent = this.getPartByName(parentName);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
		parent.node.add(node);
		DefaultTreeModel model = (DefaultTreeModel)this.tree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
		model.reload(root);
		this.tree.setSelectionPath(new TreePath(node.getPath()));
		parent.children.add(new PartNode(parent, node, name, offset, rotation));
	}
	
	/**
	 * Preorder: each root is followed by its descendants, the roots in parts order. The list is
	 * new on each call, so changing it does not change the model.
	 */
	public ArrayList<PartNode> getParts() {
		ArrayList<PartNode> result = new ArrayList<PartNode>();
		for (int i = 0; i < 6; i++) {
			result.addAll(this.parts[i].getAllNodes());
		}
		return result;
	}
	
	/**
	 * The loop does not stop at the first match, so with duplicate names the last one in getParts
	 * order wins; null if none matches.
	 */
	public PartNode getPartByName(String name) {
		ArrayList<PartNode> nodes = this.getParts();
		PartNode result = null;
		for (PartNode node: nodes) {
			if (node.name.equals(name)) {
				result = node;
			}
		}
		return result;
	}
	
	public String[] getPartNames() {
		ArrayList<PartNode> parts = getParts();
		String[] result = new String[parts.size()];
		for (int i = 0; i < parts.size(); i++) {
			result[i] = parts.get(i).name;
		}
		return result;
	}
	
	/**
	 * For a root, parent is null, so its node leaves the JTree but the PartNode stays in parts and
	 * in getParts.
	 */
	public void removePart(String name) {
		PartNode part = this.getPartByName(name);
		part.node.removeFromParent();
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		treeModel.reload(root);
		if (part.parent != null)
			part.parent.children.remove(part);
	}
	
	/**
	 * Links both ways: the part lists the object and the object records its part.
	 */
	public void addRenderObject(String partName, RenderObject obj) {
		PartNode part = this.getPartByName(partName);
		part.renderObjects.add(obj);
		obj.setPart(part);
	}
	
	public ArrayList<RenderObject> getRenderObjects() {
		ArrayList<RenderObject> result = new ArrayList<RenderObject>();
		for (PartNode part: this.getParts()) {
			result.addAll(part.renderObjects);
		}
		return result;
	}
	
	/**
	 * First object with that ID in getParts order, or null.
	 */
	public RenderObject getRenderObjectByID(int objectID) {
		for (RenderObject obj: getRenderObjects()) {
			if (obj.ID == objectID)
				return obj;
		}
		return null;
	}
	
	public ArrayList<RenderObject> getSelectedRenderObjects() {
		ArrayList<RenderObject> result = new ArrayList<RenderObject>();
		for (RenderObject obj: this.getRenderObjects()) {
			if (obj.selected)
				result.add(obj);
		}
		return result;
	}
	
	public void clearSelection() {
		for (RenderObject obj: this.getRenderObjects()) {
			obj.selected = false;
		}
	}
	
	public void clearHighlighting() {
		for (RenderObject obj: this.getRenderObjects()) {
			obj.highlighted = false;
		}
	}

	/**
	 * Searches every part, since the object's own part reference is not used here.
	 */
	public void removeRenderObject(RenderObject obj) {
		for (int i = 0; i < 6; i++) {
			this.parts[i].remove(obj);
		}
	}

	/**
	 * getRenderObjects returns a new list, so removing objects inside this loop does not disturb
	 * the iteration.
	 */
	public void deleteSelected() {
		for (RenderObject ro: getRenderObjects()) {
			if (ro.selected) {
				this.removeRenderObject(ro);
			}
		}
	}

	/**
	 * Selects only objects held directly by the named part, not those of its descendants.
	 */
	public void selectRenderObjectsByPart(String partName) {
		this.clearSelection();
		PartNode part = this.getPartByName(partName);
		for (RenderObject ro: part.renderObjects) {
			ro.selected = true;
		}
	}
	
	/**
	 * Clears the selection first; the new box is not marked selected by this method.
	 */
	public void addBox(String partName, float x, float y, float z, float dx, float dy, float dz, float u, float v, float tx, float ty) {
		Box box = new Box(x, y, z, dx, dy, dz, u, v, tx, ty);
		this.clearSelection();
		this.addRenderObject(partName, box);
	}
	
	public void addBox(String partName, Box box)
	{
		this.clearSelection();
		this.addRenderObject(partName, box);
	}
	
}
