package candle.fw.model;

import java.util.Enumeration;

/**
 * A request to the model (the portal server): its type ("-2001", such as "WORKSPACE", "USER",
 * "REPORT", "EVENT"), an operation code (0 read, 1 update, 2 delete, 10 create, ...; -1 for a
 * blank request), a key or object type ("-2002"), an operand ("-2003"), constraints ("-2006", a
 * PropertySet) and, for writes, an object. The request's properties persist it: ObjectFactory
 * rebuilds it from them through "-1021".
 * <p>
 * The exemplar that made the request carries it out (QueryModelMgr sends it through the data
 * bus, EventModelMgr connects it to the event bus). The reply is put into the request: its
 * result (setResult) or its exception (setRequestException), with the paging state for a
 * paged query; then the operation observer is told. A request made through RequestFactory
 * joins its request group until cleanup; a copy joins none.
 */
public class PBasedRequest extends PBasedModel implements Operation, FactoryBased {

    private static final long serialVersionUID = 262144L;

    private int operation = -1;
    private transient RequestExemplar exemplar;
    private String requestGroup;
    private transient OperationObserver observer;
    private Object result;
    private transient RequestException requestException;
    private transient Object query;
    private transient Object operationStatus;
    private transient boolean canceled;
    private transient User user;
    private Object object;

    private boolean cursorActive;
    private boolean cursorForward;
    private int cursorStart;
    private int cursorEnd;
    private int pageSize;
    private int currentPage;
    private int totalPages = 1;
    private boolean dataForward;
    private boolean dataBackward;

    /**
     * Constructs a blank request (operation -1), which is not executed.
     */
    public PBasedRequest() {
        putProperty("-1021", getClass().getName());
    }

    /**
     * Constructs a request that belongs to no request group.
     *
     * @param requestType the request type
     * @param operation the operation code
     * @param key the key or object type
     * @param operand the operand
     * @param exemplar the exemplar that carries the request out
     */
    public PBasedRequest(String requestType, int operation, String key, Object operand,
                         RequestExemplar exemplar) {
        this(requestType, operation, key, operand, exemplar, null);
    }

    /**
     * Constructs a request.
     *
     * @param requestType the request type
     * @param operation the operation code
     * @param key the key or object type
     * @param operand the operand
     * @param exemplar the exemplar that carries the request out
     * @param requestGroup the name of the request group it joins, or null
     */
    public PBasedRequest(String requestType, int operation, String key, Object operand,
                         RequestExemplar exemplar, String requestGroup) {
        this();
        putProperty("-2001", requestType);
        putProperty("-2002", key);
        putProperty("-2003", operand);
        this.operation = operation;
        this.exemplar = exemplar;
        joinGroup(requestGroup);
    }

    /**
     * Copy constructor; the exemplar is told of the copy.
     *
     * @param source the request copied
     * @param deep true to copy the properties, object and result too
     */
    public PBasedRequest(PBasedRequest source, boolean deep) {
        copy(source, deep);
        operation = source.operation;
        exemplar = source.exemplar;
        user = source.user;
        object = deep ? PropertySet.copyValue(source.object) : source.object;
        result = deep ? PropertySet.copyValue(source.result) : source.result;
        cursorActive = source.cursorActive;
        cursorForward = source.cursorForward;
        cursorStart = source.cursorStart;
        cursorEnd = source.cursorEnd;
        pageSize = source.pageSize;
        currentPage = source.currentPage;
        totalPages = source.totalPages;
        dataForward = source.dataForward;
        dataBackward = source.dataBackward;
        if (exemplar != null) {
            exemplar.requestCopied(this);
        }
    }

    private void joinGroup(String name) {
        requestGroup = name;
        if (name != null) {
            synchronized (RequestGroup.class) {
                RequestGroup group = RequestGroup.getRequestGroup(name);
                if (group == null) {
                    group = new RequestGroup(name);
                }
                group.addRequest(this);
            }
        }
    }

    /**
     * Rebuilds a persisted request from its properties; it reads (operation 0).
     */
    public Object initialize(MutablePBased proxy) throws InvalidObjException {
        setProperties(proxy.getProperties());
        putProperty("-1021", getClass().getName());
        operation = 0;
        return this;
    }

    //----------
    // What is asked

    /** @return the request type ("-2001") */
    public String getRequestType() {
        return (String) getProperty("-2001");
    }

    /** @return the key or object type ("-2002") */
    public String getObjectType() {
        return (String) getProperty("-2002");
    }

    /** @return the operand ("-2003") */
    public Object getOperand() {
        return getProperty("-2003");
    }

    /** @return the operation code */
    public int getOperation() {
        return operation;
    }

    /** @param operation the operation code */
    public void setOperation(int operation) {
        this.operation = operation;
    }

    /** @return the object written by the request, or null */
    public Object getObject() {
        return object;
    }

    /** @param object the object to write (create or update) */
    public void setObject(Object object) {
        this.object = object;
    }

    /** @return the user the request is made for, or null */
    public User getUser() {
        return user;
    }

    /** @param user the user the request is made for */
    public void setUser(User user) {
        this.user = user;
    }

