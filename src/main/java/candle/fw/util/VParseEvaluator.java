/*
 * Evaluates expression strings with generated lexer and parser classes, driven by a parser table
 * that a static initialiser deserialises once when the class loads. setExpression or parse(String)
 * stores the expression with a trailing semicolon. parse then builds a fresh string consumer,
 * lexer and parser each time, wires in the symbol adapter, functor accessor and syntax-check flag,
 * and runs the parse. Results are read afterwards from the parser's m_value through getResult or
 * boolResult, so one of the parse methods must run first. tokenize uses the lexer alone to list
 * tokens with their offsets, and recurse evaluates several strings with a separate instance.
 */
package candle.fw.util;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.dramerel.vparse.SSLexLexeme;
import com.dramerel.vparse.SSLexStringConsumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * This class implements an expression parser built on the vparse lexer and
 * parser tables.  Variables are resolved through the symbol adapter and
 * function calls through the functor accessor.
 */
public class VParseEvaluator implements ExpressionParser
{
	static Unit unit = null;
    /**
     * One lexed token as returned by tokenize: offset and length are positions in the expression
     * text, and type holds the lexer's token code, which toString renders with
     * VPLexClass.tokenToString.
     */
    public class Token
    {
        public String token = "";
        public int offset = 0;
        public int length = 0;
        public int type = 103;

        public String toString() {
            return new String(token+","+VPLexClass.tokenToString(type)+","+offset+","+length);
        }
    };

    private StringBuffer _expression = null;
    private EvaluatorSymbolAdapter _symTbl = null;
    private FunctorAccessor _functorMgr = null;
    private boolean _syntaxCheck = false;
	/**
	 * Shared by every instance; it stays null when loading fails, and each CSSYaccTable is then
	 * built from null.
	 */
	private static byte _yaccTable[] = null;

    private CSSYaccTable z_yaccTable = null;
    private VPEvaltb     z_lexTable = new VPEvaltb();
    SSLexStringConsumer z_consumer;
    VPLexClass   z_lex;
    VPYaccClass  z_yacc;

	static
	{
		// Browser clients fetch the serialized table relative to the applet code base, and other
		// clients read it from a relative local path. A failure in either case is printed to
		// standard error and leaves _yaccTable null; class loading still completes.
		if(CNPGlobalAppContext.isBrowserClient())
		{
			InputStream istream = null;
			ObjectInputStream ois = null;
			try
			{
			
				// getCodeBase() comes from structure that contains applet object
				URL codebase = new URL(CNPAppContextMgr.getSafeApplet().getCodeBase(), "candle/fw/vpevaluator" +
																		  ".llrser" );
				istream = codebase.openStream();
				ois = new ObjectInputStream(istream);
				VParseEvaluator._yaccTable = (byte[]) ois.readObject();
				if (istream!=null)
					istream.close();
				if (ois!=null)
					ois.close();
			}
			catch(Exception ex)
			{
				VParseEvaluator._yaccTable = null;
				System.err.println("EXCEPTION: Unable to create YACC table array from web server " +
								   "file: candle/fw/vpevaluator.llrser");
				System.err.println("EXCEPTION: " + ex.toString());
			}
			finally
			{
				// Closing again in finally covers the exception path, and any close that fails is
				// ignored.
				try
				{
					if (ois!=null)
						ois.close();
					if (istream!=null)
						istream.close();
				}
				catch(Exception closeEx)
				{}
			}
		}
		else
		{
			try
			{
				// read the table from the local file
				File fin = new File( "candle/fw/vpevaluator.llrser");
				
				FileInputStream   fis = new FileInputStream(fin);
				ObjectInputStream ois = new ObjectInputStream(fis);
		
				VParseEvaluator._yaccTable = (byte[]) ois.readObject();
				
				// cleanup
				if ( fis != null )
					fis.close();
				if ( ois != null )
					ois.close();	
			}
			catch(Exception ex)
			{
				VParseEvaluator._yaccTable = null;
				System.err.println("EXCEPTION: Unable to create YACC table array from local " +
								   "file: candle/fw/vpevaluator.llrser");
				System.err.println("EXCEPTION: " + ex.toString());
			}
		}
	}

    public VParseEvaluator( EvaluatorSymbolAdapter sym, FunctorAccessor an )
    {
        _symTbl = sym;
        _functorMgr = an;
        // The lexer and parser are rebuilt on every parse; the constructor only prepares the table
        // wrapper that those runs share.
        z_consumer = new SSLexStringConsumer( "" );
        z_yaccTable = new CSSYaccTable( _yaccTable );
    }

    public void setExpression( String e )
    {
    	// A stored expression always ends with a semicolon: "a+b" becomes "a+b;", and null or
    	// empty text becomes just ";".
    	if (e == null || e.length() < 1) {
        	_expression = new StringBuffer();
        	_expression.append(";");
    	}
    	else if (e.charAt(e.length()-1) == ';') {
        	_expression = new StringBuffer();
        	_expression.append(e);
    	}
    	else {
        	_expression = new StringBuffer();
        	_expression.append(e);
        	_expression.append(";");    		
    	}
    }

