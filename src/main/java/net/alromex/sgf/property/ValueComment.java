package net.alromex.sgf.property;

import lombok.Getter;
import lombok.Setter;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * Comment in SGF file. Stored in 'C' property.
 */
public class ValueComment extends ValueTextBase {
    /** Optional node value. */
    private Double  fieldValue = null;
    /** Flags for controlling move position (AlroMex). */
    @Getter @Setter
    private int     positionFlags;

    /** No position flags set. */
    public static final int POSITION_NOTHING = 0x00;
    /** Position flag: see equal. */
    public static final int POSITION_SEE_EQUAL = 0x01;

    /**
     * Default constructor.
     */
    public ValueComment() {
        super(true);
    }

    /**
     * Constructor with initial comment.
     * @param txt initial comment
     */
    public ValueComment(String txt) {
        super(true);
        setComment(txt);
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    /**
     * Get comment text.
     * @return comment text
     */
    public String getComment() {
        // The comment lives among the long values, unlike the name and extension fields, which are
        // read from the text values.
        return getLongValues().get("C");
    }

    /**
     * Get node name.
     * @return node name
     */
    public String getNodeName() {
        return getTextValues().get("N");
    }

    /**
     * Get optional node value.
     * @return node value
     */
    public Double getValue() {
        return fieldValue;
    }

    /**
     * Set comment text.
     * @param comment comment text
     */
    public void setComment(String comment) {
        setLongValue("C", comment);
    }

    /**
     * Set node name.
     * @param nodeName node name
     */
    public void setNodeName(String nodeName) {
        setTextValue("N", nodeName);
    }

    /**
     * Localization identifier. AlroMex extension.
     * @return localization identifier
     */
    public String getLocalizationId() {
        return getTextValues().get("GWRILID");
    }

    /**
     * Set localization identifier. AlroMex extension.
     * @param lid localization identifier
     */
    public void setLocalizationId(String lid) {
        setTextValue("GWRILID", lid);
    }

    /**
     * Exception specific text, used by move exceptions. AlroMex
     * extension.
     * @return exception specific text
     */
    public String getExceptionText() {
        return getTextValues().get("GWRIMEX");
    }

    /**
     * Set exception specific text, used by move exceptions. AlroMex
     * extension.
     * @param text exception specific text
     */
    public void setExceptionText(String text) {
        setTextValue("GWRIMEX", text);
    }

    /**
     * Tsumego definition. AlroMex extension.
     * @return tsumego definition
     */
    public String getTsumegoDef() {
        return getTextValues().get("GWRITSU");
    }

    /**
     * Set tsumego definition. AlroMex extension.
     * @param tdef tsumego definition
     */
    public void setTsumegoDef(String tdef) {
        setTextValue("GWRITSU", tdef);
    }

    /**
     * Set optional node value.
     * @param value node value
     */
    public void setValue(Double value) {
        fieldValue = value;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyComment.getFamilyComment();
    }

    /**
     * Empty strings count the same as absent. Any non-empty comment, name, localization id or
     * exception text, a set value, or any position flag makes the property non-empty; only then
     * are the base class's values checked.
     */
    @Override
    public boolean isEmpty() {
        String com = getComment();
        if (com != null && com.length() > 0) {
            return false;
        }
        String nam = getNodeName();
        if (nam != null && nam.length() > 0) {
            return false;
        }
        if (fieldValue != null) {
            return false;
        }
        if (positionFlags != POSITION_NOTHING) {
            return false;
        }
        String lid = getLocalizationId();
        if (lid != null && lid.length() > 0) {
            return false;
        }
        String ex = getExceptionText();
        if (ex != null && ex.length() > 0) {
            return false;
        }
        return super.isEmpty();
    }

    /**
     * Only the comment text decides neutrality: a whitespace-only or missing comment is neutral
     * even if a name, value, flags or other text values are set.
     */
    @Override
    public boolean neutralContent() {
        if (isEmpty()) {
            return true;
        }
        String com = getComment();
        return com == null || com.trim().length() == 0;
    }

    /**
     * The argument must be a ValueComment or the cast fails. An existing value wins over the
     * merged one, while position flags are OR'ed, so a flag set on either side survives.
     */
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        ValueComment cval = (ValueComment) val;
        if (fieldValue == null) {
            fieldValue = cval.fieldValue;
        }
        positionFlags |= cval.positionFlags;
    }

    /**
     * Nothing is added for an empty property, and nothing is added when the diagram state is not
     * collecting comments.
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d, boolean clearAfter) {
        if (isEmpty()) {
            return;
        }
        if (d.getState().isCollectComment()) {
            d.addComment(new TextComment(d, node, this));
        }
    }

    @Override
    public void clearValue(Game game, Node node, Diagram d) {
        // nothing to do
    }

    @Override
    public String toString() {
        return "ValueComment(fieldValue=" + fieldValue + ", positionFlags=" + getPositionFlags() + ")";
    }
}
