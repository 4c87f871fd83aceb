package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.Functor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The editor component of a predicate cell: the comparison control (operator and value) of the
 * cell's attribute, bound to the cell's predicate. Operators are shown as "==", "!=", ... and
 * stored as the codes "EQ", "NE", ...; the operators offered are those the predicate's function
 * supports. In a situation or query grid a choice of functions comes first: the functors that
 * the situations (or queries) support in the context of the cell, such as VALUE, BETWEEN, DATE
 * or SCAN. Where the function chosen has an editor, its editing component (such as the date
 * field that opens the date dialog) stands in place of the value field and shares its text.
 * Every change of the function, the operator or the value is told to the component change
 * listeners.
 */
public class PredicateCellComposite extends CTTextComposite {

    /**
     * Listens to the changes a user makes in a predicate cell composite.
     */
    public interface ComponentChangeListener {

        /** @param component the composite whose operator or value changed */
        void componentChanged(PredicateCellComposite component);
    }

    private static final String[][] OPERATORS = { { "EQ", "==" }, { "NE", "!=" }, { "GT", ">" },
            { "GE", ">=" }, { "LT", "<" }, { "LE", "<=" } };

    private BasicEditTableAdapter context;
    private ExpressionPredicate predicate;
    private JComboBox functions;
    // the value field of a text attribute, and the component shown in its place
    private JTextField field;
    private JTextComponent shown;
    private final Vector changeListeners = new Vector();

    /**
     * An unbound composite, as used to measure the size of a cell editor.
     */
    public PredicateCellComposite() {
        super(new Attribute());
    }

