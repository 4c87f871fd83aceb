/*
 * Stand-in for the maker's panel builder library (candle.kjr.panel): a Swing panel built from a
 * panel definition, with a handler class and components bound to a PanelDataPool.
 */
package candle.kjr.panel;

import candle.kjr.resource.Bundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A panel built from a definition (see Bundle.getPanel): "handler" names the handler class, and
 * the entries "1", "2", ... each describe one component in order as "name, type, label key,
 * data key, parent, button group". A type is a producer key registered by the handler in
 * beforePanelBuilt, a javax.swing class name without package, or a full class name. The label is
 * the text of a button, an unbound label or a titled panel border, the title of a tab, and else a
 * caption beside the component in a form layout of one row per component. A component
 * with a data key shows the pool's initial value of that key on setData and writes its value as
 * the current value on getData; a change by the user sets the pool's "PANEL_DIRTY" entry.
 */
public class CPanel extends JPanel {
    /** Pool entry set when the user changes a bound component. */
    private static final String PANEL_DIRTY = "PANEL_DIRTY";

    private CPanelHandler handler;
    private final Map<String, JComponent> components = new HashMap<>();
    private final List<CPanelTreeNode> bound = new ArrayList<>();
    private final Map<Container, Integer> rows = new HashMap<>();
    private PanelDataPool pool;
    private boolean loading;

    /** Builds the panel described by definition, taking labels from bundle. */
    public CPanel(Bundle bundle, Properties definition, boolean flag) {
        super(new GridBagLayout());
        handler = (CPanelHandler) newInstance(
                definition.getProperty("handler", CPanelBaseHandler.class.getName()));
        if (handler instanceof CPanelBaseHandler) {
            ((CPanelBaseHandler) handler).attach(this);
        }
        CPanelDialog dialog = new CPanelDialog();
        handler.beforePanelBuilt(dialog);
        Map<String, ButtonGroup> groups = new HashMap<>();
        for (int i = 1; definition.getProperty(String.valueOf(i)) != null; i++) {
            CPanelTreeNode node = new CPanelTreeNode(definition.getProperty(String.valueOf(i)));
            CPanelComponentProducer producer = dialog.getProducer(node.type);
            JComponent comp = producer != null ? producer.build(node, dialog, flag, this)
                    : (JComponent) newInstance(node.type.indexOf('.') < 0 ? "javax.swing." + node.type : node.type);
            comp.setName(node.name);
            components.put(node.name, comp);
            String text = node.label.isEmpty() ? null : bundle.getString(node.label);
            if (comp instanceof AbstractButton && text != null) {
                ((AbstractButton) comp).setText(text);
                text = null;
            } else if (comp instanceof JLabel && text != null && node.data.isEmpty()) {
                ((JLabel) comp).setText(text);
                text = null;
            } else if (comp instanceof JPanel && text != null) {
                comp.setBorder(BorderFactory.createTitledBorder(text));
                text = null;
            } else if (comp instanceof JSplitPane) {
                ((JSplitPane) comp).setLeftComponent(null);
                ((JSplitPane) comp).setRightComponent(null);
            }
            if (!node.group.isEmpty() && comp instanceof AbstractButton) {
                groups.computeIfAbsent(node.group, g -> new ButtonGroup()).add((AbstractButton) comp);
            }
            place(node.parent.isEmpty() ? this : components.get(node.parent), comp, text);
            if (!node.data.isEmpty()) {
                bound.add(node);
                listen(comp);
            }
        }
        handler.afterPanelBuilt();
    }

    /** Returns the handler named by the definition. */
    public CPanelHandler getClassHandler() {
        return handler;
    }

    /** Returns the component of the given name, or null. */
    public JComponent getComponent(String name) {
        return components.get(name);
    }

    /** Hands data to the handler. */
    public void setData(Object data) {
        handler.setData(data);
    }

    /** Asks the handler to move the panel's values into its data. */
    public void getData() {
        handler.getData();
    }

    /** Tells the handler that its data has been loaded. */
    public void afterDataLoaded() {
        handler.afterDataLoaded();
    }

    /** Releases the handler and the components. */
    public void cleanup() {
        CPanelHandler h = handler;
        handler = new CPanelBaseHandler();
        h.cleanup();
        components.clear();
        bound.clear();
        rows.clear();
        pool = null;
        removeAll();
    }

    /** Shows the pool's initial values in the bound components. */
    void loadData(PanelDataPool pool) {
        this.pool = pool;
        loading = true;
        try {
            for (CPanelTreeNode node : bound) {
                Object value = pool.getInitialValue(node.data);
                if (value != null) {
                    setValue(components.get(node.name), value);
                }
            }
        } finally {
            loading = false;
        }
    }

