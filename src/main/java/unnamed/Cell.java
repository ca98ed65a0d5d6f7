package unnamed;

import java.util.Hashtable;

/**
 * A checkbox entry of a board (checkboxMarker). Its flag is the board bit that holds its state; when it
 * changes, the panel sets the opacity slot named by the cell to the cell's value in percent.
 */
public class Cell {
    /** option keys: slot name, group, checked and unchecked image */
    static final String NAME = "name";
    static final String GROUP = "group";
    static final String CHECKED_IMAGE = "checkedImage";
    static final String UNCHECKED_IMAGE = "uncheckedImage";

    private final int index;
    private final short flags;
    private final Hashtable attributes;

    public Cell(int index, short flags, CodeViewPanel.Board board, Hashtable attributes) {
        this.index = index;
        this.flags = flags;
        // The board is not kept.
        this.attributes = attributes;
    }

    public int getIndex() {
        return index;
    }

    public short getFlags() {
        return flags;
    }

    /** The value in percent (the same key as TitleBar's percentage), -1 when it has none. */
    public int getValue() {
        // The value is -1 when missing or not a number.
        return RowSpec.intOf(attributes.get(StringLookup.get(29747)), -1);
    }

    public String getName() {
        return (String) attributes.get(NAME);
    }

    /** Cells of one group above 0 switch together. */
    public int getGroup() {
        // 0, the default, means no group.
        return RowSpec.intOf(attributes.get(GROUP), 0);
    }

    /** Disabled the way the board's buttons are (the same option and value). */
    public boolean isEnabled() {
        // A missing option leaves the cell enabled, since equals(null) is false.
        return !StringLookup.get(8783).equals(attributes.get(StringLookup.get(6860)));
    }

    /** Whether the checkbox takes clicks. */
    public boolean isPresent() {
        // This has the same answer as isEnabled.
        return isEnabled();
    }

    public String checkedImage() {
        return (String) attributes.get(CHECKED_IMAGE);
    }

    public String uncheckedImage() {
        return (String) attributes.get(UNCHECKED_IMAGE);
    }

    /** The state itself is the board bit of the flag. */
    public void setSelected(boolean selected) {
    }
}
