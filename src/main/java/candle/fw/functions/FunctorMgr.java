package candle.fw.functions;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.util.FailedOperationException;
import candle.fw.util.Functor;
import candle.fw.util.FunctorAccessor;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashMapIterator;

/**
 * Holds functor definitions in one static map shared by all callers. The map is filled from the
 * server once and then grows through single-id loads.
 */
public final class FunctorMgr implements FunctorAccessor
{
    static Unit unit = null;
    /**
     * Retrieves the singleton manager for functor management
     */
    public static FunctorMgr getManager()
    {
        FunctorMgr r_manager = null;
        
        // Created and registered with SingletonManager on first use.
        if (manager == null)
        {
            manager = new FunctorMgr();
            SingletonManager.add(manager);
        }
        
        r_manager = manager;
        
        return r_manager;
    }
    
    /**
     * Retrieves the functor identified by a_id
     *
     * @param a_id The identifying name
     *
     * @return def Instance of the functor identified by a_id
     *
     */
    public Functor getFunctor(String a_id)
    {
        // validate functor id
        if ((a_id != null) && (a_id.length() != 0))
        {
            Functor r_def = null;
            
            // lock semantics for the load of the data
            synchronized (this.getClass())
            {
                // Only the bulk load runs under the class lock; the lookup and put below run
                // outside it. loadFunctors throws FailedOperationException without a catch here,
                // so that exception passes straight to the caller.
                if (functorMap == null)
                {
                    loadFunctors();
                    SingletonManager.add(functorMap);
                }
            }
            
            // try to retrieve the functor from the map
            r_def = (Functor) functorMap.get(a_id);
            
            // An unknown id costs one server request. On failure null is returned and nothing is
            // cached, so the next call asks again.
            if (r_def == null)
            {
                try
                {
                    // load the desired functor
                    r_def = loadFunctor(a_id);
                    
                    // successfully loaded the functor
                    functorMap.put(a_id, r_def);
                }
                catch (FailedOperationException foe)
                {
                }
            }
            
            return r_def;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Retrieves the functors cataloged by the server
     *
     * @return container of functor definitions
     *
     */
    public Array getFunctors()
    {
        Array r_functors = null;
        
        // create sequence container to hold return functors
        r_functors = new Array();
        
        // lock semantics for the load of the data
        synchronized (this.getClass())
        {
            if (functorMap == null)
            {
                loadFunctors();
            }
        }
        
        HashMapIterator it = functorMap.begin();
        
        while (!it.atEnd())
        {
            r_functors.add((Functor) it.value());
            it.advance();
        }
        
        return r_functors;
    }
    
    /**
     * Returns array of functors for a given class
     * <code> String </code> full name of class  
     * 
     * @return container of functor definitions
     *
     */
    public Array getFunctorsByType(String a_class)
    {
        Array r_functors = null;
        
        if ((a_class != null) && (a_class.length() != 0))
        {
            // create sequence container to hold return functors
            r_functors = new Array();
            
            Class matchClass;
            
            try
            {
                // An unloadable class name throws IllegalArgumentException. Matching uses
                // isTypeSupported, so a functor declaring a supertype also matches its subclasses.
                matchClass = Class.forName(a_class);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException();
            }
            
            // lock semantics for the load of the data
            synchronized (this.getClass())
            {
                if (functorMap == null)
                {
                    loadFunctors();
                }
            }
            
            HashMapIterator it = functorMap.begin();
            
            while (!it.atEnd())
            {
                Functor functor = (Functor) it.value();
                
                if (functor.isTypeSupported(matchClass))
                {
                    r_functors.add(functor);
                }
                
                it.advance();
            }
        }
        else
        {
            // a valid class must specified
            throw new IllegalArgumentException();
        }
        
        return r_functors;
    }
    
    /**
     * Load a specific functor from the server
     *
     * @param a_id The id of the functor to be loaded.
     * @return instance based object defining the functor components.
     *
     */
    private Functor loadFunctor(String a_id) throws FailedOperationException
    {
        Functor r_functor = null;
        
        PBasedRequest servRequest = null;
        
        try
        {
            servRequest = RequestFactory.makeRequest("FUNCTOR", 0, "FUNCTOR", a_id);
            
            servRequest.execute();
            
            // Any failure, including a result of the wrong type, becomes FailedOperationException,
            // and the cause is dropped.
            r_functor = (Functor) ObjectFactory.make((MutablePBased) servRequest.getResult());
        }
        catch (Exception e)
        {
            throw new FailedOperationException();
        }
        
        return r_functor;
    }
    
    /**
     * Load the functors from the server
     *
     */
    private void loadFunctors() throws FailedOperationException
    {
        // The map is filled locally and assigned only after a complete load, so a failed load
        // leaves it null and the bulk load is repeated on the next call.
        HashMap loadedMap = new HashMap();
        
        PBasedRequest servRequest = null;
        
        try
        {
            servRequest = RequestFactory.makeRequest("FUNCTOR", 0, "FUNCTOR", "");
            
            servRequest.execute();
            
            PBasedContainer functors = (PBasedContainer) servRequest.getResult();
            
            ForwardIterator it = null;
            
            it = functors.begin();
            
            while (!it.atEnd())
            {
                Functor functor = (Functor) ObjectFactory.make((MutablePBased) it.get());
                
                // Keyed by getId(), i.e. property -1020. A duplicate id replaces the earlier
                // entry.
                loadedMap.put(functor.getId(), functor);
                
                it.advance();
            }
            
            functorMap = loadedMap;
        }
        catch (Exception e)
        {
            throw new FailedOperationException();
        }
    }
    
    /**
     * Private, so getManager is the only way to get an instance.
     */
    private FunctorMgr()
    {
    }
    
    //container for loaded functor definitions
    private static HashMap functorMap = null;
    
    //singleton manager
    private static FunctorMgr manager = null;
}
