/*
 * Builds a tree of template nodes from an XFA template, then matches a data tree onto it and finds
 * template nodes for form fields or paths. The constructor builds the whole tree at once. bind
 * walks the data depth-first: each data child is matched by name and by its position among
 * same-named siblings, and its subtree is visited only if it matched. resolve and resolvePath then
 * look nodes up in the bound tree without creating new instances.
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.util.FormNode;

import java.util.Hashtable;
import java.util.Vector;

public class DataBinder {
	public TemplateNode root;

	public DataBinder(FormNode template) {
		root = new TemplateNode(null, template, true);
	}

	/**
	 * Walks up the parents while their names end in a backslash, turning each backslash into a dot
	 * and prepending it. For example, a parent "a\" and the tail "b" give "a.b".
	 */
	private String buildPath(AcroField field, String tail) {
		if (field != null && field.getName().endsWith("\\")) {
			return buildPath(field.getParent(), field.getName().replace('\\', '.') + tail);
		} else {
			return tail;
		}
	}

	/**
	 * indices holds, per child name, the last index used, so the first "item" child binds at index
	 * 0 and the second at index 1.
	 */
	private void bindChildren(TemplateNode parentObj, FormNode parent, Hashtable indices) {
		Integer ip;
		int i;

		for (i = 0; i < parent.getChildCount(); i++) {
			FormNode child = parent.childAt(i);

			Integer index = (Integer) indices.get(child.name());
			if (index == null) {
				ip = new Integer(0);
			} else {
				ip = new Integer(index.intValue() + 1);
			}

			indices.put(child.name(), ip);
			bindNode(parentObj, parent.childAt(i), ip.intValue());
		}
	}

	/**
	 * When no template node matches, the node's data children are not visited at all.
	 */
	private boolean bindNode(TemplateNode parentObj, FormNode node, int index) {
		TemplateNode obj = parentObj.getChild(node, index);

		Hashtable indexTable = new Hashtable();
		if (obj != null) {
			bindChildren(obj, node, indexTable);
		} else {
			LicenseChecker.log("NO MATCH - " + node.name());
			return false;
		}

		return true;
	}

	/**
	 * "item[2]" becomes name "item" with index 2, and a non-numeric index such as "item[x]" yields
	 * null. A leading '#' looks up by element type instead of name. Both lookups pass cook=false,
	 * so no new instances are created. An empty name returns null.
	 */
	public TemplateNode resolvePath(TemplateNode root, String name) {
		// See if it's array access
		int s = name.indexOf('[');
		int e = name.indexOf(']');

		int index = 0;

		if (s != -1 && e != -1 && e > s) {
			try {
				index = Integer.parseInt(name.substring(s + 1, e));
				name = name.substring(0, s);

			} catch (Throwable t) {

				// Not a numeric index
				return null;
			}
		}

		TemplateNode ret = null;
		if (name.length() > 0) {
			if (name.charAt(0) == '#') {
				ret = root.getInstance(name.substring(1), index, false);
			} else {
				ret = root.getNode(name, index, false);
			}
		}

		return ret;
	}

	/**
	 * Resolves the parent chain first, then looks the field's own name up below the parent's node,
	 * extended by any backslash-named ancestors.
	 */
	public TemplateNode resolve(AcroField field) {

		TemplateNode ret;

		if (field.getParent() == null) {
			ret = resolvePath(root, field.getName());

		} else {
			ret = resolve(field.getParent());

			if (ret != null) {
				// Names ending in a backslash are resolved through their parent's path.
				if (!field.getName().endsWith("\\")) {
					ret = resolvePath(ret, buildPath(field.getParent(), field.getName()));
				}
			}
		}

		return ret;
	}

	public TemplateNode resolve(String path) {
		return resolvePath(root, path);
	}

	public void bind(FormNode data) {
		// If the data root matches no template node, its children are bound under the root's first
		// subform instead.
		if (!bindNode(root, data, 0)) {
			Vector subformVector = root.getChildren("subform");
			TemplateNode wrapper = (TemplateNode) subformVector.get(0);
			wrapper.setData(data);
			Hashtable indexTable = new Hashtable();
			bindChildren(wrapper, data, indexTable);
		}

		// Runs after the name-based pass, so dataref and global bindings only fill fields that are
		// still unbound.
		root.bindData(data);
	}

}
