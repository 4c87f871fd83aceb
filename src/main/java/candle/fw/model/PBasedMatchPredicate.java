package candle.fw.model;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;

/**
 * Accepts the PBased objects that hold every property of a template with an equal value.
 */
public class PBasedMatchPredicate implements UnaryPredicate {

    private static final long serialVersionUID = 262144L;

    private PBased template;

    /**
     * @param template the properties an object must match
     */
    public PBasedMatchPredicate(PBased template) {
        if (template == null) {
            throw new NullPointerException();
        }
        this.template = template;
    }

    /**
     * @param object the object tested
     * @return true when object is a PBased holding every property of the template with an equal
     *         value
     */
    public boolean execute(Object object) {
        if (!(object instanceof PBased)) {
            return false;
        }
        PBased candidate = (PBased) object;
        for (Enumeration e = template.propertyElements(); e.hasMoreElements(); ) {
            PropertyElement element = (PropertyElement) e.nextElement();
            Object wanted = element.getValue();
            Object value = candidate.getProperty(element.getName());
            if (!candidate.containsProperty(element.getName())
                || (wanted == null ? value != null : !wanted.equals(value))) {
                return false;
            }
        }
        return true;
    }
}
