package alromex.gui.view;

import alromex.gui.util.SettingChangeNotifier;

import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.view.BoardCharSequence;
import net.alromex.sgf.view.BoardViewOptions;

/**
 * How boards show diagrams: recorded exceptions, the automatic labels, coordinates and analysis.
 * Every setter tells the listeners.
 */
public class BoardOptions extends SettingChangeNotifier implements BoardViewOptions {
  /**
   * BoardException type masks, [0] screen and [1] print.
   */
  private final int[] exceptionFilter = { -1, -1 };
  /**
   * CharacterSequence type of the automatic labels (1 = a, b, c ...).
   */
  private int labelSequenceType = 1;
  private boolean japaneseCoordinates;
  private boolean showEvaluation = true;

  public int getExceptionFilter(int inx) {
    return exceptionFilter[inx];
  }

  public void setExceptionFilter(int inx, int filter) {
    exceptionFilter[inx] = filter;
    fireSettingChange();
  }

  /**
   * A new sequence on each call, so diagrams do not share the label counter.
   */
  public BoardCharSequence getLabelSequence() {
    return BoardCharSequence.characterSequenceFactory(labelSequenceType);
  }

  public int getLabelSequenceType() {
    return labelSequenceType;
  }

  public void setLabelSequenceType(int type) {
    labelSequenceType = type;
    fireSettingChange();
  }

  @Override
  public boolean isJapaneseCoordinates() {
    return japaneseCoordinates;
  }

  public void setJapaneseCoordinates(boolean jap) {
    japaneseCoordinates = jap;
    fireSettingChange();
  }

  /**
   * Whether analysis evaluations are drawn on the board.
   */
  public boolean isShowEvaluation() {
    return showEvaluation;
  }

  public void setShowEvaluation(boolean show) {
    showEvaluation = show;
    fireSettingChange();
  }

  public void saveOptions(SettingStorage prop) {
    prop.setInteger("exceptions.screen", exceptionFilter[0]);
    prop.setInteger("exceptions.print", exceptionFilter[1]);
    prop.setInteger("labelsequence", labelSequenceType);
    prop.setBoolean("japanese", japaneseCoordinates);
    prop.setBoolean("evaluation", showEvaluation);
  }

  public void loadOptions(SettingStorage prop) {
    exceptionFilter[0] = prop.getInteger("exceptions.screen", exceptionFilter[0]);
    exceptionFilter[1] = prop.getInteger("exceptions.print", exceptionFilter[1]);
    labelSequenceType = prop.getInteger("labelsequence", labelSequenceType);
    japaneseCoordinates = prop.isBoolean("japanese", japaneseCoordinates);
    showEvaluation = prop.isBoolean("evaluation", showEvaluation);
    fireSettingChange();
  }
}
