/*
 * Holds the display settings for one of three diagram uses (game, preview, print); the mode index
 * picks defaults for every flag except scaleNumberModulus, setters may then change single flags,
 * and only the mode and the numbered-stone count are written to and read back from settings.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.SettingStorage;

public class DiagramGeneration implements Cloneable {

	public static final int DIAGRAM_GEN_GAME = 0;
	public static final int DIAGRAM_GEN_PRINT_PREVIEW = 1;
	public static final int DIAGRAM_GEN_PRINT = 2;
	public static final int DIAGRAM_GEN_COUNT = 3;

	/**
	 * Indexed by the mode, so the mode must be 0 to 2 for getName to work.
	 */
	private static final String[] GENERATION_NAME = { "Game", "Preview",
			"Print" };

	private int initial = 0;
	private boolean printGeneration = false;
	private int showLastNumbers = 0;
	private boolean collectComment = false;
	/**
	 * Not set by init, so it keeps 100, or a value set earlier, when the mode is reloaded.
	 */
	private int scaleNumberModulus = 100;
	private boolean collectMarking = false;
	private boolean allowHide = false;
	private boolean allowBounds = false;
	private boolean scaleNumbersDefault = false;
	private boolean moveAnalysis = false;

	public DiagramGeneration(int initVal) {
		init(initVal);
	}

	private void init(int initVal) {
		this.initial = initVal;
		// Game mode gives 1 numbered last move, bounds and move analysis; preview instead turns on
		// number scaling, marking, hiding and print highlighting with no numbered moves; print is
		// preview plus comment collection.
		this.scaleNumbersDefault = initVal != DIAGRAM_GEN_GAME;
		if (initVal == DIAGRAM_GEN_GAME) {
			this.showLastNumbers = 1;
		} else {
			this.showLastNumbers = 0;
		}
		this.allowBounds = initVal < DIAGRAM_GEN_PRINT_PREVIEW;
		this.collectComment = initVal >= DIAGRAM_GEN_PRINT;
		this.collectMarking = initVal >= DIAGRAM_GEN_PRINT_PREVIEW;
		this.allowHide = initVal >= DIAGRAM_GEN_PRINT_PREVIEW;
		this.printGeneration = initVal >= DIAGRAM_GEN_PRINT_PREVIEW;
		this.moveAnalysis = initVal == DIAGRAM_GEN_GAME;
	}
	
	public String getName() {
		return GENERATION_NAME[initial];
	}

	public int getInitialType() {
		return initial;
	}

	/**
	 * Field-by-field copy; all instance fields are primitives, so the copy is independent. The
	 * catch returns null but is not reached, as the class is Cloneable.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void saveElements(String prefix, SettingStorage prop) {
		prop.setInteger(prefix + ".type", initial);
		prop.setInteger(prefix + ".numberedstones", showLastNumbers);
	}

	public void loadElements(String prefix, SettingStorage prop) {
		int initVal = prop.getInteger(prefix + ".type", -1);
		// A missing stored type leaves the current flags; a stored one resets every flag derived
		// in init.
		if (initVal >= 0) {
			init(initVal);
		}
		// Read after init so a stored count overrides the mode default of 1 or 0.
		showLastNumbers = prop.getInteger(prefix + ".numberedstones",
				showLastNumbers);
	}

	/**
	 * Whether to view highlighted print area
	 */
	public boolean isPrintGeneration() {
		return printGeneration;
	}

	/**
	 * Whether to view highlighted print area
	 */
	public void setPrintGeneration(boolean printGeneration) {
		this.printGeneration = printGeneration;
	}

	/**
	 * count of last moves printed with numbers
	 */
	public int getShowLastNumbers() {
		return showLastNumbers;
	}

	/**
	 * count of last moves printed with numbers
	 */
	public void setShowLastNumbers(int showLastNumbers) {
		this.showLastNumbers = showLastNumbers;
	}

	/**
	 * Whether to collect comments from game tree
	 */
	public boolean isCollectComment() {
		return collectComment;
	}

	/**
	 * Whether to collect comments from game tree
	 */
	public void setCollectComment(boolean collectComment) {
		this.collectComment = collectComment;
	}

	/**
	 * move modules count for auto scaling
	 */
	public int getScaleNumberModulus() {
		return scaleNumberModulus;
	}

	/**
	 * move modules count for auto scaling
	 */
	public void setScaleNumberModulus(int scaleNumberModulus) {
		this.scaleNumberModulus = scaleNumberModulus;
	}

	public boolean isCollectMarking() {
		return collectMarking;
	}

	public void setCollectMarking(boolean collectMarking) {
		this.collectMarking = collectMarking;
	}

	public boolean isAllowHide() {
		return allowHide;
	}

	public void setAllowHide(boolean allowHide) {
		this.allowHide = allowHide;
	}

	public boolean isAllowBounds() {
		return allowBounds;
	}

	public void setAllowBounds(boolean allowBounds) {
		this.allowBounds = allowBounds;
	}

	public boolean isScaleNumbersDefault() {
		return scaleNumbersDefault;
	}

	public void setScaleNumbersDefault(boolean scaleNumbersDefault) {
		this.scaleNumbersDefault = scaleNumbersDefault;
	}

	public boolean isMoveAnalysis() {
		return moveAnalysis;
	}

	/**
	 * Like the other setters this changes one flag; a later loadElements with a stored type
	 * overwrites it.
	 */
	public void setMoveAnalysis(boolean moveAnalysis) {
		this.moveAnalysis = moveAnalysis;
	}
}
