package candle.fw.model;

import candle.kjr.util.Typed;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

/**
 * A model object: a live property set ("-1020" id, "-1021" object type or class, "-1022" name,
 * ...), an optional set of overriding properties, and listeners told of each property added,
 * changed or removed. A change of an element that carries attribute 4 is not told.
 * <p>
 * Two models are equal when they are the same object, or when both have an id and they have
 * the same id and object type, as a model built from an event's id and type is equal to the
 * model it names.
 */
public class PBasedModel implements MutablePBased, Model, Typed {

    private static final long serialVersionUID = 262144L;

    /**
     * Receives the property changes of a model.
     */
    public interface Listener extends EventListener {

        /** @param event a property was added */
        void propertyAdded(PBasedEvent event);

        /** @param event a property was removed */
        void propertyRemoved(PBasedEvent event);

        /** @param event a property got a new value */
        void propertyChanged(PBasedEvent event);
    }

    /** One registered listener with its filters. */
    private static final class Registration {
        final Listener listener;
        final Object sourceId;
        final UnaryPredicate filter;

        Registration(Listener listener, Object sourceId, UnaryPredicate filter) {
            this.listener = listener;
            this.sourceId = sourceId;
            this.filter = filter;
        }
    }

    private static final int ADDED = 0;
    private static final int CHANGED = 1;
    private static final int REMOVED = 2;

    private PropertySet properties = new PropertySet();
    private transient PBased overridingProperties;
    private transient Vector listeners;

    /**
     * Constructs a model without properties.
     */
    public PBasedModel() {
    }

    /**
     * Constructs a model of an object type.
     *
     * @param type the object type ("-1021")
     */
    public PBasedModel(String type) {
        this(null, type, null);
    }

    /**
     * Constructs a model with an id and an object type.
     *
     * @param id the id ("-1020")
     * @param type the object type ("-1021")
     */
    public PBasedModel(Object id, String type) {
        this(id, type, null);
    }

    /**
     * Constructs a model with an id, an object type and a name; null ones are not set.
     *
     * @param id the id ("-1020")
     * @param type the object type ("-1021")
     * @param name the name ("-1022")
     */
    public PBasedModel(Object id, String type, String name) {
        if (id != null) {
            properties.putProperty("-1020", id);
        }
        if (type != null) {
            properties.putProperty("-1021", type);
        }
        if (name != null) {
            properties.putProperty("-1022", name);
        }
    }

    //----------
    // Reading

    public Object getProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * With affinity, a value held by the overriding properties is taken first.
     */
    public Object getProperty(String name, boolean affinity) {
        PBased overriding = overridingProperties;
        if (affinity && overriding != null && overriding.containsProperty(name)) {
            return overriding.getProperty(name);
        }
        return properties.getProperty(name);
    }