    public void setSyntaxCheck( boolean check )
    {
        _syntaxCheck = check;
    }

    public boolean parse( String e )
    {
    	// Stores e using the same semicolon rule as setExpression, then parses it.
    	if (e == null || e.length() < 1) {
        	_expression = new StringBuffer();
        	_expression.append(";");
    	}
    	else if (e.charAt(e.length()-1) == ';') {
        	_expression = new StringBuffer();
        	_expression.append(e);
    	}
    	else {
        	_expression = new StringBuffer();
        	_expression.append(e);
        	_expression.append(";");    		
    	}    	
    	return parse();
    }

    public boolean parse()
    {
        // The expression is re-encoded through reassignString before lexing. Each call starts a
        // new lexer and parser, so the result of any earlier parse is replaced.
        z_consumer = new SSLexStringConsumer( reassignString(_expression.toString()) );
        z_lex = new VPLexClass( z_lexTable, z_consumer );
        z_yacc = new VPYaccClass( z_yaccTable, z_lex );
        z_yacc.setSymbolAdapter( _symTbl );
        z_yacc.setFunctorAccessor( _functorMgr );
        z_yacc.setSyntaxCheck( _syntaxCheck );

        // When the parser returns true, its stored _parserErrorException is thrown, so a normal
        // return from this method is always false.
        boolean retVal = z_yacc.parse();
        if ( retVal )
        {
            throw z_yacc._parserErrorException;
        }
        return retVal;
    }

    public boolean execute()
    {
        return parse();
    }

    public Array tokenize()
    {
        Array a = new Array();
        Token token = null;
        SSLexLexeme lexeme;

        z_consumer = new SSLexStringConsumer( reassignString(_expression.toString()) );
        z_lex = new VPLexClass( z_lexTable, z_consumer );

        while ( (lexeme = z_lex.next()) != null )
        {
            token = new Token();
			// string literal tokens get their quotes put back
			if (lexeme.token() == 109)
            {
				// Token 109 gets its quotes back: a lexeme abc at offset 5 with length 3 becomes
				// the quoted five-character token at offset 4 with length 5.
				token.token = new String( "\"" + new String( lexeme.lexeme(), 0, lexeme.length() ) + "\"" );
				token.type = lexeme.token();
				token.offset = lexeme.offset()-1;
				token.length = lexeme.length() + 2;
			}
			else if (lexeme.token() == 111)
            {
            	// tokens of type 111 are not added
			}
            else
            {
            	token.token = new String( lexeme.lexeme(), 0, lexeme.length() );
            	token.type = lexeme.token();
            	token.length = lexeme.length();
            	token.offset = lexeme.offset();
            }			
			
            // Tokens of type 111 are left out of the result.
            if (!(lexeme.token() == 111))
            	a.add(token);
        }
        return a;
    }

    public void recurse( String[] strings )
    {
        // A separate evaluator with the same symbol adapter and functor accessor leaves this
        // instance's expression and result untouched.
        VParseEvaluator vpe = new VParseEvaluator( _symTbl, _functorMgr );

        for ( int i = 0; i < strings.length; i++ )
        {
            if ( strings[i].length() > 0 )
            {
                vpe.parse( strings[i] );
                Object res = vpe.getResult();
                // Each non-empty entry is replaced in place by the text of its result, or by null
                // when the result is null; empty entries stay as they are.
                strings[i] = (res == null) ? null : res.toString();
            }
        }
        return;
    }

    public Object getResult()
    {
        return z_yacc.m_value;
    }

    public boolean boolResult()
    {
        // Truth depends on the value's type. Null is false, and a Number is false when its int
        // part is 0, so 0.5 counts as false. A String is false only for exactly "0", "0.0" or "",
        // so "0.00" is true. A Boolean gives its own value, and anything else is true.
        boolean result = true;
        Object value = z_yacc.m_value;
        if ( value == null )
        {
            result = false;
        }
        else if ( value instanceof Number )
        {
            Number num = (Number)value;
            if ( num.intValue() == 0 )
            {
                result = false;
            }
        }
        else if ( value instanceof String )
        {
            String str = (String)value;
            if ( str.equals("0") || str.equals("0.0") || str.equals("") )
            {
                result = false;
            }
        }
        else if ( value instanceof Boolean )
        {
            result = ((Boolean)value).booleanValue();
        }
        else
        {
            // Everything *not* equal to zero or null is true.
            result = true;
        }
        return result;
    }

    private String reassignString(String instr)
	{
		String temp = "";
		try
		{
			// Encodes with the platform default charset and decodes the bytes as ISO-8859-1, so
			// each byte becomes one char. If that charset is unsupported, the result is the empty
			// string.
			temp = new String(instr.getBytes(), "8859_1");
		}
		catch (UnsupportedEncodingException udee)
		{}

		return temp;
	}


}
