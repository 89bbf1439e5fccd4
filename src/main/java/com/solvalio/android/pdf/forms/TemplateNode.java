/*
 * Mirrors an XFA template as a tree of nodes, each of which can carry the data node bound to it.
 * Children are indexed twice: by element type in childrenByType and by their "Name" attribute in
 * namedNodes. Lookups search this node's named children first and then recurse depth-first into
 * all children. When a requested index is past the existing instances and cook is set, a new
 * instance is added, within the template's occur max, either here or one level up. DataBinder
 * drives this through getChild, getNode, getInstance and bindData.
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.android.util.FormNode;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TemplateNode {
	/**
	 * Lowercased element names that init builds recursively; all but pageset and pagearea are also
	 * descended by bindData.
	 */
	private static HashSet containerTypes = new HashSet();

	static {
		containerTypes.add("subform");
		containerTypes.add("subformset");
		containerTypes.add("area");
		containerTypes.add("exclgroup");
		containerTypes.add("pageset");
		containerTypes.add("pagearea");
	}

	private TemplateNode parent;

	/**
	 * Maps element name to a Vector of child nodes in insertion order; it stays null until the
	 * first addChild.
	 */
	private Hashtable childrenByType;

	/**
	 * Maps the "Name" attribute to a Vector of children; it stays null until a named child is
	 * added.
	 */
	private Hashtable namedNodes;

	private FormNode template;

	/**
	 * The data node bound to this template node, or null while unbound.
	 */
	private FormNode data;

	public TemplateNode(TemplateNode parent, FormNode template, boolean init) {
		this.template = template;
		this.parent = parent;

		if (init) {
			init();
		}
	}

	/**
	 * With stopAtBinding, nodes whose bind has match="none" are skipped when counting the index.
	 * With cook, an index past the end creates a new instance from the first match's template.
	 * Without cook, the last instance is returned only when this node's own occur max is below the
	 * index; otherwise the result is null.
	 */
	private TemplateNode findNode(String name, int index, boolean cook, boolean stopAtBinding) {
		if (namedNodes != null) {
			Vector arr = (Vector) namedNodes.get(name);
			if (arr != null) {
				Vector boundNodes = arr;
				if (stopAtBinding) {
					boundNodes = filterBound(arr);
				}

				if (boundNodes.size() > index) {
					return (TemplateNode) boundNodes.get(index);
				} else {
					if (cook) {
						return findInstance(name, ((TemplateNode) arr.get(0)).template);
					} else {
						if (getOccurMax(template) < index) {
							// Past the occurrence limit, use the last instance.
							return (TemplateNode) arr.get(arr.size() - 1);

						} else {
							return null;
						}
					}

				}
			}
		}

		if (childrenByType != null) {
			// We didn't find it here. Go ask the kids.
			Enumeration enumKids = childrenByType.elements();

			while (enumKids.hasMoreElements()) {
				Vector kids = (Vector) enumKids.nextElement();
				for (int i = 0; i < kids.size(); i++) {
					TemplateNode prospective = (TemplateNode) kids.get(i);
					TemplateNode obj = prospective.findNode(name, index, cook, stopAtBinding);

					if (obj != null) {
						return obj;
					}

					// The index counts on past the named instances of earlier children.
					index -= prospective.countNamed(name);
				}

			}

		}

		return null;
	}

	/**
	 * A max of -1 means unlimited. With max 1 and one existing instance, the count is not below
	 * the max, so the parent adds another copy of this node, and the name is looked up at index 0
	 * inside that copy.
	 */
	private TemplateNode findInstance(String name, FormNode template) {
		int max = getOccurMax(template);
		int count = countInstances(template);

		if (max == -1 || count < max) {
			return addChild(template, true);
		} else {
			if (parent != null) {
				// If we have a parent, we go up a level and instantiate another
				// instance
				max = getOccurMax(this.template);
				count = parent.countInstances(this.template);

				if (max == -1 || count < max) {
					return parent.addChild(this.template, true).getNode(name, 0, true);
				}
			}

			return null;
		}
	}

	/**
	 * Creates the table lazily and returns it, so callers must assign the result back to their
	 * field.
	 */
	private Hashtable addToTable(Hashtable table, String key, TemplateNode node) {
		if (table == null) {
			table = new Hashtable();
		}

		Vector v = (Vector) table.get(key);
		if (v == null) {
			v = new Vector();
			table.put(key, v);
		}

		v.add(node);
		return table;
	}

	private Vector filterBound(Vector input) {
		if (input != null) {
			Vector ret = new Vector();

			for (int i = 0; i < input.size(); i++) {
				TemplateNode node = (TemplateNode) input.get(i);
				if (isBound(node)) {
					ret.add(node);
				}
			}

			return ret;
		} else {
			return null;
		}

	}

	/**
	 * A missing bind child or any match value other than "none" counts as bound; a missing match
	 * attribute is also treated as bound.
	 */
	private boolean isBound(TemplateNode node) {
		FormNode bindOp = node.template.getChild("bind");
		if (bindOp == null || !"none".equalsIgnoreCase(bindOp.getAttribute("match"))) {
			return true;
		} else {
			return false;
		}
	}

	private void bindField(String type, FormNode parent) {
		Vector children = (Vector) childrenByType.get(type);
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				TemplateNode subform = (TemplateNode) children.get(i);
				subform.bindData(parent);
			}
		}
	}

	/**
	 * Falls back to 1 both when there is no occur child and as the default passed to attributeInt.
	 */
	private int getOccurMax(FormNode template) {
		FormNode occur = template.getChild("occur");
		if (occur != null) {
			return occur.attributeInt("max", 1);
		}
		return 1;
	}

	/**
	 * "$record.address.zip" resolves to data's child address, then its child zip; any missing step
	 * returns null.
	 */
	private FormNode findDataNode(String path, FormNode data) {
		StringTokenizer tok = new StringTokenizer(path, ".");
		String tokenName;
		while (tok.hasMoreTokens()) {
			tokenName = tok.nextToken();
			if (tokenName.equalsIgnoreCase("$record")) {
				// $record stands for the data node passed in
				continue;
			}

			data = data.getChild(tokenName);
			if (data == null)
				return null;
		}
		return data;
	}

	/**
	 * Counts existing instances under the template's lowercase "name" attribute if present,
	 * otherwise under its element type.
	 */
	private int countInstances(FormNode form) {
		Vector dataNodes;

		String name = form.getAttribute("name");
		if (name != null) {
			dataNodes = (Vector) namedNodes.get(name);
		} else {
			dataNodes = (Vector) childrenByType.get(form.name());
		}

		if (dataNodes != null) {
			return dataNodes.size();

		} else {
			return 0;
		}
	}

	// Finds the template node for a data node and binds the data to it.
	public TemplateNode getChild(FormNode form, int index) {
		TemplateNode obj;

		// Data names starting with '#' address template children by element type; the name must be
		// non-empty.
		if (form.name().charAt(0) == '#') {
			obj = getInstance(form.name().substring(1), index, true);
		} else {
			obj = findNode(form.name(), index, true, true);
		}

		// Nodes whose bind has match="none" are still returned but never receive this data.
		if (obj != null && isBound(obj)) {
			obj.data = form;
		}

		return obj;
	}

	public TemplateNode addChild(FormNode child, boolean init) {
		TemplateNode created = new TemplateNode(this, child, init);

		// Only the capitalised "Name" attribute is indexed here, so nodes without it are reachable
		// only by type.
		String name = child.getAttribute("Name");
		if (name != null) {
			namedNodes = addToTable(namedNodes, name, created);
		}
		childrenByType = addToTable(childrenByType, child.name(), created);

		return created;
	}

	public TemplateNode getInstance(String name, int index, boolean cook) {
		TemplateNode ret = null;
		if (childrenByType != null) {
			Vector arr = (Vector) childrenByType.get(name);

			if (arr != null) {
				if (arr.size() > index) {
					ret = (TemplateNode) arr.get(index);
				} else {
					if (cook) {
						ret = findInstance(name, ((TemplateNode) arr.get(0)).template);
					} else {
						// Compares this node's own occur max, not that of the requested child
						// template.
						if (getOccurMax(template) < index) {
							ret = (TemplateNode) arr.get(arr.size() - 1);
						}
					}
				}
			}
		}

		return ret;
	}

	public int countNamed(String name) {
		if (namedNodes != null) {
			Vector arr = (Vector) namedNodes.get(name);
			if (arr != null) {
				return arr.size();
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public TemplateNode getNode(String name, int index, boolean cook) {
		return findNode(name, index, cook, false);
	}

	public void init() {
		// Containers are built recursively; fields are added without their children.
		for (int i = 0; i < template.getChildCount(); i++) {
			FormNode child = template.childAt(i);

			if (child.name() != null) {
				// Container names match regardless of case; fields are added without their own
				// children. All other element types are not mirrored.
				if (containerTypes.contains(child.name().toLowerCase())) {
					addChild(child, true);
				} else if ("field".equalsIgnoreCase(child.name())) {
					addChild(child, false);
				}
			}
		}
	}

	public void setData(FormNode data) {
		this.data = data;
	}

	public FormNode getTemplate() {
		return template;
	}

	public Vector getChildren(String type) {
		return (Vector) childrenByType.get(type);
	}

	public void bindData(FormNode parent) {
		// Binds unbound fields through their dataref or global bindings, then
		// the containers below this node.
		if (childrenByType == null || childrenByType.size() == 0) {
			return;
		}

		Vector fields = getChildren("field");
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				TemplateNode field = (TemplateNode) fields.get(i);

				if (field.data != null) {
					// Fields already bound keep their data.
					continue;
				}

				FormNode bind = field.template.getChild("bind");
				if (bind != null) {
					// A dataref path is resolved relative to the parent data node passed in.
					if ("dataref".equalsIgnoreCase(bind.getAttribute("match"))) {
						String reference = bind.getAttribute("ref");
						if (reference != null) {
							field.data = findDataNode(reference, parent);
						}
					}
					if ("global".equalsIgnoreCase(bind.getAttribute("match"))) {
						// A global binding takes the direct child of the parent data node named by
						// the field's "name" attribute.
						field.data = findChild(field.getTemplate().getAttribute("name").toString(), parent);
					}
				}
			}
		}
		// pageset and pagearea children are not descended here.
		bindField("subform", parent);
		bindField("subformset", parent);
		bindField("area", parent);
		bindField("exclgroup", parent);
	}

	private FormNode findChild(String name, FormNode parent) {
		return parent.getChild(name);
	}

	public FormNode getData() {
		return data;
	}

	@Override
	public String toString() {
		// Prints the "Name" attribute or the element name, followed by the bound data's element
		// name or "null".
		StringBuffer sb = new StringBuffer("[Template - ");
		String name = template.getAttribute("Name");
		if (name != null)
			sb.append(name);
		else
			sb.append(template.name());

		sb.append(", Data - ");
		if (data == null)
			sb.append("null");
		else
			sb.append(data.name());

		sb.append("]");

		return sb.toString();

	}
}
