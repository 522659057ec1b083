package net.alromex.sgf.view;

import lombok.Data;
import net.alromex.sgf.SettingStorage;

/**
 * Parts drawn with a diagram: title, move range, coordinates, exceptions and handicap points.
 */
@Data
public class DiagramElements implements Cloneable {
	private boolean title;
	private boolean addMoveRange;
	private boolean coordinates;
	private boolean exceptions;
	private boolean hcPoints = true;

	/**
	 * Type 0 is the screen (coordinates only), other types print (title, range, exceptions).
	 */
	public DiagramElements(int type) {
		coordinates = type == 0;
		title = addMoveRange = exceptions = type != 0;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void saveElements(String prefix, SettingStorage prop) {
		prop.setBoolean(prefix + ".title", title);
		prop.setBoolean(prefix + ".moverange", addMoveRange);
		prop.setBoolean(prefix + ".coordinates", coordinates);
		prop.setBoolean(prefix + ".exceptions", exceptions);
		prop.setBoolean(prefix + ".hcpoints", hcPoints);
	}

	/**
	 * Missing keys keep the current values.
	 */
	public void loadElements(String prefix, SettingStorage prop) {
		title = prop.isBoolean(prefix + ".title", title);
		addMoveRange = prop.isBoolean(prefix + ".moverange", addMoveRange);
		coordinates = prop.isBoolean(prefix + ".coordinates", coordinates);
		exceptions = prop.isBoolean(prefix + ".exceptions", exceptions);
		hcPoints = prop.isBoolean(prefix + ".hcpoints", hcPoints);
	}
}
