package alromex.gui.editor;

/**
 * Content of a dialog that edits one value: the dialog puts the value in, and on OK takes the
 * edited value out.
 */
public interface BaseDialogContent {
    /** Shows val for editing. */
    void putNewValue(Object val);

    /** The edited value, made from val and the fields. */
    Object applyToValue(Object val);

    /** Sets the fields back to their defaults. */
    void resetValue();

    String getDialogTitle();

    String getDialogHelpID();
}