    /** Stores the bound components' values as the pool's current values. */
    void storeData(PanelDataPool pool) {
        for (CPanelTreeNode node : bound) {
            pool.setCurrentValue(node.data, getValue(components.get(node.name)));
        }
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /** Adds comp to parent: a scroll pane's view, a split pane's next side, a tab, or a form row. */
    private void place(Container parent, JComponent comp, String label) {
        if (parent instanceof JScrollPane) {
            ((JScrollPane) parent).setViewportView(comp);
        } else if (parent instanceof JSplitPane) {
            JSplitPane split = (JSplitPane) parent;
            if (split.getLeftComponent() == null) {
                split.setLeftComponent(comp);
            } else {
                split.setRightComponent(comp);
            }
        } else if (parent instanceof JTabbedPane) {
            ((JTabbedPane) parent).addTab(label != null ? label : comp.getName(), comp);
        } else {
            if (!(parent.getLayout() instanceof GridBagLayout)) {
                parent.setLayout(new GridBagLayout());
            }
            int row = rows.merge(parent, 1, Integer::sum) - 1;
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = row;
            c.insets = new Insets(2, 4, 2, 4);
            c.anchor = GridBagConstraints.WEST;
            if (label != null) {
                c.gridx = 0;
                parent.add(new JLabel(label), c);
                c = (GridBagConstraints) c.clone();
                c.gridx = 1;
            } else {
                c.gridx = 0;
                c.gridwidth = 2;
            }
            boolean large = comp instanceof JScrollPane || comp instanceof JPanel
                    || comp instanceof JTabbedPane || comp instanceof JSplitPane;
            c.fill = large ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.weighty = large ? 1 : 0;
            parent.add(comp, c);
        }
    }

    /** Marks the pool dirty when the user changes comp. */
    private void listen(JComponent comp) {
        if (comp instanceof AbstractButton) {
            ((AbstractButton) comp).addItemListener(e -> changed());
        } else if (comp instanceof JComboBox) {
            ((JComboBox<?>) comp).addItemListener(e -> changed());
        } else if (comp instanceof JList) {
            ((JList<?>) comp).addListSelectionListener(e -> changed());
        } else if (comp instanceof JSpinner) {
            ((JSpinner) comp).addChangeListener(e -> changed());
        } else if (comp instanceof JTextComponent) {
            ((JTextComponent) comp).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    changed();
                }

                public void removeUpdate(DocumentEvent e) {
                    changed();
                }

                public void changedUpdate(DocumentEvent e) {
                    changed();
                }
            });
        }
    }

    private void changed() {
        if (pool != null && !loading) {
            pool.setCurrentValue(PANEL_DIRTY, Boolean.TRUE);
        }
    }

    /** Shows value in comp. */
    @SuppressWarnings("unchecked")
    private static void setValue(Component comp, Object value) {
        if (comp instanceof AbstractButton) {
            ((AbstractButton) comp).setSelected(Boolean.TRUE.equals(value));
        } else if (comp instanceof JComboBox) {
            ((JComboBox<Object>) comp).setSelectedItem(value);
        } else if (comp instanceof JTextComponent) {
            ((JTextComponent) comp).setText(value.toString());
        } else if (comp instanceof JLabel) {
            ((JLabel) comp).setText(value.toString());
        } else if (comp instanceof JList) {
            ((JList<?>) comp).setSelectedValue(value, true);
        } else if (comp instanceof JSpinner) {
            ((JSpinner) comp).setValue(value instanceof Calendar ? ((Calendar) value).getTime() : value);
        } else {
            for (Method m : comp.getClass().getMethods()) {
                if (m.getName().equals("setValue") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(value)) {
                    invoke(m, comp, value);
                    return;
                }
            }
        }
    }

    /** Returns comp's value. */
    private static Object getValue(Component comp) {
        if (comp instanceof AbstractButton) {
            return Boolean.valueOf(((AbstractButton) comp).isSelected());
        } else if (comp instanceof JComboBox) {
            return ((JComboBox<?>) comp).getSelectedItem();
        } else if (comp instanceof JTextComponent) {
            return ((JTextComponent) comp).getText();
        } else if (comp instanceof JLabel) {
            return ((JLabel) comp).getText();
        } else if (comp instanceof JList) {
            return ((JList<?>) comp).getSelectedValue();
        } else if (comp instanceof JSpinner) {
            Object value = ((JSpinner) comp).getValue();
            if (value instanceof Date) {
                Calendar cal = Calendar.getInstance();
                cal.setTime((Date) value);
                return cal;
            }
            return value;
        }
        try {
            return invoke(comp.getClass().getMethod("getValue"), comp);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
