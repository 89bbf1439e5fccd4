/*
 * Carries the properties of one script event, such as the proposed change, selection range, target
 * and value, between Java and script code. jsConstructor copies them from a Hashtable keyed by
 * property name. Getters expose all seventeen properties, while setters exist only for change, rc,
 * selStart, selEnd and value, so scripts can alter just those five.
 */
package com.solvalio.notes.javascript;

import java.util.Hashtable;

import org.mozilla.javascript.ScriptableObject;

public class Event extends ScriptableObject {

	private String change;
	private Object changeEx;
	private Integer commitKey;
	private Boolean keyDown;
	private Boolean modifier;
	private String name;
	/**
	 * Defaults to true and keeps that value unless the table supplies rc or a script sets it
	 * through jsSet_rc.
	 */
	private Boolean rc = true;
	private Integer selEnd;
	private Integer selStart;
	private Boolean shift;
	/**
	 * Defaults to false unless the table supplies silenceErrors; scripts have no setter for it.
	 */
	private Boolean silenceErrors = false;
	private Object source;
	private Object target;
	private String targetName;
	private String type;
	private Object value;
	private Boolean willCommit;

	@Override
	public String getClassName() {
		return "Event";
	}

	/**
	 * Fills the event from a table of property values keyed by property name.
	 * 
	 * @param sparams a Hashtable of the event's properties
	 */
	public void jsConstructor (Object sparams) {
		// Unchecked cast: each entry must have the type its field expects, or the cast on that
		// line throws ClassCastException; an absent key leaves that field null.
		Hashtable<String, Object> params = (Hashtable<String, Object>) sparams;
		change = (String) params.get ("change");
		changeEx = params.get ("changeEx");
		commitKey = (Integer) params.get ("commitKey");
		keyDown = (Boolean) params.get ("keyDown");
		modifier = (Boolean) params.get ("modifier");
		name = (String) params.get ("name");
		// Checked before assigning so a missing key keeps the true default instead of overwriting
		// it with null.
		if (params.get ("rc") != null)
			rc = (Boolean) params.get ("rc");
		selEnd = (Integer) params.get ("selEnd");
		selStart = (Integer) params.get ("selStart");
		shift = (Boolean) params.get ("shift");
		if (params.get ("silenceErrors") != null)
			silenceErrors = (Boolean) params.get ("silenceErrors");
		source = params.get ("source");
		target = params.get ("target");
		targetName = (String) params.get ("targetName");
		type = (String) params.get ("type");
		value = params.get ("value");
		willCommit = (Boolean) params.get ("willCommit");
	}

	public String jsGet_change() {
		return change;
	}

	public Object jsGet_changeEx() {
		return changeEx;
	}

	public Integer jsGet_commitKey() {
		return commitKey;
	}

	public Boolean jsGet_keyDown() {
		return keyDown;
	}

	public Boolean jsGet_modifier() {
		return modifier;
	}

	public String jsGet_name() {
		return name;
	}

	public Boolean jsGet_rc() {
		return rc;
	}

	public Integer jsGet_selEnd() {
		return selEnd;
	}

	public Integer jsGet_selStart() {
		return selStart;
	}

	public Boolean jsGet_shift() {
		return shift;
	}

	public Boolean jsGet_silenceErrors() {
		return silenceErrors;
	}

	public Object jsGet_source() {
		return source;
	}

	public Object jsGet_target() {
		return target;
	}

	public String jsGet_targetName() {
		return targetName;
	}

	public String jsGet_type() {
		return type;
	}

	public Object jsGet_value() {
		return value;
	}

	public Boolean jsGet_willCommit() {
		return willCommit;
	}

	public void jsSet_change (String change) {
		this.change = change;
	}

	public void jsSet_rc (Boolean rc) {
		this.rc = rc;
	}

	public void jsSet_selEnd (Integer selEnd) {
		this.selEnd = selEnd;
	}

	public void jsSet_selStart (Integer selStart) {
		this.selStart = selStart;
	}

	public void jsSet_value (Object val) {
		this.value = val;
	}

	@Override
	public String toString() {
		// One "name: value" pair per line, with unset fields printed as "null".
		return "change: " + change + "\n" +
				"changeEx: " + changeEx + "\n" +
				"commitKey: " + commitKey + "\n" +
				"keyDown: " + keyDown + "\n" +
				"modifier: " + modifier + "\n" +
				"name: " + name + "\n" +
				"rc: " + rc + "\n" +
				"selEnd: " + selEnd + "\n" +
				"selStart: " + selStart + "\n" +
				"shift: " + shift + "\n" +
				"silenceErrors: " + silenceErrors + "\n" +
				"source: " + source + "\n" +
				"target: " + target + "\n" +
				"targetName: " + targetName + "\n" +
				"type: " + type + "\n" +
				"value: " + value + "\n" +
				"willCommit: " + willCommit;
	}
}