    /** @return the exemplar that carries the request out, or null */
    public RequestExemplar getExemplar() {
        return exemplar;
    }

    /**
     * Two requests are alike when they have the same type, key and operand.
     *
     * @param other another request
     * @return true when both ask the same query
     */
    public boolean isSimilar(PBasedRequest other) {
        return other != null && same(getRequestType(), other.getRequestType())
            && same(getObjectType(), other.getObjectType()) && same(getOperand(), other.getOperand());
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    //----------
    // Constraints

    /** @return the constraints ("-2006"), or null when there are none */
    public PropertySet getConstraints() {
        return (PropertySet) getProperty("-2006");
    }

    private MutablePBased constraints() {
        MutablePBased constraints = (MutablePBased) getProperty("-2006");
        if (constraints == null) {
            constraints = new PropertySet();
            putProperty("-2006", constraints);
        }
        return constraints;
    }

    /**
     * @param name a constraint name
     * @return its value, or null
     */
    public Object getConstraint(String name) {
        PBased constraints = getConstraints();
        return constraints == null ? null : constraints.getProperty(name);
    }

    /**
     * Sets a constraint.
     *
     * @param name the name
     * @param value the value
     */
    public void putConstraint(String name, Object value) {
        constraints().putProperty(name, value);
    }

    /**
     * Puts a constraint element (with its attributes, such as 6 for a constraint that persists).
     *
     * @param element the element
     */
    public void putConstraintElement(PropertyElement element) {
        constraints().putPropertyElement(element);
    }

    /**
     * Sets each property of a set as a constraint.
     *
     * @param constraints the constraints to add, may be null
     */
    public void addConstraints(PBased constraints) {
        if (constraints != null) {
            for (Enumeration e = constraints.propertyElements(); e.hasMoreElements(); ) {
                putConstraintElement(new PropertyElement((PropertyElement) e.nextElement()));
            }
        }
    }

    /**
     * Replaces the constraints with copies of the properties of a set.
     *
     * @param constraints the new constraints
     */
    public void putConstraints(PBased constraints) {
        putProperty("-2006", new PropertySet(constraints));
    }

    /**
     * @param name the constraint to remove
     */
    public void removeConstraint(String name) {
        MutablePBased constraints = (MutablePBased) getProperty("-2006");
        if (constraints != null) {
            constraints.removeProperty(name);
        }
    }

    //----------
    // Execution

    /** @param observer the observer told of the outcome */
    public void setOperationObserver(OperationObserver observer) {
        this.observer = observer;
    }

    /** @return the observer told of the outcome, or null */
    public OperationObserver getOperationObserver() {
        return observer;
    }

    public void removeOperationObserver() {
        observer = null;
    }

    /**
     * Carries the request out now, through its exemplar.
     *
     * @exception RequestException the request failed and it has no observer, or it cannot be
     *            carried out
     */
    public void execute() throws RequestException {
        if (operation == -1) {
            return;
        }
        canceled = false;
        executeRequest();
    }

    private void executeRequest() throws RequestException {
        if (exemplar == null) {
            exemplar = findExemplar();
        }
        exemplar.executeRequest(this);
    }

    /**
     * Carries the request out: with completion 1 on a new thread (the observer is told of the
     * outcome), with any other value now.
     *
     * @param completion 1 to return at once
     * @exception RequestException the request failed now and it has no observer
     */
    public void execute(int completion) throws RequestException {
        if (completion == 1) {
            if (operation == -1) {
                return;
            }
            canceled = false;
            new Thread("PBasedRequest " + getRequestType()) {
                public void run() {
                    try {
                        executeRequest();
                    } catch (RequestException e) {
                        // without an observer nobody waits for the outcome
                    }
                }
            }.start();
        } else {
            execute();
        }
    }

    /**
     * Sets the observer, then carries the request out as execute(completion) does.
     *
     * @param observer the observer told of the outcome
     * @param completion 1 to return at once
     * @exception RequestException the request failed now and it has no observer
     */
    public void execute(OperationObserver observer, int completion) throws RequestException {
        setOperationObserver(observer);
        execute(completion);
    }

    /**
     * A request rebuilt from its properties gets the exemplar RequestFactory would give it.
     */
    private RequestExemplar findExemplar() throws RequestException {
        Object operand = getOperand();
        PBasedRequest probe = RequestFactory.makeRequest(getRequestType(), operation,
            getObjectType() == null ? "" : getObjectType(), operand == null ? "" : operand);
        probe.leaveGroup();
        if (probe.exemplar == null) {
            throw new RequestNotSupportedException(this, -101, "No exemplar for " + getRequestType());
        }
        return probe.exemplar;
    }

    private void leaveGroup() {
        if (requestGroup != null) {
            RequestGroup group = RequestGroup.getRequestGroup(requestGroup);
            if (group != null) {
                group.removeRequest(this);
            }
        }
    }

    /**
     * Cancels the request: hasRequestBeenCanceled is true until it is executed again, and the
     * observer is told.
     *
     * @exception OperationException when the request cannot be canceled
     */
    public void cancel() throws OperationException {
        canceled = true;
        OperationObserver o = observer;
        if (o != null) {
            o.operationCanceled(this);
        }
    }

    /** @return true when the request was canceled since it was last executed */
    public boolean hasRequestBeenCanceled() {
        return canceled;
    }

    /**
     * Clears the outcome of the last execution and the cursor, so the request runs afresh.
     */
    public void reset() {
        result = null;
        requestException = null;
        query = null;
        operationStatus = null;
        canceled = false;
        setCursor(false, false, 0, 0);
        currentPage = 0;
        totalPages = 1;
        dataForward = false;
        dataBackward = false;
    }

    /**
     * Releases the request: its exemplar is told it is destroyed, and it leaves its group.
     */
    public void cleanup() {
        if (exemplar != null) {
            try {
                exemplar.requestDestroyed(this);
            } catch (RequestException e) {
                // the server forgets the request anyway
            }
        }
        leaveGroup();
        observer = null;
    }

    //----------
    // Outcome

    /** @return the result of the last execution, or null */
    public Object getResult() {
        return result;
    }

    /** @param result the result of the execution */
    public void setResult(Object result) {
        this.result = result;
    }

    /** @return the exception of the last execution, or null */
    public RequestException getRequestException() {
        return requestException;
    }

    /** @param exception the exception of the execution, or null */
    public void setRequestException(RequestException exception) {
        requestException = exception;
    }

    /** @return the server's handle of the running query, or null */
    public Object getQuery() {
        return query;
    }

    /** @param query the server's handle of the running query, or null when it ended */
    public void setQuery(Object query) {
        this.query = query;
    }

    /** @return the last status reported, or null */
    public Object getOperationStatus() {
        return operationStatus;
    }

    /**
     * Sets the status of the running operation; a status (not null) is told to the observer.
     *
     * @param status the status
     */
    public void setOperationStatus(Object status) {
        operationStatus = status;
        OperationObserver o = observer;
        if (status != null && o != null) {
            o.operationStatus(this);
        }
    }

    //----------
    // Cursor and pages

    /**
     * Sets the cursor of the query: whether it is active, its direction and the positions it
     * spans (for an event query: fetch the next events from start -1).
     */
    public void setCursor(boolean active, boolean forward, int start, int end) {
        cursorActive = active;
        cursorForward = forward;
        cursorStart = start;
        cursorEnd = end;
    }

    /** @return true when the cursor is active */
    public boolean isCursorActive() {
        return cursorActive;
    }

    /** @return true when the cursor moves forward */
    public boolean isCursorForward() {
        return cursorForward;
    }

    /** @return the start position of the cursor */
    public int getCursorStart() {
        return cursorStart;
    }

    /** @return the end position of the cursor */
    public int getCursorEnd() {
        return cursorEnd;
    }

    /** @param rows the number of rows a page holds; 0 for no paging */
    public void setPageSize(int rows) {
        pageSize = rows;
    }

    /** @return the number of rows a page holds; 0 for no paging */
    public int getPageSize() {
        return pageSize;
    }

    /** @param rows the largest number of rows one execution returns ("-2508") */
    public void setPullSize(int rows) {
        putProperty("-2508", new Integer(rows));
    }

    /** @return the largest number of rows one execution returns; 0 for no limit */
    public int getPullSize() {
        Number rows = (Number) getProperty("-2508");
        return rows == null ? 0 : rows.intValue();
    }

    /** @param page the page (from 1) the next execution returns */
    public void setCursorToPage(int page) {
        currentPage = page;
    }

    /** @return the page asked or returned; 0 before any paging */
    public int getCurrentPage() {
        return currentPage;
    }

    /** @return the number of pages of the query's rows */
    public int getTotalPages() {
        return totalPages;
    }

    /** @param pages the number of pages of the query's rows */
    public void setTotalPages(int pages) {
        totalPages = pages;
    }

    /** @return true when rows follow the returned ones */
    public boolean hasDataForward() {
        return dataForward;
    }

    /** @param more true when rows follow the returned ones */
    public void setDataForward(boolean more) {
        dataForward = more;
    }

    /** @return true when rows precede the returned ones */
    public boolean hasDataBackward() {
        return dataBackward;
    }

    /** @param more true when rows precede the returned ones */
    public void setDataBackward(boolean more) {
        dataBackward = more;
    }

    //----------
    // Copies and comparison

    public Object cloneShallow() throws CloneNotSupportedException {
        return new PBasedRequest(this, false);
    }

    public Object cloneDeep() throws CloneNotSupportedException {
        return new PBasedRequest(this, true);
    }

    /**
     * Two requests are equal when they have the same operation, properties (type, key, operand,
     * constraints, ...) and page.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PBasedRequest)) {
            return false;
        }
        PBasedRequest other = (PBasedRequest) obj;
        return operation == other.operation && currentPage == other.currentPage
            && getProperties().equals(other.getProperties());
    }

    public int hashCode() {
        return getProperties().hashCode();
    }

    public String toString() {
        return "PBasedRequest[" + getRequestType() + " " + operation + " " + getObjectType()
            + " " + getOperand() + "]";
    }
}
