package candle.fw.util;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of another enumeration that satisfy a predicate. The next match is
 * looked up ahead, so hasMoreElements() is exact.
 */
public class ConditionalEnumerationFix implements Enumeration {

    private final Enumeration source;
    private final UnaryPredicate predicate;
    private Object next;
    private boolean hasNext;

    /**
     * Constructs the filtered enumeration.
     *
     * @param source the elements to filter
     * @param predicate the test each returned element passes
     */
    public ConditionalEnumerationFix(Enumeration source, UnaryPredicate predicate) {
        this.source = source;
        this.predicate = predicate;
        findNext();
    }

    private void findNext() {
        hasNext = false;
        while (source.hasMoreElements()) {
            Object o = source.nextElement();
            if (predicate.execute(o)) {
                next = o;
                hasNext = true;
                return;
            }
        }
        next = null;
    }

    /**
     * @return true while another matching element remains
     */
    public boolean hasMoreElements() {
        return hasNext;
    }

    /**
     * @return the next matching element
     * @throws NoSuchElementException when none remains
     */
    public Object nextElement() {
        if (!hasNext)
            throw new NoSuchElementException();
        Object result = next;
        findNext();
        return result;
    }
}
