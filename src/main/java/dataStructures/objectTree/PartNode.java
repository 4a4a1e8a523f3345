/*
 * A node of the part hierarchy that keeps a name, an offset and rotation relative to its parent,
 * its render objects, its child parts and the JTree node that shows it. Nodes are built directly,
 * deep-copied from another node with this node as the new parent, or read recursively from the
 * JSON that addSelfToJson writes. Absolute offset and rotation come from adding values up the
 * parent chain, and mirroring is read from the root.
 */
package dataStructures.objectTree;

import dataStructures.primitives.Point;

import graphics.renderObjects.Box;
import graphics.renderObjects.RenderObject;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PartNode {
	/**
	 * Null for the six roots held by ObjectTree.
	 */
	public final PartNode parent;
	public ArrayList<PartNode> children = new ArrayList<PartNode>();
	public Point rotation;
	public Point offset;
	public ArrayList<RenderObject> renderObjects = new ArrayList<RenderObject>();
	public final String name;
	/**
	 * Replaced by reloadJTree and null after a deep copy.
	 */
	public DefaultMutableTreeNode node;
	/**
	 * getMirrored reads this only from the root, so the value on child parts has no effect there.
	 */
	public final boolean mirrored;
	
	public PartNode(PartNode parent, DefaultMutableTreeNode node, String name, Point offset, Point rotation) {
		this(parent, node, name, offset, rotation, false);
	}
	
	public PartNode(PartNode parent, DefaultMutableTreeNode node, String name, Point offset, Point rotation, boolean mirrored) {
		this.parent = parent;
		this.name = name;
		this.rotation = rotation;
		this.offset = offset;
		this.node = node;
		this.mirrored = mirrored;
	}
	
	/**
	 * Only Box objects are copied, each as a new Box bound to this node; other RenderObject types
	 * are left out. Children are copied recursively with this node as their parent.
	 */
	public PartNode(PartNode basic, PartNode parent){
		this.parent = parent;
		this.name = new String(basic.name);
		this.rotation = new Point(basic.rotation);
		this.offset = new Point(basic.offset);
		this.node = null;
		this.mirrored = basic.mirrored;
		for (RenderObject obj: basic.renderObjects) {
			if (obj instanceof Box) {
				Box box = new Box((Box)obj);
				this.renderObjects.add(box);
				box.setPart(this);
			}
		}
		for (PartNode node: basic.children) {
			this.children.add(new PartNode(node, this));
		}
	}
	
	/**
	 * Mirroring is not stored in JSON: it is derived from the name, so any part named "right hand"
	 * or "right leg" is mirrored. The "children" and "boxes" arrays are read in full and
	 * recursively.
	 */
	public PartNode(JSONObject objIn, PartNode parent, DefaultMutableTreeNode parentNode) {
		this.parent = parent;
		this.name = (String)objIn.get("name");
		this.offset = new Point((JSONArray)objIn.get("offset"));
		this.rotation = new Point((JSONArray)objIn.get("rotation"));
		this.node = new DefaultMutableTreeNode(this.name);
		parentNode.add(node);
		if (this.name.equals(ObjectTree.PART_RIGHT_HAND) || this.name.equals(ObjectTree.PART_RIGHT_LEG)) {
			this.mirrored = true;
		}
		else {
			this.mirrored = false;
		}
		
		JSONArray arrChildren = (JSONArray)objIn.get("children");
		Iterator<JSONObject> i = arrChildren.iterator();
		while(i.hasNext()) {
			this.children.add(new PartNode(i.next(), this, this.node));
		}
		JSONArray arrBoxes = (JSONArray)objIn.get("boxes");
		i = arrBoxes.iterator();
		while(i.hasNext()) {
			Box box = new Box(i.next());
			this.renderObjects.add(box);
			box.setPart(this);
		}
	}
	
	/**
	 * Preorder list starting with this node; ObjectTree.getParts relies on this order.
	 */
	public ArrayList<PartNode> getAllNodes(){
		ArrayList<PartNode> result = new ArrayList<PartNode>();
		result.add(this);
		for (PartNode item: children) {
			result.addAll(item.getAllNodes());
		}
		return result;
	}
	
	/**
	 * Removes the object from this node and every descendant, wherever it is found.
	 */
	public void remove(RenderObject obj) {
		this.renderObjects.remove(obj);
		for (PartNode child: this.children)
			child.remove(obj);
	}
	
	/**
	 * Starts from a copy of this offset and adds each ancestor's offset up to the root, leaving
	 * the stored offsets unchanged.
	 */
	public Point getOffset() {
		Point offset = new Point(this.offset);
		PartNode item = this;
		while (item.parent != null) {
			item = item.parent;
			offset.addPoint(item.offset);
		}
		return offset;
	}
	
	/**
	 * Adds rotations per axis up the chain in the same way as getOffset, so each ancestor's
	 * rotation is added component by component rather than composed.
	 */
	public Point getRotation() {
		Point rotation = new Point(this.rotation);
		PartNode item = this;
		while (item.parent != null) {
			item = item.parent;
			rotation.addPoint(item.rotation);
		}
		return rotation;
	}

	public boolean getMirrored() {
		PartNode item = this;
		while (item.parent != null)
			item = item.parent;
		// return true if the root is mirrored, false otherwise.
		return item.mirrored;
	}
	
	/**
	 * Builds a fresh tree node for this part and, recursively, for its children under it.
	 */
	public void reloadJTree(DefaultMutableTreeNode rootNode) {
		this.node = new DefaultMutableTreeNode(this.name);
		rootNode.add(this.node);
		for (PartNode p: this.children) {
			p.reloadJTree(this.node);
		}
		
	}
	
	/**
	 * Writes name, offset, rotation, nested children and boxes; non-Box objects and the mirrored
	 * flag are not written.
	 */
	public void addSelfToJson(JSONArray array)
	{
		JSONObject self = new JSONObject();
		JSONArray arrOffset = new JSONArray();
		arrOffset.add(this.offset.x);
		arrOffset.add(this.offset.y);
		arrOffset.add(this.offset.z);
		JSONArray arrRotation = new JSONArray();
		arrRotation.add(this.rotation.x);
		arrRotation.add(this.rotation.y);
		arrRotation.add(this.rotation.z);
		JSONArray arrChildren = new JSONArray();
		for (PartNode part: this.children) {
			part.addSelfToJson(arrChildren);
		}
		JSONArray arrBoxes = new JSONArray();
		for (RenderObject obj: this.renderObjects) {
			if (obj instanceof Box) {
				Box box = (Box)obj;
				box.addSelfToJson(arrBoxes);
			}
		}
		self.put("name", this.name);
		self.put("offset", arrOffset);
		self.put("rotation", arrRotation);
		self.put("children", arrChildren);
		self.put("boxes", arrBoxes);
		array.add(self);
	}
}