    public Object getProperty(String name, Object defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public Object getProperty(String name, Object defaultValue, boolean affinity) {
        Object value = getProperty(name, affinity);
        return value == null ? defaultValue : value;
    }

    public PropertyElement getPropertyElement(String name) {
        return properties.getPropertyElement(name);
    }

    public int propertyCount() {
        return properties.propertyCount();
    }

    public boolean containsProperty(String name) {
        return properties.containsProperty(name);
    }

    public Enumeration propertyNames() {
        return properties.propertyNames();
    }

    public Enumeration propertyElements() {
        return properties.propertyElements();
    }

    /**
     * @return the live property set of this model
     */
    public PBased getProperties() {
        return properties;
    }

    public PBased getOverridingProperties() {
        return overridingProperties;
    }

    /**
     * @param overriding the properties whose values override those of this model, or null
     */
    public void setOverridingProperties(PBased overriding) {
        overridingProperties = overriding;
    }

    /**
     * The type is the "-1021A" property, or "-1021" when that is absent.
     *
     * @return the type, or null
     */
    public String getType() {
        return properties.getType();
    }

    //----------
    // Changing

    public Object putProperty(String name, Object value) {
        boolean added = !properties.containsProperty(name);
        Object old = properties.putProperty(name, value);
        fire(added ? ADDED : CHANGED, name, value);
        return old;
    }

    /**
     * With affinity, a property held by the overriding properties is set there.
     */
    public Object putProperty(String name, Object value, boolean affinity) {
        PBased overriding = overridingProperties;
        if (affinity && overriding instanceof MutablePBased && overriding.containsProperty(name)) {
            return ((MutablePBased) overriding).putProperty(name, value);
        }
        return putProperty(name, value);
    }

    public Object putPropertyElement(PropertyElement element) {
        boolean added = !properties.containsProperty(element.getName());
        Object old = properties.putPropertyElement(element);
        fire(added ? ADDED : CHANGED, element.getName(), element.getValue());
        return old;
    }

    public Object removeProperty(String name) {
        PropertyElement element = properties.getPropertyElement(name);
        if (element == null) {
            return null;
        }
        fire(REMOVED, name, element.getValue());
        return properties.removeProperty(name);
    }

    /**
     * Replaces the properties of this model with copies of the elements of another object;
     * nothing is told to the listeners.
     */
    public void setProperties(PBased source) {
        properties.setProperties(source);
    }

    //----------
    // Listeners

    /** @param listener the listener told of every change */
    public void addPBasedListener(Listener listener) {
        addPBasedListener(listener, null, null);
    }

    /**
     * @param listener the listener
     * @param sourceId the name of the only property whose changes are told
     */
    public void addPBasedListener(Listener listener, Object sourceId) {
        addPBasedListener(listener, sourceId, null);
    }

    /**
     * @param listener the listener
     * @param filter a predicate on the PBasedEvent; only the events it accepts are told
     */
    public void addPBasedListener(Listener listener, UnaryPredicate filter) {
        addPBasedListener(listener, null, filter);
    }

    /**
     * @param listener the listener
     * @param sourceId the name of the only property whose changes are told, or null
     * @param filter a predicate on the PBasedEvent, or null
     */
    public synchronized void addPBasedListener(Listener listener, Object sourceId, UnaryPredicate filter) {
        if (listener == null) {
            throw new NullPointerException();
        }
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(new Registration(listener, sourceId, filter));
    }

    /**
     * Removes every registration of a listener.
     *
     * @param listener the listener
     */
    public synchronized void removePBasedListener(Listener listener) {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (((Registration) listeners.elementAt(i)).listener == listener) {
                    listeners.removeElementAt(i);
                }
            }
        }
    }

    private void fire(int kind, String name, Object value) {
        Object[] registered;
        synchronized (this) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            registered = listeners.toArray();
        }
        PropertyElement element = properties.getPropertyElement(name);
        if (element != null && element.hasAttribute(PropertyElement.NO_NOTIFY)) {
            return;
        }
        PBasedEvent event = new PBasedEvent(this, name, value, element);
        for (int i = 0; i < registered.length; i++) {
            Registration r = (Registration) registered[i];
            if ((r.sourceId == null || r.sourceId.equals(name))
                && (r.filter == null || r.filter.execute(event))) {
                if (kind == ADDED) {
                    r.listener.propertyAdded(event);
                } else if (kind == CHANGED) {
                    r.listener.propertyChanged(event);
                } else {
                    r.listener.propertyRemoved(event);
                }
            }
        }
    }

    //----------
    // Copies

    /**
     * Makes this model a copy of another one.
     *
     * @param source the model to copy
     * @param deep true to copy the values too, false to share them
     */
    public void copy(PBasedModel source, boolean deep) {
        if (source == null) {
            throw new NullPointerException();
        }
        try {
            properties = (PropertySet) (deep ? source.properties.cloneDeep() : source.properties.cloneShallow());
        } catch (CloneNotSupportedException e) {
            properties = new PropertySet(source.properties);
        }
        overridingProperties = source.overridingProperties;
    }

    /**
     * @return a PBasedModel sharing the values of this model's properties
     */
    public Object cloneShallow() throws CloneNotSupportedException {
        PBasedModel copy = new PBasedModel();
        copy.copy(this, false);
        return copy;
    }

    /**
     * @return a PBasedModel holding copies of this model's properties; its "-1021" still names
     *         the class, so ObjectFactory can rebuild a subclass from it
     */
    public Object cloneDeep() throws CloneNotSupportedException {
        PBasedModel copy = new PBasedModel();
        copy.copy(this, true);
        return copy;
    }

    /**
     * @return a shallow copy, or null when this model cannot be copied
     */
    public Object clone() {
        try {
            return cloneShallow();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    //----------
    // Object

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PBasedModel)) {
            return false;
        }
        PBasedModel other = (PBasedModel) obj;
        Object id = getProperty("-1020");
        Object type = getProperty("-1021");
        return id != null && id.equals(other.getProperty("-1020"))
            && (type == null ? other.getProperty("-1021") == null : type.equals(other.getProperty("-1021")));
    }

    public int hashCode() {
        Object id = getProperty("-1020");
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public String toString() {
        return properties.toString();
    }
}
