package candle.fw.model;

import candle.fw.model.filters.ExpressionSelector;
import candle.fw.model.filters.Filter;
import candle.fw.model.filters.ThresholdFilter;
import candle.fw.model.filters.VisibilitySelector;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

public
class FilterSequencer
{
    static Unit unit = null;

    /**
     *  Apply the filters required by a query, providing the
     *  output (possibly filtered) model.
     *
     *  If the query is such that none of the filters apply
     *  to the data, then the inputModel is just returned.
     * 
     *  @param    inputModel    the model to be filtered
     *  @param    queryProperties the queryDef for a Request
     *  @return   output model, possibly the same as the input model
     */

    public static PBasedModel filter( PBasedModel inputModel,
                                      PBased queryProperties )
        throws FailedOperationException
    {
        Vector filters = null;
        PBasedModel outputModel = null;
        // A null model is rejected even when there are no query properties.
        if( inputModel == null)
            throw new NullPointerException();
        outputModel = inputModel;
        if( queryProperties == null)
            return inputModel;
        filters = buildFilterSequence( queryProperties );
        // The filters form a chain, and each one reads the previous filter's output. For example,
        // with an ExpressionSelector and a ThresholdFilter, the threshold sees only the rows the
        // selector kept.
        if( filters.size() > 0)
        {
            Enumeration fs = filters.elements();
            outputModel = null;
            while( fs.hasMoreElements())
            {
                // The input model must support the update interface
                if( inputModel instanceof NamedValueContainer == false)
                    throw new FailedOperationException();
                Filter f = ( Filter) fs.nextElement();
                try
                {
                    // Each step writes into a fresh model of the same class as its input, created
                    // by class name.
                    outputModel =
                        ( PBasedModel) ObjectFactory.make( inputModel.getClass().getName());
                }
                catch( InvalidObjException ioex )
                {
                    // The factory's exception is replaced, so its detail is lost.
                    throw new FailedOperationException();
                }
                initializeOutputModel( inputModel, outputModel );
                f.execute(( NamedValueContainer) inputModel, ( NamedValueContainer) outputModel );
                inputModel = outputModel;
            }
        }
        // This is the same object as the input when the sequence is empty.
        return outputModel;
    }

    // Query property bits related to filtering

    private static Vector buildFilterSequence( PBased props )
        throws FailedOperationException
    {
        // The order is fixed: expression selector, threshold, visibility, then generator. The
        // ThresholdFilter is tried for every query, so the sequence is empty only if it and every
        // other filter fail to build. If the expression selector fails to build, the whole
        // sequence fails; any other filter whose creation or initialization throws is left out.
        Vector fs = null;
        fs = new Vector();
        if( props.getProperty( "-4051" ) != null)
        {
            try
            {
                ExpressionSelector es = ( ExpressionSelector)
                    ObjectFactory.make( "candle.fw.model.filters.ExpressionSelector");
                if( es != null )
                {
                    es.initialize( ( MutablePBased) props );
                    fs.addElement( es);
                }
            }
            catch( Exception ex)
            {
                throw new FailedOperationException();
            }
        }
        if( props.getProperty( "-4058" ) != null)
        {
        }
        if( props.getProperty( "-4059" ) != null)
        {
        }
        try
        {
            ThresholdFilter tf = ( ThresholdFilter)
                ObjectFactory.make( "candle.fw.model.filters.ThresholdFilter");
            if( tf != null)
            {
                tf.initialize( (MutablePBased) props );
                fs.addElement( tf);
            }
        }
        catch( Exception ex)
        { }
        if( props.getProperty( "-4057" ) != null ||
            props.getProperty( "-4057A" ) != null ||
            props.getProperty( "-4052" ) != null )
        {
            try
            {
                VisibilitySelector vs  = ( VisibilitySelector)
                    ObjectFactory.make( "candle.fw.model.filters.VisibilitySelector");
                if( vs != null)
                {
                    vs.initialize(( MutablePBased) props );
                    fs.addElement( vs);
                }
            }
            catch( Exception ex)
            { }
        }
        // The "-4059A" descriptor names a class through "className". That class must be
        // FactoryBased, and it runs last.
        PBased generatorDescriptor = ( PBased) props.getProperty
                                    ( "-4059A" );
        if( generatorDescriptor != null )
        {
            try
            {
                Object gen = ObjectFactory.make((String) generatorDescriptor.getProperty
                                                     ( "className" ));
                if( gen != null)
                {
                    (( FactoryBased) gen).initialize(( MutablePBased ) props);
                    fs.addElement(gen);
                }
            }
            catch( Exception ex)
            { }
        }
        return fs;
    }

    /* Mirror the interfaces and the sequence/table props */

    private static void initializeOutputModel( PBasedModel inputModel,
                                               PBasedModel outputModel )
    {
        // Lists get only the properties. Tables also get the input's columns in the same order,
        // plus room for its row count. Other model types get nothing.
        if( inputModel instanceof PBasedList )
        {
            outputModel.setProperties(
                inputModel.getProperties());
        }
        else if( inputModel instanceof PBasedTable )
        {
            outputModel.setProperties(
                inputModel.getProperties());
            Sequence columns = (( PBasedTable) inputModel).getColumns();
            if( columns != null)
            {
                Enumeration e = columns.elements();
                while( e.hasMoreElements())
                {
                    (( PBasedTable) outputModel).addColumn( e.nextElement());
                }
            }
            (( PBasedTable) outputModel).ensureRowCapacity(
                (( PBasedTable) inputModel).getRowCount());
        }
    }
}