    /**
     * @param context the table adapter of the cell
     * @param attribute the attribute of the cell's column
     * @param predicate the cell's predicate
     * @param isSituation true in a situation grid
     * @param isQuery true in a query grid
     * @param table the table of the cell
     */
    public PredicateCellComposite(BasicEditTableAdapter context, Attribute attribute,
            ExpressionPredicate predicate, boolean isSituation, boolean isQuery, Component table) {
        super(attribute);
        this.context = context;
        this.predicate = predicate;
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof JTextField) {
                field = (JTextField) getComponent(i);
                shown = field;
            }
        }
        if (isSituation || isQuery) {
            addFunctions(attribute, isSituation);
        }
        setOperators();
        showEditorComponent();
        String value = predicate.rawValue();
        // setText selects the operator only together with a value
        setText(visual(predicate.operator()) + " " + (value.length() == 0 ? "-" : value));
        setValueText(value);
        addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                fireChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                fireChanged();
            }
        });
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fireChanged();
                }
            }
        });
    }

    /**
     * Puts the choice of functions before the operator: the functors offered to situations (or
     * queries) that support the cell's context, sorted, and the predicate's own function.
     */
    private void addFunctions(Attribute attribute, boolean isSituation) {
        Hashtable cell = new Hashtable();
        cell.put("ATTRIBUTE_TYPE", attribute);
        if (context != null) {
            cell.put("CONTEXT", context);
        }
        TreeSet ids = new TreeSet();
        ids.add(predicate.function());
        for (Enumeration e = FunctorMgr.getManager().getFunctors().elements(); e.hasMoreElements();) {
            AbstractFunctor f = (AbstractFunctor) e.nextElement();
            if ((isSituation ? f.isSupportedBySituations() : f.isSupportedByQueries())
                    && f.isSupportedInContext(cell)) {
                ids.add(f.getId());
            }
        }
        functions = new JComboBox(ids.toArray());
        functions.setSelectedItem(predicate.function());
        functions.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setOperators();
                    showEditorComponent();
                    fireChanged();
                }
            }
        });
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        add(functions, c);
    }

    /** Offers the operators the function chosen supports. */
    private void setOperators() {
        try {
            Vector ops = new Vector();
            for (Enumeration e = getCurrentFunction().getSupportedOperators().elements(); e.hasMoreElements();) {
                ops.addElement(visual(e.nextElement().toString()));
            }
            setOperatorChoices(ops);
        } catch (RuntimeException e) {
            // no function known, or one without a return type: every operator is offered
            Vector all = new Vector();
            for (int i = 0; i < OPERATORS.length; i++) {
                all.addElement(OPERATORS[i][1]);
            }
            setOperatorChoices(all);
        }
    }

    /**
     * Shows the editing component of the chosen function's editor in place of the value field,
     * or the value field for a function without one.
     */
    private void showEditorComponent() {
        AbstractFunctor f = field == null ? null : getCurrentFunction();
        FunctorEditor.Editor editor = f == null ? null : f.getEditor();
        JTextComponent c = editor == null ? field : editor.getEditorComponent(null);
        if (c != shown) {
            GridBagConstraints gbc = ((GridBagLayout) getLayout()).getConstraints(shown);
            remove(shown);
            c.setDocument(field.getDocument());
            c.setFont(field.getFont());
            add(c, gbc);
            shown = c;
            revalidate();
        }
    }

    /**
     * @param val the value entered
     * @return false when the editor of the function chosen refuses it, such as a bad date
     */
    public boolean isValidValue(String val) {
        try {
            if (shown != field) {
                getCurrentFunction().getEditor().toExpressionString(shown);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** @return the function chosen, or the predicate's */
    private String function() {
        return functions == null ? predicate.function() : (String) functions.getSelectedItem();
    }

    /** @return the table adapter of the cell */
    public BasicEditTableAdapter getContext() {
        return context;
    }

    /** @return the functor of the function chosen, or null */
    public AbstractFunctor getCurrentFunction() {
        Functor f = predicate == null ? null : FunctorMgr.getManager().getFunctor(function());
        return f instanceof AbstractFunctor ? (AbstractFunctor) f : null;
    }

    /**
     * @return the cell's predicate with the function, operator and value entered; a changed
     *         function or operator gives a new predicate
     */
    public ExpressionPredicate getExpressionPredicate() {
        String text = getText();
        String op = text.length() == 0 ? predicate.operator() : code(text.substring(0, text.indexOf(' ')));
        op = op == null ? predicate.operator() : op;
        if (!op.equals(predicate.operator()) || !function().equals(predicate.function())) {
            ExpressionPredicate p = new ExpressionPredicate(function(), predicate.attribute(), op,
                    predicate.rawValue(), predicate.connector());
            p.setFinalConnector(predicate.finalConnector());
            p.setTableName(predicate.tableName());
            p.setCaptionName(predicate.captionName());
            p.setQuick(predicate.isQuick());
            for (Enumeration e = predicate.complexPredList().elements(); e.hasMoreElements();) {
                p.addExpressionPredicate((ExpressionPredicate) e.nextElement());
            }
            predicate = p;
        }
        if (!getValueText().equals(predicate.rawValue())) {
            predicate.setValue(getValueText());
        }
        return predicate;
    }

    /** @return the value entered */
    public Object getValue() {
        return getValueText();
    }

    /** @param value the value to show */
    public void setValue(Object value) {
        setValueText(value == null ? "" : value.toString());
    }

    /**
     * Shows the operator and value of another composite.
     *
     * @param other the composite copied
     */
    public void copy(PredicateCellComposite other) {
        if (functions != null && other.functions != null) {
            functions.setSelectedItem(other.functions.getSelectedItem());
        }
        setCombos(other);
        if (!getValueText().equals(other.getValueText())) {
            setValueText(other.getValueText());
        }
    }

    /** @param l told of each change */
    public void addComponentChangeListener(ComponentChangeListener l) {
        changeListeners.addElement(l);
    }

    /** @param l no longer told */
    public void removeComponentChangeListener(ComponentChangeListener l) {
        changeListeners.removeElement(l);
    }

    private void fireChanged() {
        Object[] ls = changeListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((ComponentChangeListener) ls[i]).componentChanged(this);
        }
    }

    private static String visual(String op) {
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i][0].equalsIgnoreCase(op == null ? "" : op.trim())) {
                return OPERATORS[i][1];
            }
        }
        return op == null || op.trim().length() == 0 ? "==" : op.trim();
    }

    private static String code(String op) {
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i][1].equals(op)) {
                return OPERATORS[i][0];
            }
        }
        return op;
    }
}
