package candle.fw.util;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.algorithms.Copying;

import java.util.Date;

/**
 *  This class holds an infix expression string that can be evaluated against the
 *  elements of a <i>NamedValueContainer</i>. It also serves as the
 *  <i>EvaluatorSymbolAdapter</i> that resolves symbol values and types for the
 *  <i>VParseEvaluator</i>.
 *  <p>
 *
 *  If evaluating an expression fails, a failed operation exception is thrown.
 */
public class Expression
   implements EvaluatorSymbolAdapter
{
   static Unit unit = null;
   /**
    *  Logical connectors that are used to connect two expression
    *  strings to construct a new logical expression.
    */
   public interface ConnectorType
   {
      /**
       *  AND connector.
       */
      public String AND = "AND";

      /**
       * OR connector.
       */
      public String OR = "OR";
   }
   
   /** the expression to parse */
   private String _expr;
   
   /** whether the expression is valid and does not contain any syntax errors */
   private boolean valid = false;
   
   /** is the container sorted with an index */
   private boolean _supportsIndex = false;
   
   /** input NamedValueContainer that the expression is applied against */
   private NamedValueContainer _tableIn;

   /** the input iterator for the NamedValueContainer */
   private ForwardIterator _inputIter;
   
   /** is performing a validation of the expression or a full parse */
   private boolean _validateMode = false;


   /**
    *  Constant value for the <i>serialVersionUID</i>.
    */
   private static final long serialVersionUID = 0x00040000;



   /**
    *  Constructs an <i>Expression</i> object and assigns an initial expression.
    *
    *  @param expr initial infix expression.
    */
   public Expression(String expr)
   {
      _initialize();
      setExpression(expr);
   }


   /**
    *  Constructs an <i>Expression</i> object.
    */
   public Expression()
   {
      _initialize();
   }

   /**
    * Copy constructor.
    * @param expression source expression
    */
   public Expression(Expression expression)
   {
      // Only the expression text is copied. No evaluation state is carried over.
      if (expression == null)
         throw new NullPointerException();
      else
         setExpression(expression.toString());
   }

   /**  
    *  Initializes the members of the class to default values.
    */
   private void _initialize()
   {
      _expr = null;
   }


   /**
    *  Appends an expression to the current expression using the given
    *  logical connector and returns the new infix expression string.
    *
    *  @param newExpr           the new expression string to append
    *  @param connectorType     the logical connector to be inserted.
    *  @return the new infix expression string.
    */
   public String addExpression(String newExpr, String connectorType)
   {
      // The connector must be exactly "AND" or "OR"; the match is case-sensitive.
      String logicalConnector = null;

      if (newExpr == null || connectorType == null)
         throw new NullPointerException();
      else if (newExpr.length() < 1)
         throw new IllegalArgumentException("Expression String is null");
      else if (connectorType.equals(ConnectorType.AND))
         logicalConnector = new String("&&");
      else if (connectorType.equals(ConnectorType.OR))
         logicalConnector = new String("||");
      else
         throw new IllegalArgumentException("Specified connector type invalid");

      // Each appended part is parenthesized, but the existing text is not re-wrapped. For example,
      // adding "a>1" with AND to an empty expression gives " (a>1)". Then adding "b<2" with OR
      // gives " (a>1) || (b<2)".
      if (_expr == null)
         _expr = new StringBuffer()
                     .append(" (")
                     .append(new String(newExpr))
                     .append(")")
                     .toString();
      else
         _expr = new StringBuffer()
                     .append(_expr)
                     .append(" ")
                     .append(logicalConnector)
                     .append(" (")
                     .append(new String(newExpr))
                     .append(")")
                     .toString();
      return _expr;
   }


   /**
    *  Appends another expression object to this expression using the given
    *  logical connector and returns this expression.
    *
    *  @param newExpr the input expression to append.
    *  @param connectorType the type of logical connector to insert.
    *  @return this expression object.
    */
   public Expression addExpression
   (
      Expression newExpr, String connectorType
   )
   {
      if (newExpr == null || connectorType == null)
         throw new NullPointerException();
      else
         addExpression(new String(newExpr.toString()), connectorType);

      return this;
   }


   /**
    *  Assigns a caller supplied expression object to this expression 
    *  object's infix list and throws an exception if the assignment fails.
    *
    *  @param newExpr the input expression to assign.
    */
   public void setExpression(Expression newExpr)
   {
      if (newExpr == null)
         throw new NullPointerException();
      else
         setExpression(newExpr.toString());
   }
   
   /**
    * Sets a caller supplied string expression to this expression 
    * object's infix list and throws an exception if the assignment fails.
    * @param newExpr the input expression to assign
    */
   public void setExpression(String newExpr)
   {
      if (newExpr == null)
         throw new NullPointerException();
      else
         _expr = newExpr;
   }
   
   /**
    * Evaluate the current expression against the supplied input NamedValueContainer
    * with the supplied functor accessor.
    * @param input the input NamedValueContainer
    * @param output the output NamedValueContainer
    * @param accessor the functor accessor
    * @exception FailedOperationException
    */
   public void evaluate(NamedValueContainer input, NamedValueContainer output, FunctorAccessor accessor)
      throws FailedOperationException
   {
      // Empty input returns without touching output. A null or empty expression copies every
      // element to output.
      if (input == null || output == null)
         throw new NullPointerException();
      else if (input.size() <= 0)
         return;
      else
      {
         _tableIn = input;
      
         // get forward iterator
         _inputIter = (ForwardIterator)input.elements();
      
         // This makes getValue read real row values instead of validation placeholders.
         _validateMode = false;
      
         if (_expr == null || _expr.equals(""))
         {
            // copy to output
            Copying.copy(input, output);
         }
         else
         {
            // create evaluator to process expression
            VParseEvaluator vpe = new VParseEvaluator(this, accessor);
            vpe.setExpression(_expr);
            vpe.setSyntaxCheck(false);
         
            // go through each row in the input and check expression
            while (_inputIter.hasMoreElements())
            {
               // The evaluator reads symbols through getValue, which uses _inputIter. Parsing must
               // therefore happen before the iterator advances.
               Object symbol = _inputIter.get();
               int id = 1;
               try
               {
               long time = System.currentTimeMillis();
               vpe.parse();
               long spend = System.currentTimeMillis() - time;
               if (vpe.boolResult()) output.add(symbol);
               }
               catch(Exception e)
               {
               // The first failure stops the loop. Rows already added stay in output.
               throw new FailedOperationException();
               }
            
               // go to next symbol
               _inputIter.nextElement(); 
            }
         }
      }
   }
   
   /**
    * Validate the expression using the supplied input NamedValueContainer.
    * @param input the input NamedValueContainer
    * @param accessor the functor accessor
    * @exception ParserErrorException
    */
   public void validate(NamedValueContainer input, FunctorAccessor accessor)
      throws ParserErrorException
   {
      
       try
       {
         _tableIn = input;
       
         // In validate mode, getValue returns placeholders by type, so the input's schema is
         // needed but not its rows.
         _validateMode = true;
       
         // create evaluator to process expression
         VParseEvaluator vpe = new VParseEvaluator(this, accessor);
         vpe.setExpression(_expr);
         vpe.setSyntaxCheck(true);
       
         vpe.parse();
      }
      catch(Exception x)
      {
         throw (ParserErrorException) x;
      }
   }

   /**
    * Validate the supplied expression using an input NamedValueContainer.
    * @param input the input NamedValueContainer
    * @param expression
    * @param accessor the functor accessor
    * @exception ParserErrorException
    */
   public static void validate(NamedValueContainer input, String expression, FunctorAccessor accessor)
      throws ParserErrorException
   {
      Expression expr = new Expression();
      expr.setExpression(expression);
      
      expr.validate(input, accessor);
   }

   /**
    *  Validity is not tracked; this always reports false.
    *
    *  @return false.
    */
   public boolean isValid()
   { 
      return false;
   }
   
   /**
    *  Returns the <i>Expression</i> object in a string representation.
    *
    *  @return a string representation of the expression.
    */
   public String toString()
   { 
      return _expr; 
   }


   /**
    * Cloning is not supported.
    * @return the cloned object
    * @exception CloneNotSupportedException
    */
   public Object clone() throws CloneNotSupportedException
   {
      throw new CloneNotSupportedException();
   }

   
   /**
    * Default method.
    * @param obj the object to compare to
    * @return true if the objects are the same
    */
   public boolean equals(Object obj)
   {
      // This is identity equality: two Expressions with the same text are not equal.
      return super.equals(obj);
   }


   /**
    * Default method.
    * @return the hash code
    */
   public int hashCode()
   {
      return super.hashCode();
   }



   
// Implements the EvaluatorSymbolAdapter Interface

   /**
    * Resolves the value of a symbol, stripping surrounding single quotes.
    *
    * @param symbol the symbol to resolve
    * @return returns the value of the symbol.
    */
   public Object getValue(String symbol)
   {
      Object value = null;
      // symbol must be non-empty, since charAt(0) runs outside the try. A leading quote strips the
      // first and last characters, so "'cpu busy'" becomes "cpu busy".
      String name = new String(symbol); 
      
      // strip off any single quotes if they exist
      if (symbol.charAt(0) == '\'')
         name = symbol.substring(1, symbol.length()-1);
           
      try
      {
         if (_validateMode == true)
         {
            // Types are compared by identity. Integer.class, for example, gets "UnknownType"
            // rather than a number placeholder.
            Class type = getType(name);
            if (type == null) return (Object)null;
            // during validation return a placeholder value of the symbol's type
            
            if (type == String.class)
               value = (Object)new String(name);
            else if (type == Number.class)
               value = (Object)new Float(0);
            else if (type == Date.class)
               value = (Object)new java.util.Date();
            else
               value = (Object)new String("UnknownType");
         }
         else
         {
            // The value is read for the row at the current iterator position.
            value = _tableIn.getValue(name, _inputIter);
         }
      }
      catch(Exception e)
      {
            // Any lookup failure becomes a null value rather than an exception.
            return(Object)null;
      } 
           
      return getObjectValue(value, name);
   } 

   /**
    * Given an object, returns either a string, date, number, or array.
    * @param value the object
    * @param symbol not used
    * @return the value
    */
   static public Object getObjectValue(Object value, String symbol)
   {
      Object retval;

      // Other types are converted to their string form. A null value throws NullPointerException
      // here.
      if (value instanceof String || value instanceof Number ||    
          value instanceof java.util.Date || value instanceof Array)
        retval = value;
      else
         retval = value.toString();
       
      return retval;
   } 
   
   /**
    * Set the value of a symbol.
    * @param symbol the symbol value to set
    * @param value its new value
    */
   public void setValue(String symbol, Object value)
   {
   } 
   
   /**
    * Get the type of the named symbol.  A <i>null</i> value means the symbol was
    * not found in the schema.
    * @param symbol the symbol to lookup
    * @return its type
    */
   public Class getType(String symbol)
   {
      Class type = null;
      
      try
      {
         // A lookup exception is reported like a symbol missing from the schema, as null.
         type = _tableIn.getType(symbol);
      }
      catch (Exception e)
      {
         type = null;
      }
      
      return type;
   }

} /* class Expression */
