/*
 * Stand-in for the maker's panel builder library (candle.kjr.panel): one component entry of a
 * panel definition.
 */
package candle.kjr.panel;

/**
 * A definition entry: "name, type, label key, data key, parent, button group"; all after the type
 * may be empty.
 */
public class CPanelTreeNode {
    final String name;
    final String type;
    final String label;
    final String data;
    final String parent;
    final String group;

    /** Parses one definition entry. */
    CPanelTreeNode(String entry) {
        String[] f = (entry + ",,,,,").split(",", -1);
        name = f[0].trim();
        type = f[1].trim();
        label = f[2].trim();
        data = f[3].trim();
        parent = f[4].trim();
        group = f[5].trim();
    }
}
