/*
 * Holds clipboard values keyed by flavor in a LinkedHashMap, so flavors are listed in insertion
 * order. Adding a flavor again replaces its value but keeps its first position.
 */
package alromex.export;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.LinkedHashMap;

/**
 * Clipboard content offered in several flavors, in the order they were added.
 */
public class Selection implements Transferable {
    private final LinkedHashMap<DataFlavor, Object> data = new LinkedHashMap<>();

    public void addFlavor(DataFlavor flavor, Object value) {
        data.put(flavor, value);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return data.keySet().toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return data.containsKey(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // containsKey rather than a null check, so a flavor stored with a null value returns null
        // instead of throwing.
        if (!data.containsKey(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data.get(flavor);
    }
}
