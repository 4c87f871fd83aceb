/*
 * Parses and runs a small scripting language that drives a terminal emulator, using the SSYacc
 * table-driven parser as its base. Tokens pass through nextLexeme, which turns reserved words into
 * keyword tokens. shift wraps identifiers, numbers and strings in stack elements, and reduce
 * builds TerminalScriptNode trees bottom-up. Each complete top-level statement is executed as soon
 * as it is reduced, so a function must be declared before a statement that calls it runs.
 * Execution walks the trees through execute and mathOp, using a shared case-insensitive symbol
 * table for variables and functions and FunctionStack frames for flow flags and argument values.
 * Builtin calls are dispatched by name to helpers backed by the terminal adapter, Swing dialogs or
 * the script monitor.
 */
package candle.fw.pres.adapters;

import candle.fw.pres.Workplace;
import candle.fw.util.FailedOperationException;
import candle.fw.util.ParserErrorException;
import candle.kjr.trace.Client;
import candle.kjr.trace.Unit;

import com.dramerel.vparse.SSLex;
import com.dramerel.vparse.SSLexLexeme;
import com.dramerel.vparse.SSLexStringConsumer;
import com.dramerel.vparse.SSYacc;
import com.dramerel.vparse.SSYaccStackElement;
import com.dramerel.vparse.SSYaccTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Overrides the SSYacc hooks nextLexeme, shift, reduce, stackElement and error, and adds the tree
 * interpreter. parse, started from evaluate, drives those hooks, so building and running a script
 * happen in one pass.
 */
class TerminalScriptYaccClass extends SSYacc {
  static Unit unit = null;
 
  // production defines
  //
  static final int YaccProd_ProgramNull = 1; 
  /**
   * reduce compares the production numbers it receives against these values, so each constant must
   * equal the number of its rule in the yacc table.
   */
  static final int YaccProd_ProgramFunc = 2;
  static final int YaccProd_ProgramVars = 3;
  static final int YaccProd_ProgramStmt = 4;
  static final int YaccProd_FunctionDecl = 5;
  static final int YaccProd_OptParmsNull = 6;
  static final int YaccProd_OptParmsVar = 7;
  static final int YaccProd_OptParmsList = 8;
  static final int YaccProd_OptLocalNull = 9;
  static final int YaccProd_OptLocal = 10;
  static final int YaccProd_LocalVar = 11;
  static final int YaccProd_LocalList = 12;
  static final int YaccProd_VariableListOne = 13;
  static final int YaccProd_VariableList = 14;
  static final int YaccProd_SimpleStmt = 15;
  static final int YaccProd_WhileStmt = 16;
  static final int YaccProd_IfElseStmt = 17;
  static final int YaccProd_IfStmt = 18;
  static final int YaccProd_ForStmt = 19;
  static final int YaccProd_EmptyBlock = 20;
  static final int YaccProd_NestedStmt = 21;
  static final int YaccProd_EmptyStmt = 22;
  static final int YaccProd_ExprStmt = 23;
  static final int YaccProd_ReturnStmt = 24;
  static final int YaccProd_ReturnValStmt = 25;
  static final int YaccProd_BreakStmt = 26;
  static final int YaccProd_ContinueStmt = 27;
  static final int YaccProd_StmtListOne = 28;
  static final int YaccProd_StmtList = 29;
  static final int YaccProd_ForUpdateOpt = 30;
  static final int YaccProd_ForUpdateOptNull = 31;
  static final int YaccProd_StatementExprAs = 32;
  static final int YaccProd_StatementExprFunc = 33;
  static final int YaccProd_StatementExprPreIncr = 34;
  static final int YaccProd_StatementExprPreDecr = 35;
  static final int YaccProd_StatementExprPostIncr = 36;
  static final int YaccProd_StatementExprPostDecr = 37;
  static final int YaccProd_Assignment = 38;
  static final int YaccProd_AssignmentPlusEq = 39;
  static final int YaccProd_AssignmentMinusEq = 40;
  static final int YaccProd_AssignmentMultEq = 41;
  static final int YaccProd_AssignmentDivEq = 42;
  static final int YaccProd_PreIncrExpression = 43;
  static final int YaccProd_PreDecrExpression = 44;
  static final int YaccProd_PostIncrExpression = 45;
  static final int YaccProd_PostDecrExpression = 46;
  static final int YaccProd_Function = 47;
  static final int YaccProd_ExprPlus = 48;
  static final int YaccProd_ExprMinus = 49;
  static final int YaccProd_ExprMult = 50;
  static final int YaccProd_ExprDivide = 51;
  static final int YaccProd_ExprPower = 52;
  static final int YaccProd_ExprMod = 53;
  static final int YaccProd_ExprLT = 54;
  static final int YaccProd_ExprGT = 55;
  static final int YaccProd_ExprGE = 56;
  static final int YaccProd_ExprLE = 57;
  static final int YaccProd_ExprNE = 58;
  static final int YaccProd_ExprEQ = 59;
  static final int YaccProd_ExprAND = 60;
  static final int YaccProd_ExprOR = 61;
  static final int YaccProd_ExprNested = 62;
  static final int YaccProd_ExprFunc = 63;
  static final int YaccProd_ExprUnaryMinus = 64;
  static final int YaccProd_ExprUnaryPreIncr = 65;
  static final int YaccProd_ExprUnaryPreDecr = 66;
  static final int YaccProd_ExprUnaryPostIncr = 67;
  static final int YaccProd_ExprUnaryPostDecr = 68;
  static final int YaccProd_ExprNumber = 69;
  static final int YaccProd_ExprVariable = 70;
  static final int YaccProd_ExprString = 71;
  static final int YaccProd_ArgListNull = 72;
  static final int YaccProd_ArgListOne = 73;
  static final int YaccProd_ArgList = 74;
  static final int YaccProd_TypeInt = 75;
  static final int YaccProd_TypeReal = 76;
  static final int YaccProd_TypeString = 77;
  static final int YaccProd_TypeVoid = 78;
  static final int YaccProd_StringLiteral = 79;
  static final int YaccProd_StringNull = 80;

  /**
   * Static, so every instance shares one table, and init replaces it on each construction, which
   * discards the variables and functions of any earlier script. Keys are upper-cased names, which
   * makes script names case-insensitive.
   */
  private static Hashtable symtab = null;
  private TerminalScriptYaccTable m_yaccTable = null; 
  private TerminalScriptLexClass m_lexClass = null;
  /**
   * Set at the start of each reduce and reported by error as both the production name and parser
   * state. It therefore names the last rule reduced before the bad token, not a rule that failed.
   */
  private int m_curr_prod = 0;
  /**
   * When true, ProgramStmt builds each statement tree but never executes it, so only the grammar
   * is checked.
   */
  public boolean _syntaxOnly = false;
  /**
   * Target of the screen and keyboard builtins. evaluate sets it only when a monitor is passed,
   * and several helpers call it without a null check.
   */
  private TerminalInterface _emulator = null;
  /**
   * Supplies abort polling, the dialog parent, hide and show, and property lookup. Every use
   * checks for null, so a script can run with no monitor.
   */
  private TerminalScriptMonitor _monitor = null;
  /**
   * Caps sleep and is also used when sleep gets no argument or a value outside 1 to this many
   * milliseconds.
   */
  private final static int MAX_WAIT  = 15*60*1000; // fifteen minutes
  /**
   * A prompt or msgbox dialog left unanswered this long is disposed by a DialogTimer and counts as
   * a timeout.
   */
  private final static int MAX_DLG_WAIT = 5*60*1000; // five minutes

  /**
   * The casts require the concrete TerminalScript table and lexer classes. init must run here so
   * that reserved words and true and false are in the symbol table before the first lexeme is
   * read.
   */
  public TerminalScriptYaccClass (SSYaccTable yaccTable, SSLex lexClass){
    super(yaccTable, lexClass);
    m_yaccTable = (TerminalScriptYaccTable)yaccTable;
    m_lexClass = (TerminalScriptLexClass)lexClass;
    init();
  }

  // flow control objects 
  public static final int FunctionStack_MAIN = 1;
  /**
   * Tags a frame as the script's top level (MAIN, created by init) or as a user function call
   * (FUNC, created by doFunction).
   */
  public static final int FunctionStack_FUNC = 0;
  /**
   * One frame per running call. The three flags record a pending return, break or continue that
   * execute checks, and the inherited stack holds values that push evaluates and that pop and
   * doBuiltin take back off.
   */
  private class FunctionStack extends Stack{
    public boolean return_;
    public boolean break_;
    public boolean continue_;
    public int type = FunctionStack_FUNC;
    public FunctionStack(int type){
      this.return_ = false;
      this.break_ = false;
      this.continue_ = false;
      this.type = type;
    }
    String stringValue(){
      StringBuffer buf = new StringBuffer();
      buf.append("FunctionStack: type:")
         .append(type)
      	 .append(", return_:")
      	 .append(return_)
      	 .append(", break_:")
      	 .append(break_)
      	 .append(", continue_:")
      	 .append(continue_);
      return buf.toString();
    }
  }
  /**
   * The frame that execute and the flow nodes read and write. doFunction swaps in a fresh one for
   * each user function call and puts the caller's back afterwards.
   */
  private FunctionStack currStack = null;
  /**
   * Caller frames saved during user function calls. Nested calls push and pop them in last-in,
   * first-out order.
   */
  private Stack funcStack = null;
  

  /**
   * Called once per rule; positions passed to elementFromProduction count the rule's right-hand
   * symbols from 0, as doBinary's operand, operator, operand at 0, 1 and 2 shows. Most cases wrap
   * the children's nodes in a new TerminalScriptNode and store it in a fresh element. That element
   * carries the lexeme of one of the rule's tokens, and reduce returns it as the rule's value.
   */
  public  SSYaccStackElement reduce(int prod_num, int len) { 
    TSStackElement  parent_element, elementl;
    TSStackElement elementi;
    TSStackElement elementr;
    TSStackElement elementOff;
    TSStackElement elementOptions;
    TSStackElement elementOp;
    TerminalScriptNode nodeTree = null;
    TerminalScriptNode nodeIndex;
    TerminalScriptNode nodeLeft;
    TerminalScriptNode nodeRight;
    TerminalScriptNode nodeThird;
    TerminalScriptSymbol symObj;
    String val;
    m_curr_prod = prod_num;

    switch (prod_num) {
    // Top-level statements run as soon as they are reduced, so execution interleaves with parsing.
    // A top-level return sets the main frame's return_ flag, and every later statement is still
    // parsed but no longer run.
    case YaccProd_ProgramStmt:
      nodeLeft = (TerminalScriptNode)((TSStackElement)elementFromProduction(1)).value();
      if(!currStack.return_ && !_syntaxOnly){
      	nodeLeft.execute();
      }
      freeall(nodeLeft);
      return stackElement();  

    // Marks the name's symbol with the Func flag and stores the declaration node in its value,
    // where doFunction and doInlineFunction look for it; a second declaration of the same name
    // replaces the first. The node keeps the parameters from position 4 in left, position 8 in
    // right and position 7 in third, the layout doInlineFunction reads as params, body and locals.
    case YaccProd_FunctionDecl:
      elementr = (TSStackElement) elementFromProduction(2);
      elementl = (TSStackElement) elementFromProduction(4);
      TSStackElement elementd = (TSStackElement) elementFromProduction(7);
      elementi = (TSStackElement) elementFromProduction(8);
      nodeLeft = (TerminalScriptNode)elementl.value();
      nodeRight = (TerminalScriptNode)elementd.value();
      nodeIndex = (TerminalScriptNode)elementi.value();
      // function declaration node: params, body, locals
      nodeTree = new TerminalScriptNode(92, nodeLeft, nodeIndex, nodeRight);

      symObj = (TerminalScriptSymbol)elementr.value();
      symObj.flag = TerminalScriptSymbolType.Func;
      symObj.value = nodeTree;
      
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementr.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
      
    // A lone parameter becomes a variable node (op 51) holding the parameter's symbol, through
    // which pop later assigns the argument.
    case YaccProd_OptParmsVar:
      elementr = (TSStackElement) elementFromProduction(1);
      symObj = (TerminalScriptSymbol)elementr.value();
      nodeTree = new TerminalScriptNode(51,symObj);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementr.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    // Position 0 is the list so far and position 3 the next parameter name. The list grows to the
    // right, so the first parameter sits deepest on the left, which is the order push and pop
    // walk.
    case YaccProd_OptParmsList:
      elementl = (TSStackElement) elementFromProduction(0);
      elementr = (TSStackElement) elementFromProduction(3);
      symObj = (TerminalScriptSymbol)elementr.value();
      nodeLeft = (TerminalScriptNode)elementl.value();
      nodeRight = new TerminalScriptNode(51,symObj);
      // argument/parameter list node
      nodeTree = new TerminalScriptNode(73, nodeLeft, nodeRight);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementr.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
       
    // Passes the element at position 1 up unchanged; its value is the variable list used as the
    // function's locals.
    case YaccProd_LocalVar:
      elementl = (TSStackElement) elementFromProduction(1);
      parent_element = elementl;
      dumpElement(parent_element);
      return parent_element;
      
    // The first or only variable in a list becomes a variable node holding its symbol.
    case YaccProd_VariableListOne:
      elementl = (TSStackElement) elementFromProduction(0);
      symObj = (TerminalScriptSymbol)elementl.value();
      nodeLeft = new TerminalScriptNode(51,symObj);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeLeft, ((TerminalScriptNodeType)nodeLeft).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
   
    // Built by doBinary, so the separator's token number becomes the node's op. push and pop only
    // descend into nodes whose op is 73.
    case YaccProd_VariableList:
      dumpElements();
      return doBinary();

    // Positions 2 and 4 hold the condition and the body, stored as left and right, which is the
    // layout execute's while case reads.
    case YaccProd_WhileStmt:
      elementl = (TSStackElement) elementFromProduction(0);
      elementr = (TSStackElement) elementFromProduction(2);
      TSStackElement elementr2 = (TSStackElement) elementFromProduction(4);
      nodeLeft = (TerminalScriptNode)elementr.value();
      nodeRight = (TerminalScriptNode)elementr2.value();
      nodeTree = new TerminalScriptNode(88, nodeLeft, nodeRight);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;

    // Condition, then-branch and else-branch come from positions 2, 4 and 6 and become left, right
    // and third of an if node (op 85).
    case YaccProd_IfElseStmt:
      elementl = (TSStackElement) elementFromProduction(0);
      elementr = (TSStackElement) elementFromProduction(2);
      elementr2 = (TSStackElement) elementFromProduction(4);
      elementOff = (TSStackElement) elementFromProduction(6);
      nodeLeft = (TerminalScriptNode)elementr.value();
      nodeRight = (TerminalScriptNode)elementr2.value();
      nodeThird = (TerminalScriptNode)elementOff.value();
      nodeTree = new TerminalScriptNode(85, nodeLeft, nodeRight, nodeThird);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;

    // Same node as IfElseStmt without a third child, so execute yields null when the condition is
    // false.
    case YaccProd_IfStmt:
      elementl = (TSStackElement) elementFromProduction(0);
      elementr = (TSStackElement) elementFromProduction(2);
      elementr2 = (TSStackElement) elementFromProduction(4);
      nodeLeft = (TerminalScriptNode)elementr.value();
      nodeRight = (TerminalScriptNode)elementr2.value();
      nodeTree = new TerminalScriptNode(85, nodeLeft, nodeRight);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    // Positions 2, 4, 6 and 8 hold init, condition, update and body. execute's for case expects
    // this exact two-level shape.
    case YaccProd_ForStmt:
      elementl = (TSStackElement) elementFromProduction(0);
      TSStackElement elemente = (TSStackElement) elementFromProduction(2);
      elementr = (TSStackElement) elementFromProduction(4);
      elementOff = (TSStackElement) elementFromProduction(6);
      TSStackElement elements = (TSStackElement) elementFromProduction(8);
      nodeLeft = (TerminalScriptNode)elemente.value();
      nodeRight = (TerminalScriptNode)elementr.value();
      nodeThird = (TerminalScriptNode)elementOff.value();
      TerminalScriptNode node = (TerminalScriptNode)elements.value();
      // inner node holds init, condition and update; outer node adds the body
      nodeTree  = new TerminalScriptNode(87, nodeLeft, nodeRight, nodeThird);
      nodeTree  = new TerminalScriptNode(87, nodeTree, node);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;

    // A braced block passes up the element of its inner statement list, so no extra node is added
    // for the braces.
    case YaccProd_NestedStmt:
      elementl = (TSStackElement) elementFromProduction(1);
      dumpElement(elementl);
      return elementl;
    
    case YaccProd_EmptyStmt:
      return null;
      
    // A return node with no child; execute still sets return_ but yields null as the value.
    case YaccProd_ReturnStmt:
      nodeTree = new TerminalScriptNode(91,null);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(null);
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    // The value expression at position 1 becomes the return node's left child and is evaluated
    // before return_ is set.
    case YaccProd_ReturnValStmt:
      elementOptions = (TSStackElement) elementFromProduction(1);
      nodeTree = new TerminalScriptNode(91, (TerminalScriptNode)elementOptions.value());
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementOptions.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;

    // break and continue only set a flag on the current frame. Statement links then stop, and the
    // nearest enclosing while or for clears the flag.
    case YaccProd_BreakStmt:
      nodeTree = new TerminalScriptNode(89,null);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(null);
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    case YaccProd_ContinueStmt:
      nodeTree = new TerminalScriptNode(90,null);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(null);
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
   
    // The list grows by linking the list so far (left) to the newest statement (right). Because
    // execute runs left before right, statements run in source order.
    case YaccProd_StmtList:
      elementl = (TSStackElement) elementFromProduction(0);
      elementi = (TSStackElement) elementFromProduction(1);
      nodeLeft = (TerminalScriptNode)elementl.value();
      nodeRight = (TerminalScriptNode)elementi.value();
      // statement link node
      nodeTree = new TerminalScriptNode(82, nodeLeft, nodeRight);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    // All five forms share one node shape, and the operator token picks the behavior at run time.
    case YaccProd_Assignment:
    case YaccProd_AssignmentPlusEq:
    case YaccProd_AssignmentMinusEq:
    case YaccProd_AssignmentMultEq:
    case YaccProd_AssignmentDivEq:
      return doAssign();

    // Pre forms put the variable node in left and leave right null; post forms do the reverse.
    // execute tells them apart by which side is null, and the op is the operator's own token
    // number.
    case YaccProd_PreIncrExpression:
    case YaccProd_PreDecrExpression:
      elementOp = (TSStackElement) elementFromProduction(0);
      elementl = (TSStackElement) elementFromProduction(1);
      symObj = (TerminalScriptSymbol)elementl.value();
      nodeLeft = new TerminalScriptNode(51,symObj);
      nodeTree = new TerminalScriptNode(elementOp.lexeme().token(), nodeLeft, (TerminalScriptNode)null);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    // Position 0 is the variable and position 1 the operator, the mirror of the prefix case above.
    case YaccProd_PostIncrExpression:
    case YaccProd_PostDecrExpression:
      elementOp = (TSStackElement) elementFromProduction(1);
      elementl = (TSStackElement) elementFromProduction(0);
      symObj = (TerminalScriptSymbol)elementl.value();
      nodeLeft = new TerminalScriptNode(51,symObj);
      nodeTree = new TerminalScriptNode(elementOp.lexeme().token(), (TerminalScriptNode)null, nodeLeft);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    // The call node keeps the callee's variable node in left and the argument list from position 2
    // in right; doFunction reads the function's symbol from left.
    case YaccProd_Function:
      elementl = (TSStackElement) elementFromProduction(0);
      elementi = (TSStackElement) elementFromProduction(1);
      elementr = (TSStackElement) elementFromProduction(2);
      symObj = (TerminalScriptSymbol)elementl.value();
      nodeLeft = (TerminalScriptNode)elementr.value();
      nodeRight = new TerminalScriptNode(51,symObj);
      // function call node
      nodeTree = new TerminalScriptNode(77,nodeRight,nodeLeft);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementi.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    // Each operator becomes a node whose op is the operator's token number, which execute's
    // default case hands to mathOp. Both operands are always evaluated, including for AND and OR.
    case YaccProd_ExprPlus:
    case YaccProd_ExprMinus:
    case YaccProd_ExprMult:
    case YaccProd_ExprDivide:
    case YaccProd_ExprPower:
    case YaccProd_ExprMod:
    case YaccProd_ExprLT:
    case YaccProd_ExprGT:
    case YaccProd_ExprGE:
    case YaccProd_ExprLE:
    case YaccProd_ExprNE:
    case YaccProd_ExprEQ:
    case YaccProd_ExprAND:
    case YaccProd_ExprOR:
      return doBinary();

    // Parentheses pass up the inner expression's element, so no node is added.
    case YaccProd_ExprNested:
      elementl = (TSStackElement) elementFromProduction(1);
      dumpElement(elementl);
      return elementl;
      
    case YaccProd_ExprUnaryMinus:
      elementl = (TSStackElement) elementFromProduction(1);
      // unary minus is evaluated as 0 - expr
      nodeLeft = new TerminalScriptNode(52,new Float(0.0));
      nodeRight = (TerminalScriptNode)elementl.value();
      // For -x with x = 3 this computes 0 - 3 and yields -3.0 as a Float.
      nodeTree = new TerminalScriptNode(55,nodeLeft,nodeRight);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
      
    // The leaf constructor sets type and op to 52 and keeps the Float from shift as left, which
    // execute returns unchanged.
    case YaccProd_ExprNumber:
      elementl = (TSStackElement) elementFromProduction(0);
      nodeTree = new TerminalScriptNode(52, 52, elementl.value());
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;
 
    // The node holds the symbol itself, not its value, so each execution reads the variable's
    // current value.
    case YaccProd_ExprVariable:
      elementl = (TSStackElement) elementFromProduction(0);
      symObj = (TerminalScriptSymbol)elementl.value();
      nodeTree = new TerminalScriptNode(51, symObj);
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;

    // op 102 makes execute return the String in left unchanged; the type argument is not read by
    // execute.
    case YaccProd_ExprString:
      elementl = (TSStackElement) elementFromProduction(0);
      nodeTree = new TerminalScriptNode(95, 102, elementl.value());
      parent_element = (TSStackElement)stackElement();
      parent_element.setLexeme(elementl.lexeme());
      parent_element.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
      dumpElement(parent_element);
      return parent_element;

    // Passes up position 1, which holds the literal's text element built by shift.
    case YaccProd_StringLiteral:
      elementl = (TSStackElement)  elementFromProduction(1);
      dumpElement(elementl);
      return elementl;
    
    // setValue(String) also builds a token 102 lexeme, so an empty literal looks like any other
    // string element.
    case YaccProd_StringNull:
      val = "";
      parent_element = (TSStackElement)  stackElement();
      parent_element.setValue(val);
      dumpElement(parent_element);
      return parent_element;

    // Argument lists are built like binary expressions, with the separator as the op and the
    // newest argument on the right.
    case YaccProd_ArgList:
      return doBinary();
      
    // These rules pass their first symbol's element up unchanged. When elementFromProduction(0)
    // returns null, as for a rule with nothing on its right side, a fresh empty element is
    // returned instead.
    case YaccProd_ProgramFunc:
    case YaccProd_ProgramVars:
    case YaccProd_OptParmsNull:
    case YaccProd_OptLocalNull:
    case YaccProd_OptLocal:
    case YaccProd_LocalList:
    case YaccProd_SimpleStmt: 
    case YaccProd_ExprStmt:
    case YaccProd_StmtListOne:
    case YaccProd_ForUpdateOpt:
    case YaccProd_ForUpdateOptNull:
    case YaccProd_StatementExprAs:
    case YaccProd_StatementExprFunc:
    case YaccProd_StatementExprPreIncr:
    case YaccProd_StatementExprPreDecr:
    case YaccProd_StatementExprPostIncr:
    case YaccProd_StatementExprPostDecr:
    case YaccProd_ExprFunc:
    case YaccProd_ArgListNull:
    case YaccProd_ArgListOne:
    case YaccProd_TypeInt:
    case YaccProd_TypeReal:
    case YaccProd_TypeString:
    case YaccProd_TypeVoid:
    default:
      elementl = (TSStackElement) elementFromProduction(0);
      if (elementl == null)  {
        elementl = (TSStackElement)stackElement();
      }
      dumpElements();
      return elementl;
    }
  }

  /**
   * Reads operand, operator and operand at positions 0, 1 and 2 and builds a node whose op is the
   * operator's token number. The result carries the operator's lexeme.
   */
  public SSYaccStackElement doBinary(){
    TSStackElement elementl = null;
    TSStackElement elementOp = null;
    TSStackElement elementi = (TSStackElement) elementFromProduction(0);
    elementOp = (TSStackElement) elementFromProduction(1);
    TSStackElement elementr = (TSStackElement) elementFromProduction(2);
    TerminalScriptNode nodeLeft = (TerminalScriptNode)elementi.value();
    TerminalScriptNode nodeRight = (TerminalScriptNode)elementr.value();
    TerminalScriptNode nodeTree = new TerminalScriptNode(elementOp.lexeme().token(), nodeLeft, nodeRight);
    elementl = (TSStackElement)stackElement();
    elementl.setLexeme(elementOp.lexeme());
    elementl.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
    dumpElement(elementl);
    return elementl;
  }
  /**
   * Position 0 is the target variable and position 1 the assignment operator, whose token picks
   * plain or compound assignment in execute. The result carries the target's lexeme.
   */
  public SSYaccStackElement doAssign(){
    TSStackElement elementl = null;
    TSStackElement elementi = (TSStackElement) elementFromProduction(0);
    TerminalScriptSymbol symObj = (TerminalScriptSymbol)elementi.value();
    TerminalScriptNode nodeLeft = new TerminalScriptNode(51,symObj);
    TSStackElement  eleman = (TSStackElement) elementFromProduction(1);

    TSStackElement elementr = (TSStackElement) elementFromProduction(2);
    TerminalScriptNode nodeRight = (TerminalScriptNode)elementr.value();
    TerminalScriptNode nodeTree = new TerminalScriptNode(eleman.lexeme().token(), nodeLeft, nodeRight);
    elementl = (TSStackElement)stackElement();
    elementl.setLexeme(elementi.lexeme());
    elementl.setValue(nodeTree, ((TerminalScriptNodeType)nodeTree).TYPE_STRING);
    dumpElement(elementl);
    return elementl;
  }
  
  /**
   * Parser stack entry with a semantic value. The value is a symbol for identifiers, a Float for
   * numbers, a String for literals, or a node built by reduce. m_type records which kind it is, as
   * a token number or node type code.
   */
  static class TSStackElement extends SSYaccStackElement {
    Object m_value;
    int m_type;

    public TSStackElement(){
      m_value = null;
      m_type = 0;
    }
    public int type() { return m_type;}
    public void setType(int type) { m_type = type;}
    public Object value(){ return m_value;}
    public void setValue(Object value, int type) {  
                                                m_value = value;
                                             m_type = type;}
    // if string show it in both fields
    public String stringValue() {return (String)m_value;}
    public void setValue(String value){  
                                     setLexeme(new SSLexLexeme(value,102));
                                     m_value = value;}
    public Float floatValue() {return (Float)m_value;}
    /**
     * Like the String form, keeps the lexeme in step with the value: the number's text with token
     * 52.
     */
    public void setValue(Float value){  
                                     m_value = value;
                                     setLexeme(new SSLexLexeme(value.toString(),52));}
  }
  
  /**
   * Makes SSYacc allocate TSStackElement objects, which every cast to TSStackElement in this class
   * depends on.
   */
  public SSYaccStackElement stackElement() { return new TSStackElement(); } 

  /**
   * Turns a scanned token into a stack element: identifiers become their symbol, numbers a Float
   * and string literals their text. Any other token gets an element with a null value.
   */
  public SSYaccStackElement shift(SSLexLexeme lexeme) {
    TSStackElement elem = null;
    String TempVar = null;
    Float  tnum = null;
    String ts = null;
    TerminalScriptSymbol Entry;
    elem = (TSStackElement)stackElement();

    // identifier
    if (lexeme.token() == 51) {
      TempVar = new String(lexeme.lexeme());
      // The lexeme buffer can hold more characters than the token, so the text is cut to length().
      if (TempVar.length() != lexeme.length())
        TempVar = TempVar.substring(0, lexeme.length());

      // nextLexeme interned every identifier before shift sees it, so the lookup finds an entry,
      // matching the name case-insensitively.
      Entry = findSymbol(TempVar);
      
      elem.setValue(Entry,51);
    }
    // number
    else if (lexeme.token() == 52) {
      tnum = null;
      TempVar = new String(lexeme.lexeme());
      TempVar = TempVar.substring(0, lexeme.length());
      // A 0x prefix parses the remaining digits in base 16, so 0x1F gives 31 and is stored as
      // 31.0. Every other number goes through the Float string constructor, so 2.5 stays 2.5 and
      // all script numbers are floats.
      if (TempVar.startsWith("0x") || TempVar.startsWith("0X")) {
        Integer hex = Integer.valueOf(TempVar.substring(2), 16);
        tnum = new Float(hex.floatValue());
      }
      else{
      	tnum = new Float(TempVar);
      }
      elem.setValue(tnum,52);
    }
    // string literal
    else if (lexeme.token() == 102) {
      ts = new String(lexeme.lexeme());
      // Cut to the token length for the same reason as identifiers.
      if (ts.length() != lexeme.length()) {
        ts = ts.substring(0, lexeme.length());
      }
      elem.setValue(ts,102);
    }
    return elem;
  }

  /**
   * Reads the next token and, for identifiers, replaces the token with the symbol's type.
   * getSymbol interns every new name as an UNDECL entry of type 51, so ordinary names keep 51.
   * Reserved words come back with their keyword token, for example while as 88.
   */
  public SSLexLexeme nextLexeme(){
    SSLexLexeme lexeme =  (SSLexLexeme) m_lexClass.next();
    if (lexeme != null && lexeme.token() == 51) {
      lexeme.offset();
      String TempVar = new String(lexeme.lexeme());
      if (TempVar.length() != lexeme.length()){
        TempVar = TempVar.substring(0, lexeme.length());
      }
      // check if reserved word
      int ttype = getSymbol(TempVar);
      if(ttype != 0){
        lexeme.setToken(ttype);
      }
    }
    return lexeme;
  }

  
  /**
   * With a lexeme, reports the position and text of the offending token in a message box before
   * aborting. Without one it only aborts.
   */
  public boolean error(int state, SSLexLexeme lexeme){
    if (lexeme != null) {
      ParserErrorException e;
      e = new ParserErrorException("ParseError detected: "+productionName(m_curr_prod));
      e.line = lexeme.line() + 1;
      e.offset = lexeme.offset();
      e.lexType = lexeme.token();
      e.tokenType = m_lexClass.tokenToString(e.lexType);
      e.tokenLength = lexeme.length();
      e.tokenValue = new String(lexeme.lexeme());
      // Only the token's own characters are kept, matching the trimming in shift.
      e.tokenValue = e.tokenValue.substring(0, lexeme.length());
      e.parserState = m_curr_prod;
      
      Object[] val = new Object[1];
      val[0] = "Syntax Error detected: Line "+e.line+",Offset "+e.offset+",Token<"+e.tokenValue+">";
      doMsgBox(val);
    }
    setAbort();
    return (true);
  }

  /**
   * Shows msg with message type 0 (ERROR_MESSAGE) and option type -1 (DEFAULT_OPTION), then calls
   * setAbort. It does not throw, so the calling code carries on and returns whatever value it had.
   */
  void runtimeError(String msg){
    Object[] val = new Object[3];
    val[0] = msg;
    val[1] = new Integer(0);
    val[2] = new Integer(-1);
    doMsgBox(val);
    setAbort();
  }
  
  
  
  /**
   * Names a production by its number, so a parse error reads "ParseError detected: 17" for rule
   * 17.
   */
  String productionName(int prod) { return Integer.toString(prod); }


  
  private void freeall(TerminalScriptNode node){
  }
  
  /**
   * Seed entry for the symbol table: token becomes the symbol's type, and nextLexeme uses it as
   * the keyword token; flag marks builtin functions.
   */
  private class ReservedWord{
    String name;
    int  token;
    int  flag;
    ReservedWord(String name, int token){
      this.name = name;
      this.token = token;
      this.flag = 0;
    }
    ReservedWord(String name, int token, int flag){
      this.name = name;
      this.token = token;
      this.flag = flag;
    }
  }

  // RESERVED WORDS
  private ReservedWord [] reservedWords = {
     new ReservedWord("else",86)
    ,new ReservedWord("function",92)
    ,new ReservedWord("if",85)
    ,new ReservedWord("while",88)
    ,new ReservedWord("return",91)
    ,new ReservedWord("break",89)
    ,new ReservedWord("continue",90)
    ,new ReservedWord("int",93)
    ,new ReservedWord("real",94)
    ,new ReservedWord("string",95)
    ,new ReservedWord("upper",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("lower",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("index",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("substr",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("substring",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("tostring",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("length",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("min",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("max",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("null",51)
    ,new ReservedWord("type",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("sendstring",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("sendkey",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("sendkeys",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("setcursor",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("getcursor",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("getcursorcol",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("getcursorrow",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("Setstring",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("Setfield",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("getstring",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("getfield",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("waitforscreen",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("waitforstring",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("findstring",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("disconnect",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("connect",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("prompt",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("msgbox",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("screenrows",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("screencols",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("sleep",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("hide",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("show",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("abort",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("getproperty",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("getdefaulttimeout",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("setdefaulttimeout",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("getfontsize",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("setfontsize",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("gettsouserid",51, TerminalScriptSymbolType.Builtin)
    ,new ReservedWord("gettsopassword",51, TerminalScriptSymbolType.Builtin)
    };


  /**
   * Returns the entry's type: the keyword token for reserved words, 51 for all other names. It
   * creates the entry as a side effect.
   */
  public  int getSymbol(String s){
    return symInternal(s,51).type;
  }
  /**
   * Lookup only, never creates. It returns null when the table does not exist or the upper-cased
   * name is absent.
   */
  public  TerminalScriptSymbol findSymbol(String s){
    if(symtab == null){
    	return null;
    }
    return (TerminalScriptSymbol)symtab.get(s.toUpperCase());
  }
  /**
   * Find-or-create: init only applies when the entry is new, so an existing name keeps its type.
   * For example, interning Count and then COUNT yields one entry named COUNT.
   */
  public TerminalScriptSymbol symInternal(String s, int init){
    TerminalScriptSymbol ss = null;
    if(symtab == null){
    	symtab = new Hashtable();
    }
    ss = (TerminalScriptSymbol)symtab.get(s.toUpperCase());
    if(ss == null){
    	String us = s.toUpperCase();
      ss = new TerminalScriptSymbol(us,init,TerminalScriptSymbolType.UNDECL);
      symtab.put(ss.name,ss);
    }
    return ss;
  }

  public void symEnter(TerminalScriptSymbol sym, int scope){
  }

  public void symExit(TerminalScriptSymbol sym, int scope){
  }

  public void global(int type, TerminalScriptNode node){
  }

  public void varDecl(int type, int scope, TerminalScriptNode node){
  }

  public void local(int type, TerminalScriptNode node){
  }

  public void param(int type, TerminalScriptSymbol sym){
  }

  public void newLocal(TerminalScriptSymbol sym){
  }

  /**
   * Prints the token number and name, offset, length and raw lexeme to standard output.
   */
  private void dumpLexeme(SSLexLexeme lexeme){
    if (lexeme != null) {
      System.out.println("token:("+lexeme.token()+") '"+m_lexClass.tokenToString(lexeme.token())+"'"
                         +"\noffset:"+lexeme.offset()
                         +"\nlength:"+lexeme.length()
                         +"\nlexeme value:"+(Object)lexeme.lexeme());
    }
    else {
      System.out.println("Lexeme Is Null");
    }
  }

  private void dumpElements(){
  }

  private void dumpElement(TSStackElement element){
  }

  /**
   * Rebuilds the shared table and seeds it with the reserved words' tokens and flags. It defines
   * true and false as symbols holding 1 and 0 and flags them Builtin, which makes assigning to
   * them a runtime error. It also creates the main frame that top-level statements run in.
   */
  private void init(){
    symtab = new Hashtable();
    for(int i=0;i<reservedWords.length;i++){
      symInternal(reservedWords[i].name,reservedWords[i].token).flag = reservedWords[i].flag;
    }
    TerminalScriptSymbol st = symInternal("true",51);
    st.value = new Integer(1);
    st.flag = TerminalScriptSymbolType.Builtin;
    TerminalScriptSymbol sf = symInternal("false",51);
    sf.value = new Integer(0);
    sf.flag = TerminalScriptSymbolType.Builtin;
    funcStack = new Stack();
    currStack =  new FunctionStack(FunctionStack_MAIN);
  }
  
  /**
   * Symbol-table entry shared by parser and interpreter. type is a token number, flag holds
   * TerminalScriptSymbolType bits, and value holds a variable's current value or, for a function,
   * its declaration node.
   */
  class TerminalScriptSymbol extends Object implements TerminalScriptSymbolType{
    public String  name;
    public int     type;
    public int     decl;
    public int     flag;
    public Object  value;
    public int     len;
    public int     addr;
    TerminalScriptSymbol(String name, int type, int flag){
      this.name = new String(name);
      this.type = type;
      this.decl = TerminalScriptSymbolType.UNDECL;
      this.flag = flag;
      this.addr = 0;
      this.len  = 0;
    }
    public String toString(){
      StringBuffer buf = new StringBuffer();
      buf.append("TerminalScriptSymbol: name<")
         .append(this.name)
      	 .append(">")
      	 .append(",type:<")
      	 .append(this.type)
      	 .append(">")
      	 .append(",flag <")
      	 .append(this.flag)
      	 .append(">")
      	 .append(",decl <")
      	 .append(this.decl)
      	 .append(">")
      	 .append(",len <")
      	 .append(this.len)
      	 .append(">")
      	 .append(",addr <")
      	 .append(this.addr)
      	 .append(">")
      	 .append(",value <")
      	 .append(this.value)
      	 .append(">");
      return buf.toString();
    }
  }
  /**
   * Builtin (0x21) includes the Func bit (0x01), which is why doFunction tests for Builtin before
   * Func.
   */
  interface TerminalScriptSymbolType{
    static final int Variable = 0;
    static final int Func     = 0x0001;
    static final int Param    = 0x0002;
    static final int Local    = 0x0004;
    static final int Global   = 0x0008;
    static final int Array    = 0x0010;
    static final int Builtin  = 0x0021;
    static final int isBase   = 0x000F;
    static final int UNDECL   = Variable;
  }
  /**
   * reduce passes TYPE_STRING as the element type for every node it stores.
   */
  interface TerminalScriptNodeType{
    static final int   TYPE_FUNCTION = 1;
    static final int   TYPE_STRING   = 2;
    static final int   TYPE_NUMBER   = 4;
    static final int   TYPE_VARIABLE = 8;
  }

  /**
   * Tree node and its evaluator. op selects the behavior in execute. left and right hold child
   * nodes or a leaf value (symbol, Float or String), and third holds an else branch, a for update
   * or a function's locals.
   */
  class TerminalScriptNode extends Object implements TerminalScriptNodeType{
    int   op;
    int   type;
    int  temp;
    Object   left;
    Object  right;
    TerminalScriptNode  third;
    /**
     * Leaf constructor for literals: type and op are given separately, unlike the other forms,
     * which leave type 0 or take it from the symbol.
     */
    public TerminalScriptNode(int type, int op, Object left){
      this.op = op;
      this.type = type;
      this.left = left;
      this.temp = 0;
      this.third = null;
      this.right = null;
    }
 
    public TerminalScriptNode(int op, TerminalScriptSymbol left, int right){
      this.op = op;
      this.type = left.decl;
      this.temp = 0;
      this.left = left;
      this.right = new Integer(right);
      this.third = null;
    }

    public TerminalScriptNode(int op, Object left){
      this.op = op;
      this.type = 0;
      this.temp = 0;
      this.left = left;
      this.third = null;
      this.right = null;
    }

    public TerminalScriptNode(int op, TerminalScriptNode left, TerminalScriptSymbol index){
      this.op = op;
      this.type = 0;
      this.temp = 0;
      this.left = left;
      this.right = index;
      this.third = null;
   }

    public TerminalScriptNode(int op, TerminalScriptNode left, TerminalScriptNode right){
      this(op, left, right, null);
    }

    public TerminalScriptNode(int op, TerminalScriptNode left, TerminalScriptNode right, TerminalScriptNode third){
      this.op = op;
      this.type = 0;
      this.temp = 0;
      this.left = left;
      this.right = right;
      this.third = third;
    }

    /**
     * Evaluates this node, recursing into its children, and returns the value. Each call first
     * polls for an abort, which throws FailedOperationException. While the current frame has
     * return_ set it returns null at once, which skips the rest of a function body after a return.
     */
    public  Object execute(){
      Object val = null;
      if (checkAbort()) {
        throw new FailedOperationException("Abort requested");
      }
      if (currStack.return_)
        return null;
      switch (op) {
      case 51: // variable
        return ((TerminalScriptSymbol)left).value;

      case 77: // function call
        return  doFunction();
      	
      case 52: // number
        return left;
        
      case 102: // string
        return left;

      default:
      	// Any op without its own case is a binary operator: both children are evaluated, left
      	// first, and mathOp combines them.
      	return mathOp(op, ((TerminalScriptNode)left).execute(), ((TerminalScriptNode)right).execute());
      	
      case 60: // increment, prefix when left is set
      case 61: // decrement, prefix when left is set
        Integer inc = new Integer(1);
        // Post forms return the value from before the update, pre forms the value after. With x =
        // 5, x++ yields 5 and ++x yields 6.0, and either way x becomes a Float because the update
        // goes through mathOp. A non-numeric variable is left alone and null is returned.
        if (left == null) {
          if (((TerminalScriptSymbol)((TerminalScriptNode)right).left).value instanceof Number) {
            val = ((TerminalScriptSymbol)((TerminalScriptNode)right).left).value;
            if(op == 60)
             ((TerminalScriptSymbol)((TerminalScriptNode)right).left).value = this.mathOp(54, ((TerminalScriptSymbol)((TerminalScriptNode)right).left).value,inc);
            else
             ((TerminalScriptSymbol)((TerminalScriptNode)right).left).value = this.mathOp(55, ((TerminalScriptSymbol)((TerminalScriptNode)right).left).value,inc);
            return val;
          }
        }
        else {
          if (((TerminalScriptSymbol)((TerminalScriptNode)left).left).value instanceof Number) {
            if(op == 60)
              ((TerminalScriptSymbol)((TerminalScriptNode)left).left).value = this.mathOp(54, ((TerminalScriptSymbol)((TerminalScriptNode)left).left).value,inc);
            else
              ((TerminalScriptSymbol)((TerminalScriptNode)left).left).value = this.mathOp(55, ((TerminalScriptSymbol)((TerminalScriptNode)left).left).value,inc);
            val = ((TerminalScriptSymbol)((TerminalScriptNode)left).left).value;
            return val;
          }
        }
        break;

      case 62: // =
      case 63: // +=
      case 64: // -=
      case 65: // *=
      case 66: // /=
      
        TerminalScriptSymbol Entry;
      
        // left is the target's variable node, so the update goes straight to its symbol.
        Entry=((TerminalScriptSymbol)((TerminalScriptNode)left).left);
        // Builtin-flagged names, including true and false, raise a runtime error.
        if (Entry.flag == TerminalScriptSymbolType.Builtin) {
          runtimeError("Cannot assign to reservedWord");
        }
        val = ((TerminalScriptNode)right).execute();
        
        // Compound forms reuse mathOp: with x = 3, x += 2 stores 5.0, and with a string x, +=
        // appends the right side's text.
        if(op == 62){
             Entry.value = val;
        }
        else if (op == 63){
            Entry.value = mathOp(54, Entry.value, val);
        }
        else if (op == 64){
            Entry.value = mathOp(55, Entry.value, val);
        }
        else if (op == 65){
            Entry.value = mathOp(56, Entry.value, val);
        }
        else if (op == 66){
            Entry.value = mathOp(57, Entry.value, val);
        }
        else {
            runtimeError("Invalid Operator "+m_lexClass.tokenToString(op));
        }
        val = Entry.value;
        return val;
        
      case 91: // return
        if (left != null) {
          val = ((TerminalScriptNode)left).execute();
        }
        // The flag is set only after the value is evaluated, so the returned expression itself
        // still runs.
        currStack.return_ = true;
        return val;
       
      case 89: // break
        currStack.break_ = true;
        return val;
        
      case 90: // continue
        currStack.continue_ = true;
        return val;
          
      // The condition must evaluate to a Number and counts as true only when its truncated int
      // value is above 0. For example, 0.9 becomes 0 and is false, and -1 is false. Both flags are
      // cleared on entry so a stale break_ cannot end the loop at once.
      case 88: // while
        val = new Float(0);
        TerminalScriptNode tn = (TerminalScriptNode)left;
        currStack.break_ = false;
        currStack.continue_ = false;
      	// Yields the last value the body produced, or 0.0 if the body never ran. A non-Number
      	// condition fails the cast.
      	while(((Number)tn.execute()).intValue() > 0){
          val = ((TerminalScriptNode)right).execute();
          if(currStack.return_){
            break;
          }
          if(currStack.break_){
            // this break was for while
            currStack.break_ = false;
            break;
          }
          // The statement link has already skipped the rest of the body, so clearing the flag is
          // all a continue needs.
          if(currStack.continue_){
            // this continue was for while
            currStack.continue_ = false;
          }
        }
      	return val;

      // left is the inner node from reduce holding init, condition and update. init runs once,
      // before the flags are cleared and the condition is first tested.
      case 87: // for
        TerminalScriptNode tni2 = (TerminalScriptNode)left;
        tn = (TerminalScriptNode)tni2.left;
        TerminalScriptNode cnd = (TerminalScriptNode)tni2.right;
        TerminalScriptNode up  = tni2.third;
        val = new Float(0);
        tn.execute();
        currStack.break_ = false;
        currStack.continue_ = false;
        while(((Number)cnd.execute()).intValue() > 0){
          val = ((TerminalScriptNode)right).execute();
          if(currStack.return_){
            break;
          }
          if(currStack.break_){
            // this break was for for
            currStack.break_ = false;
            break;
          }
          // The update runs after every iteration, whether the body ended normally or by continue;
          // a missing update is skipped.
          if(currStack.continue_){
            // this continue was for for
            currStack.continue_ = false;
            if(up != null) up.execute();
          }
          else{
            if(up != null) up.execute();
          }
        }
        return val;
        
      case 82: // statement link
      	val = ((TerminalScriptNode)left).execute();
      	// A pending return, break or continue skips the later statements and leaves the flag for
      	// the enclosing loop or call to handle.
      	if (!currStack.return_ && !currStack.break_ && !currStack.continue_){
          return ((TerminalScriptNode)right).execute();
      	}
        return val;
      	
      // This uses the same truthiness rule as while: the condition must be a Number whose int value
      // is above 0. A plain if has no third child and yields null when false.
      case 85: // if
        if(((Number)((TerminalScriptNode)left).execute()).intValue() > 0){
          val = ((TerminalScriptNode)right).execute();
        }
        else {
          if(third != null)
            val = third.execute();
        }
        return val;

      }
      return val;
    }

    /**
     * Numeric results are always Floats. val starts at 0.0 and stays so when no branch matches, as
     * with a zero divisor or a number compared with a string. Arithmetic on non-numbers calls
     * runtimeError, which does not throw, so 0.0 is returned then.
     */
    private Object mathOp(int op, Object lhs, Object rhs) {
      Object val = new Float(0);
      float b;
      float c = 0;
      StringBuffer buf;
      String sop = m_lexClass.tokenToString(op);
      switch(op) {
      case 55: // minus
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((Number)lhs).floatValue() - ((Number)rhs).floatValue();
            val = new Float(c);
          }
          else {
            runtimeError("Operator "+sop+" non numeric data");
          }
          break;
      // Numbers add. A String on the left concatenates the right side's toString, so "n=" + 3
      // gives "n=3.0" because script numbers are Floats, and a null right side appends nothing. A
      // number plus a string gives 0.0 with no error.
      case 54: // plus or string concatenation
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((Number)lhs).floatValue() + ((Number)rhs).floatValue();
            val = new Float(c);
          }
          else if (lhs instanceof String) {
            buf = new StringBuffer();
            buf.append((String)lhs);
            if(rhs != null){
              buf.append(rhs.toString());
            }
            val = new String(buf);
          }
          break;
      case 56: // multiply
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((Number)lhs).floatValue() * ((Number)rhs).floatValue();
            val = new Float(c);
          }
          else {
            runtimeError("Operator "+sop+" non numeric data");
          }
          break;
      case 57: // divide
          if ((lhs instanceof Number && rhs instanceof Number)) {
            b = ((Number)rhs).floatValue();
            // A zero divisor leaves the result at 0.0, so 5 / 0 yields 0.0; modulo below does the
            // same.
            if (b != 0) {
              c = ((Number)lhs).floatValue() / b;
              val = new Float(c);
            }
          }
          else {
            runtimeError("Operator "+sop+" non numeric data");
          }
        break;
      case 58: // power
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = (float)Math.pow(((Number)lhs).floatValue(), ((Number)rhs).floatValue());
            val = new Float(c);
          }
          else {
            runtimeError("Operator "+sop+" non numeric data");
          }
        break;

      case 59: // modulo
          if ((lhs instanceof Number && rhs instanceof Number)) {
            b = ((Number)rhs).floatValue();
            if (b != 0) {
              c = ((Number)lhs).floatValue() % b;
              val = new Float(c);
            }
          }
          else {
            runtimeError("Operator "+sop+" non numeric data");
          }
        break;

      // Two nulls are not unequal (0.0). A null against any value is unequal (1.0), and two
      // non-null values of different kinds give 0.0.
      case 68: // not equal
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = (((Number)lhs).floatValue()) != (((Number)rhs).floatValue())? 1 : 0;
            val = new Float(c);
          }
          else if (lhs instanceof String && rhs instanceof String) {
          	c = ((String)lhs).compareTo((String)rhs) != 0? 1 : 0;
            val = new Float(c);
          }
          else if (lhs == null && rhs == null) {
            val = new Float(0);
          }
          else if (lhs == null || rhs == null) {
            val = new Float(1);
          }
          break;

      // Among the null cases only two nulls compare equal. A null against a value, or two values
      // of different kinds, give 0.0.
      case 67: // equal
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = (((Number)lhs).floatValue()) == (((Number)rhs).floatValue())? 1 : 0;
            val = new Float(c);
          }
          else if (lhs instanceof String && rhs instanceof String) {
          	c = ((String)lhs).compareTo((String)rhs) == 0? 1 : 0;
            val = new Float(c);
          }
          else if (lhs == null && rhs == null) {
            val = new Float(1);
          }
          break;

      // Both sides must be numbers; the result is 1 when their sum exceeds 1, so 1 AND 1 gives 1
      // and 1 AND 0 gives 0.
      case 83: // and
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((((Number)lhs).floatValue()) + ((Number)rhs).floatValue()) > 1 ? 1 : 0;
            val = new Float(c);
          }
          else {
            runtimeError("Operator 'AND' invalid ");
          }
          break;

      // The result is 1 when the sum of the two numbers is above 0, so 1 OR 0 gives 1 and 0 OR 0
      // gives 0.
      case 84: // or
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((((Number)lhs).floatValue()) + ((Number)rhs).floatValue()) > 0? 1 : 0;
            val = new Float(c);
          }
          else {
          	runtimeError("Operator 'OR' invalid ");
          }
          break;

      // Strings compare by compareTo, so "abc" < "abd" gives 1.0. Mixed types give 0.0 without an
      // error, and the other three comparisons follow the same pattern.
      case 70: // less than
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((((Number)lhs).floatValue()) < ((Number)rhs).floatValue())? 1 : 0;
            val = new Float(c);
          }
          else if (lhs instanceof String && rhs instanceof String) {
          	c = ((String)lhs).compareTo((String)rhs) < 0? 1 : 0;
            val = new Float(c);
          }
          break;
      
      case 69: // greater than
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((((Number)lhs).floatValue()) > ((Number)rhs).floatValue())? 1 : 0;
            val = new Float(c);
          }
          else if (lhs instanceof String && rhs instanceof String) {
          	c = ((String)lhs).compareTo((String)rhs) > 0? 1 : 0;
            val = new Float(c);
          }
          break;

      case 71: // greater or equal
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((((Number)lhs).floatValue()) >= ((Number)rhs).floatValue())? 1 : 0;
            val = new Float(c);
          }
          else if (lhs instanceof String && rhs instanceof String) {
          	c = ((String)lhs).compareTo((String)rhs) >= 0? 1 : 0;
            val = new Float(c);
          }
          break;
      
      case 72: // less or equal
          if ((lhs instanceof Number && rhs instanceof Number)) {
            c = ((((Number)lhs).floatValue()) <= ((Number)rhs).floatValue())? 1 : 0;
            val = new Float(c);
          }
          else if (lhs instanceof String && rhs instanceof String) {
          	c = ((String)lhs).compareTo((String)rhs) <= 0? 1 : 0;
            val = new Float(c);
          }
          break;
      
      // An op with no case here reports a runtime error and yields 0.0.
      default:
          runtimeError("Unknown Operator '"+m_lexClass.tokenToString(op)+"'");
          break;
      }
      return val;
    }
    
    private boolean checkTypes(Object lhs, Object rhs) {
      int ret = 0;
      if ((lhs instanceof Number && rhs instanceof Number)) {
        ret = 1;
      }
      else if (lhs instanceof String && rhs instanceof String) {
        ret = 1;
      }
      else if (lhs.getClass() == rhs.getClass()) {
        ret = 1;
      }
      return ret > 0 ? true:false;
    }
      
    public String toString(){
      StringBuffer buf = new StringBuffer();
      buf.append("TerminalScriptNode: op<")
         .append(this.op)
      	 .append(">")
      	 .append(",type<")
      	 .append(this.type)
      	 .append(">")
      	 .append(",temp<")
      	 .append(this.temp)
      	 .append(">")
      	 .append(",left[")
      	 .append(this.left)
      	 .append("]")
      	 .append(",right[")
      	 .append(this.right)
      	 .append("]")
      	 .append(",third<")
      	 .append(this.third)
      	 .append(">");
      return buf.toString();
    }

    
    /**
     * Calls the function named by the left child's symbol. Builtins run under the caller's frame,
     * while user functions get a new FUNC frame so their flags and stacked values stay apart from
     * the caller's, and the caller's frame is put back afterwards. A symbol with neither flag
     * reports a runtime error and yields null.
     */
    public Object doFunction(){
      TerminalScriptSymbol Cell;
      Cell = (TerminalScriptSymbol)((TerminalScriptNode)left).left;
 
      String name = Cell.name;
      // This test must come first because the Builtin mask includes the Func bit, so a builtin
      // would also pass the function test below.
      if((Cell.flag & TerminalScriptSymbolType.Builtin) == TerminalScriptSymbolType.Builtin){
      	// builtIn function
        return doBuiltin(name, (TerminalScriptNode)right);
      }
      else if((Cell.flag & TerminalScriptSymbolType.Func) != TerminalScriptSymbolType.Func){
      	// not previously 	declared
      	runtimeError("Invalid Function Name:"+name);
      	return null;
      }
      
      if(funcStack == null){
      	funcStack =  new Stack();
      }
      Object val;
      try{
        funcStack.push(currStack);       
        currStack =  new FunctionStack(FunctionStack_FUNC);
        val = doInlineFunction(Cell, (TerminalScriptNode)right);
        currStack = (FunctionStack)funcStack.pop();
      }
      catch(EmptyStackException e2){
        currStack = (FunctionStack)funcStack.pop();
      	doError();
        val = null;
      }
      return val;
    }
    
    /**
     * Example: f(a, b) called as f(1, 2). The current values of the locals and of a and b are
     * saved on the callee's frame, then 2 and 1 are pushed, leaving 1 on top. The first pop(pm)
     * sets a = 1 and b = 2, the body runs, the second pop(pm) restores the old a and b, and
     * pop(lc) the old locals. Arguments are evaluated after the save, while a and b still hold the
     * caller's values, and this save and restore lets recursive calls keep their own values.
     */
    public Object doInlineFunction(TerminalScriptSymbol Cell, TerminalScriptNode params){
      Object val = null;
      int tcp = 0;
      int tlp = 0;
      int tmp = 0;
      // Cell is a function object
      TerminalScriptNode blk = (TerminalScriptNode)Cell.value;
      
      TerminalScriptNode pm = (TerminalScriptNode)blk.left;
      TerminalScriptNode lc = blk.third;
      // save current local and parameter values, then push the arguments
      if((tlp = push(lc)) == -1 || 
        (tcp = push(pm)) == -1 ||
        (tmp = push(params)) == -1){
      	runtimeError("Internal Stack Error:"+Cell.name);
      }
      
      // tcp counts the declared parameters and tmp the argument values pushed.
      if(tmp != tcp){
      	runtimeError("Function "+Cell.name+" Invalid args");
      }
      
      pop(pm); // assigns the arguments to the parms
      val = ((TerminalScriptNode)blk.right).execute();
      pop(pm); // restores parms
      pop(lc); // restores local vars
      
      // return_ here belongs to the callee's frame, because doFunction restores the caller's only
      // after this returns. A body that ends without a return yields Integer 0.
      if(!currStack.return_){
        // case of no return statement
        val = new Integer(0);
      }
      return val;
}
    


    
    /**
     * Evaluates the arguments onto the current frame, pops them into an array in call order, then
     * dispatches on the name, ignoring case. Each helper checks its own arguments. An unmatched
     * name reports "Unknown Function" and yields null.
     */
    public Object doBuiltin(String name, TerminalScriptNode params){
      int argcnt = 0; 
      Object[] argArrary = null;
      argcnt = push(params);
      argArrary = new Object[argcnt];
      for(int i=0;i<argcnt;i++){
        // push leaves the leftmost argument on top, so argArrary[0] is the first argument.
        argArrary[i] = currStack.pop();
      }
      Object val = null;
      if(name.equalsIgnoreCase("upper")){
      	val = doUpper(argArrary);
      }
      else if(name.equalsIgnoreCase("lower")){
       	val = doLower(argArrary);
      }
      else if(name.equalsIgnoreCase("index")){
      	val = doIndex(argArrary);
      }
      else if(name.equalsIgnoreCase("substr") || name.equalsIgnoreCase("substring")){
        val = doSubstr(argArrary);
      }
      else if(name.equalsIgnoreCase("length")){
      	val = doLength(argArrary);
      }
      else if(name.equalsIgnoreCase("min")){
      	val = doMin(argArrary);
      }
      else if(name.equalsIgnoreCase("max")){
      	val = doMax(argArrary);
      }
      else if(name.equalsIgnoreCase("screenrows")) {
      	val = doScreenRows(argArrary);
      }
      else if(name.equalsIgnoreCase("screencols")) {
        val = doScreenCols(argArrary);
      }
      else if(name.equalsIgnoreCase("type")) {
        val = doSendString(argArrary);
        }
      else if(name.equalsIgnoreCase("sendstring")) {
        val = doSendString(argArrary);
        }
      else if(name.equalsIgnoreCase("sendkeys")) {
        val = doSendBuffer(argArrary);
        }
      else if(name.equalsIgnoreCase("sendkey")) {
        val = doSendKey(argArrary);
        }
      else if(name.equalsIgnoreCase("setcursor")) {
        val = doSetCursor(argArrary);
        }
      else if(name.equalsIgnoreCase("getcursor")) {
        val = doGetCursor(argArrary);
        }
      else if(name.equalsIgnoreCase("getcursorcol")) {
        val = doGetCursorCol(argArrary);
        }
      else if(name.equalsIgnoreCase("getcursorrow")) {
        val = doGetCursorRow(argArrary);
        }
      else if(name.equalsIgnoreCase("setstring")) {
        val = doSetString(argArrary);
        }
      else if(name.equalsIgnoreCase("setfield")) {
        val = doSetField(argArrary);
        }
      else if(name.equalsIgnoreCase("getstring")) {
        val = doGetString(argArrary);
        }
      else if(name.equalsIgnoreCase("getfield")) {
        val = doGetField(argArrary);
        }
      else if(name.equalsIgnoreCase("findstring")) {
        val = doFindString(argArrary);
        }
      else if(name.equalsIgnoreCase("waitforscreen") ) {
        val = doWaitForScreen(argArrary);
        }
      else if(name.equalsIgnoreCase("waitforstring") ) {
        val = doWaitForString(argArrary);
        }
      else if(name.equalsIgnoreCase("disconnect") ) {
        val = doDisconnect(argArrary);
        }
      else if(name.equalsIgnoreCase("connect") ) {
        val = doConnect(argArrary);
        }
      else if(name.equalsIgnoreCase("prompt") ) {
        val = doPrompt(argArrary);
        }
      else if(name.equalsIgnoreCase("msgbox") ) {
        val = doMsgBox(argArrary);
        }
      else if(name.equalsIgnoreCase("sleep") ) {
        val = doSleep(argArrary);
        }
      else if(name.equalsIgnoreCase("hide") ) {
        val = doHide(argArrary);
        }
      else if(name.equalsIgnoreCase("show") ) {
        val = doShow(argArrary);
        }
      else if(name.equalsIgnoreCase("abort") ) {
        val = doAbort(argArrary);
        }
      else if(name.equalsIgnoreCase("getproperty") ) {
        val = doGetProperty(argArrary);
        }
      else if(name.equalsIgnoreCase("getdefaulttimeout") ) {
        val = doGetDefaultTimeout(argArrary);
        }
      else if(name.equalsIgnoreCase("setdefaulttimeout") ) {
        val = doSetDefaultTimeout(argArrary);
        }
      else if(name.equalsIgnoreCase("getfontsize") ) {
        val = doGetFontSize(argArrary);
        }
      else if(name.equalsIgnoreCase("setfontsize") ) {
        val = doSetFontSize(argArrary);
        }
      else if(name.equalsIgnoreCase("gettsouserid") ) {
        val = doGetTSOUserId();
        }
      else if(name.equalsIgnoreCase("gettsopassword") ) {
        val = doGetTSOPassword();
        }
      else{
      	runtimeError("Unknown Function");
      }
      return val;
    }

    int  tempWalk(){ return 0;}
    void typeOp(){
    }
    int  checkdecl(){return 0;}
    void val(){
    }
    void arrayIndex(int length){
    }
    /**
     * Evaluates a list onto the current frame and returns how many values it pushed, 0 for null. A
     * list node (op 73) pushes its right subtree before its left, which leaves the leftmost item
     * on top; any other node is executed and pushed as one item. For a parameter or local list the
     * items are variable nodes, so this saves the symbols' current values.
     */
    int  push(TerminalScriptNode args){
      Object val;
      int cnt1 = 0;
      int cnt2 = 0; 
      if(args == null)
        return 0;
      // argument list node
      if(args.op == 73){
        // Any -1 from a sub-list is passed up as -1.
        if((cnt1 = push((TerminalScriptNode)args.right)) < 0 ||
           (cnt2 = push((TerminalScriptNode)args.left)) < 0 )
          return -1;
        else
           return cnt1 + cnt2;
      }
      else{
       	// only argument
        val = args.execute();
        currStack.push(val);
        return 1;
      }
    }
    /**
     * Mirror of push: it walks left before right and gives each variable node's symbol the next
     * popped value, so the leftmost entry takes the top value. Every item that is not a list node
     * must be a variable node whose left is a symbol.
     */
    void pop(TerminalScriptNode p){
      if(p == null)
      return;
      if(p.op == 73){
        pop((TerminalScriptNode)p.left);
        pop((TerminalScriptNode)p.right);
      }
      else{
      	((TerminalScriptSymbol)p.left).value = currStack.pop();
      }
    }
  }

  
  //*********** Builtin Operators *******************

  Object doUpper (Object[] argArrary){
    // A first argument that is not a String yields an empty string without an error; no argument
    // at all is a runtime error. doLower works the same way.
    String val = null;
    val = new String();
    if (argArrary.length >= 1) {
      if (argArrary[0] instanceof String) {
        val = ((String)argArrary[0]).toUpperCase();
      }
    }
    else{
      runtimeError("Upper: invalid arg");
    }
    return val;
  }

	Object doLower (Object[] argArrary){
    String lv = null;
    lv = new String();
    if (argArrary.length >= 1) {
      if (argArrary[0] instanceof String) {
        lv = ((String)argArrary[0]).toLowerCase();
      }
    }
    else{
      runtimeError("Lower: invalid arg");
    }
    return lv;
	}

	/**
	 * Needs exactly two strings and returns a 1-based position: index("hello", "l") gives 3. A
	 * missing substring gives 0, from indexOf's -1 plus 1.
	 */
	Object doIndex(Object[] argArrary) {
    int i = 0;
    if(argArrary.length == 2 &&
       argArrary[0] instanceof String &&
       argArrary[1] instanceof String){
    	i = ((String)argArrary[0]).indexOf((String)argArrary[1]);
    	i++;
    }
    else{
    	runtimeError("Index invalid arg");
    }
    Integer newVal = new Integer(i);
    return newVal;
  }
  
  /**
   * Returned as a Float to match script numbers: length("abc") gives 3.0. Anything but exactly one
   * String is an error that yields 0.0.
   */
  Object doLength(Object[] argArrary) {
    int len = 0;
    if((argArrary.length == 1) && (argArrary[0] instanceof String)){
      len = ((String)argArrary[0]).length();
    }
    else{
    	runtimeError("Length: invalid arg");
    	doError();
    }
    Float newVal = new Float((float)len);
    return newVal;
  }

  /**
   * Positions are 1-based. substr("abcdef", 2, 3) uses pos 1 after the decrement and returns
   * "bcd". Without a length it uses 6 - 2 + 1 = 5 and returns "bcdef". A length past the end is
   * capped at the string length, and a start below 1 is treated as 1.
   */
  Object doSubstr(Object[] argArrary) {
    String arg1;
    String retString = new String("");
    int len = 0;
    int args = argArrary.length;
    if(args >= 2 &&
       argArrary[0] instanceof String &&
       argArrary[1] instanceof Number){
      arg1 = (String)argArrary[0];
      int pos = ((Number)argArrary[1]).intValue();
      len = arg1.length()-pos + 1;
      if((args > 2) && argArrary[2] instanceof Number){
        len = ((Number)argArrary[2]).intValue();
      }
      if(arg1  != null){
      	pos--; // strings are 1 relative
        if(pos < 0){
          pos = 0;
        }
        retString = new String(arg1.substring(pos,Math.min(pos+len, arg1.length())));
      }
    }
    else{
    	runtimeError("Substr: invalid arg:");
    }
    return retString;
  }

  
  /**
   * Needs exactly two numbers, otherwise it reports an error and returns 0.0; doMax works the same
   * way.
   */
  Object doMin(Object[] argArrary) {
    float a = 0,b;
    if(argArrary.length == 2 &&
       argArrary[0] instanceof Number &&
       argArrary[1] instanceof Number){
      a = ((Number)argArrary[0]).floatValue();
      b = ((Number)argArrary[1]).floatValue();
      a = Math.min(a, b);
    }
    else{
    	runtimeError("MIN: invalid arg:");
    }
    Float newval = new Float(a);
    return newval;
  }
  
  Object doMax(Object[] argArrary) {
    float a = 0,b;
    if(argArrary.length == 2 &&
       argArrary[0] instanceof Number &&
       argArrary[1] instanceof Number){
      a = ((Number)argArrary[0]).floatValue();
      b = ((Number)argArrary[1]).floatValue();
      a = Math.max(a, b);
    }
    else{
    	runtimeError("MAX: invalid arg:");
    }
    Float newval = new Float(a);
    return newval;
  }
  
  /**
   * These screen and keyboard helpers call the terminal adapter without a null check, so
   * setTerminalAdapter must have run. Each boxes the adapter's int result as an Integer.
   */
  Object doScreenRows(Object[] argArrary) {
    int rows = _emulator.getScreenRows();
    Integer newVal = new Integer(rows);
    return newVal;
  }
  Object doScreenCols(Object[] argArrary) {
    int cols = _emulator.getScreenCols();
    Integer newVal = new Integer(cols);
    return newVal;
  }
  
  /**
   * The whole argument array is passed through, and the adapter interprets it.
   */
  Object doSendString(Object[] argArrary) {
    int rc = _emulator.sendString(argArrary);
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  Object doSendBuffer(Object[] argArrary) {
    int rc = _emulator.sendBuffer(argArrary);
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  Object doSendKey(Object[] argArrary) {
    int rc = _emulator.sendKey(argArrary);
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  Object doSetCursor(Object[] argArrary) {
    int rc = _emulator.setCursor(argArrary);
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  Object doGetCursor(Object[] argArrary) {
    int rc = _emulator.getCursor();
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  Object doGetCursorCol(Object[] argArrary) {
    int rc = _emulator.getCursorCol();
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  Object doGetCursorRow(Object[] argArrary) {
    int rc = _emulator.getCursorRow();
    Integer newVal = new Integer(rc);
    return newVal;
  }

  Object doSetString(Object[] argArrary) throws IllegalArgumentException {
    int rc = _emulator.setString(argArrary);
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  Object doSetField(Object[] argArrary) throws IllegalArgumentException {
    int rc = _emulator.setField(argArrary);
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  /**
   * Returns whatever object the adapter produces, without boxing.
   */
  Object doGetString(Object[] argArrary) {
    return _emulator.getString(argArrary);
  }
  
  Object doGetField(Object[] argArrary) {
    return _emulator.getField(argArrary);
  }
  
  Object doFindString(Object[] argArrary) {
    int pos = _emulator.findString(argArrary);
    Integer newVal = new Integer(pos);
    return newVal;
  }
  
  Object doWaitForScreen(Object[] argArrary) {
    int rc = _emulator.WaitForScreen(argArrary);
    Integer newVal = new Integer(rc);
    return newVal;
  }
  Object doWaitForString(Object[] argArrary) {
    int pos = _emulator.WaitForString(argArrary);
    Integer newVal = new Integer(pos);
    return newVal;
  }
  
  /**
   * Unlike the screen helpers, this and the font helpers return 0 when no adapter is set.
   */
  Object doGetDefaultTimeout(Object[] argArrary) {
    int timeout = 0;
    if (_emulator != null) {
      timeout = _emulator.getDefaultTimeout(argArrary);
    }
    Integer newVal = new Integer(timeout);
    return newVal;
  }
  
  Object doSetDefaultTimeout(Object[] argArrary) {
    int timeout = 0;
    if (_emulator != null) {
      timeout = _emulator.setDefaultTimeout(argArrary);
    }
    Integer newVal = new Integer(timeout);
    return newVal;
  }
  
  Object doGetFontSize(Object[] argArrary) {
    int size = 0;
    if (_emulator != null) {
      size = _emulator.getFontSize();
    }
    Integer newVal = new Integer(size);
    return newVal;
  }
  
  Object doSetFontSize(Object[] argArrary) {
    int size = 0;
    if (_emulator != null) {
      size = _emulator.setFontSize(argArrary);
    }
    Integer newVal = new Integer(size);
    return newVal;
  }
  
  Object doDisconnect(Object[] argArrary) {
    int rc = _emulator.Disconnect();
    Integer newVal = new Integer(rc);
    return newVal;
  }
  
  Object doConnect(Object[] argArrary) {
    // TODO composite connect string?
    return null;
  }
  
  
  /**
   * Shows a modal question dialog with a label and a 28-column input field. It returns the typed
   * text on OK, and an empty string on cancel, timeout, failure to show, or a first argument that
   * is not a string.
   */
  Object doPrompt(Object[] argArrary) {
    String  retString = "";
    if(argArrary.length >= 1 &&
       argArrary[0] instanceof String){

      String title = new String("Terminal Emulator Script");
      JPanel PromptPanel = new JPanel();
      JLabel PromptLine = new JLabel((String)argArrary[0]);
      PromptPanel.setLayout(new BorderLayout());
      PromptPanel.add(PromptLine, BorderLayout.NORTH);
      final JTextField PromptArea;
      
      // A second argument equal to PSWD, in any case, uses a password field so the input is
      // masked.
      if(argArrary.length > 1 && 
         argArrary[1] instanceof String &&
         ((String)argArrary[1]).equalsIgnoreCase("PSWD")){
        PromptArea = new JPasswordField(28);
      }
      else{
        PromptArea = new JTextField(28);
      }
      PromptPanel.add(PromptArea, BorderLayout.CENTER);
      
      final JOptionPane pane = new JOptionPane(PromptPanel,JOptionPane.QUESTION_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
      Container tc = null;
      if(_monitor !=  null)
        tc = _monitor.contentPane();

      final JDialog dialog = pane.createDialog(tc, title);
      // Moves focus to the input field each time the dialog is activated, so the user can type at
      // once.
      class PromptAdapter extends WindowAdapter{
        @Override
        public void windowActivated(WindowEvent e){
          pane.selectInitialValue();
          PromptArea.requestFocus();
        }
      }
      PromptAdapter  prm = new PromptAdapter();
      dialog.addWindowListener(prm);
      // Pressing Enter in the field sets the pane's value to OK_OPTION, which closes the dialog as
      // if OK were clicked.
      class PromptListener implements ActionListener{
        public void actionPerformed(ActionEvent e){
          pane.setValue(new Integer(JOptionPane.OK_OPTION));
        }
      }
      PromptListener pl = new PromptListener();
      PromptArea.addActionListener(pl);
      
      // After five minutes without an answer the timer disposes the dialog, show returns, and
      // timeout() reports it.
      DialogTimer timer = new DialogTimer(dialog,MAX_DLG_WAIT);
      timer.start();
      // show blocks until the modal dialog closes. Off the event thread, invokeAndWait runs it on
      // that thread and blocks the script thread until it returns.
      if(SwingUtilities.isEventDispatchThread()){
        dialog.show();
      }
      else{
        final JDialog idlg = dialog;
        try{
          SwingUtilities.invokeAndWait(new Runnable(){
                                         public void run(){
                                           idlg.show();
                                         }
                                       }
                                      );
        }
        catch(Exception ex){
        	retString = "";
        }
      }
      timer.stop();
      // A timeout wins over any pane value; only an explicit OK returns the text.
      if(timer.timeout()){
      	retString = "";
      }
      else if (pane.getValue() instanceof Integer
               && ((Integer)pane.getValue()).intValue() == JOptionPane.OK_OPTION){
        retString = PromptArea.getText();
      }
      // The listeners are removed and the dialog disposed on every path that showed it.
      dialog.removeWindowListener(prm);
      dialog.dispose();
   	  PromptArea.removeActionListener(pl);
    }
    return retString;
  }
  
  /**
   * Reads the workplace property under a fixed code; the cast requires the value to be a String.
   * The password helper below does the same with its own code.
   */
  Object doGetTSOUserId(){
    String userId = (String)Workplace.getWorkplace().getProperty("-5208");
    return userId;
  }

  Object doGetTSOPassword(){
    String userId = (String)Workplace.getWorkplace().getProperty("-5209");
    return userId;
  }
  
  /**
   * Arguments are the message and optional message type and option type. It returns the chosen
   * option's value, -2 on timeout, and -1 when the first argument is not a String or showing the
   * dialog throws.
   */
  Object doMsgBox(Object[] argArrary) {
    int retVal = 0;
    if(argArrary.length > 0 && argArrary[0] instanceof String){
      String title = new String("Terminal Emulator Script");
      String msg = (String)argArrary[0];
      int opt = JOptionPane.INFORMATION_MESSAGE;
      int icon = JOptionPane.PLAIN_MESSAGE;
      Container tc = null;
      if(_monitor !=  null)
        tc = _monitor.contentPane();

      // optional message type
      if(argArrary.length > 1 && 
         argArrary[1] instanceof Number){
       opt = ((Number)argArrary[1]).intValue();
      }

      // optional options type
      if(argArrary.length > 2 && 
         argArrary[2] instanceof Number){
       icon = ((Number)argArrary[2]).intValue();
      }
      // Valid message types run from PLAIN_MESSAGE (-1) to QUESTION_MESSAGE (3), so a 7 falls back
      // to PLAIN_MESSAGE. Option types outside -1 to 3 fall back to YES_NO_CANCEL_OPTION.
      if(opt < JOptionPane.PLAIN_MESSAGE || opt > JOptionPane.QUESTION_MESSAGE){
        opt = JOptionPane.PLAIN_MESSAGE;
      }
      if(icon < JOptionPane.DEFAULT_OPTION || icon > 3){
        icon = JOptionPane.YES_NO_CANCEL_OPTION;
      }

      try{
        JOptionPane optionPane = new JOptionPane(msg, opt,icon,null,null,null);
        final JDialog dialog = optionPane.createDialog(tc, title);
        DialogTimer timer = new DialogTimer(dialog,MAX_DLG_WAIT);
        timer.start();
        if(SwingUtilities.isEventDispatchThread()){
          dialog.show();
        }
        else{
          SwingUtilities.invokeAndWait(new Runnable(){
                                         public void run(){
                                           dialog.show();
                                         }
                                       }
                                      );
        }
        timer.stop();
        dialog.dispose();
        // The timer fires on the event thread, so by the time show returns, timeout() already
        // reflects whether it disposed the dialog.
        if(timer.timeout()){
        	retVal = -2;
        }
        else{
        	retVal = ((Integer)optionPane.getValue()).intValue();
        }
      }
      catch(Exception ex){
        retVal = -1;
      }
    }
    else
      retVal = -1;
    return new Integer(retVal);
  }
  
  /**
   * Sleeps in whole seconds and checks for an abort before each one. A non-number argument returns
   * -1 without sleeping; otherwise it returns 0.
   */
  Object doSleep(Object[] argArrary) {
    int val = 0;
    int millis = 0;
    if(argArrary.length == 0){
    	millis = MAX_WAIT; // just get a long time
    }
    else{
      if(argArrary[0] instanceof Number){
        millis = ((Number)argArrary[0]).intValue();
        // No argument, zero, a negative value or more than MAX_WAIT all mean MAX_WAIT, which is
        // 900 seconds.
        if(millis <=  0 ||  millis > MAX_WAIT){
          millis = MAX_WAIT;
        }
      }
      else{
      	return new Integer(-1);
      }
    }
    // Rounds down to whole seconds with a minimum of one: 2500 ms sleeps 2 seconds and 300 ms
    // sleeps 1.
    int seconds = millis/1000;
    if(seconds == 0){
      seconds++;
    }
    // An abort ends the sleep within about one second, because the check runs between one-second
    // sleeps.
    for(int i=0;i<seconds;i++){
      if(checkAbort()){
        break;
      }
      try {
        Thread.sleep(1000);
      }
      catch(Exception ex) {
      }  
    }
    return new Integer(val);
  }
  
  /**
   * Hide and show act on the monitor window and do nothing without a monitor; both return 0.
   */
  Object doHide(Object[] argArrary) {
    int val = 0;
    if(_monitor != null){
      _monitor.hide();
    }
    return new Integer(val);
  }
  
  Object doShow(Object[] argArrary) {
    int val = 0;
    if(_monitor != null){
      _monitor.show();
    }
    return new Integer(val);
  }
  
  /**
   * setAbort is the same call that error and runtimeError make.
   */
  Object doAbort(Object[] argArrary) {
    int val = 0;
    setAbort();
    return new Integer(val);
  }

  /**
   * Looks up the code through the monitor. It yields null when there is no monitor or the first
   * argument is not a String.
   */
  Object doGetProperty(Object[] argArrary) {
    Object val = null;
    if(argArrary.length > 0 && argArrary[0] instanceof String){
      String code = (String)argArrary[0];
      if(_monitor != null){
        val = _monitor.getSymbolValue(code);
      }
    }
    return val;
  }


  
  /**
   * Without a monitor no abort is ever seen, so execute and sleep only stop on their own.
   */
  private boolean checkAbort() {
  	boolean ret = false;
    if (_monitor != null) {
      ret = _monitor.checkAbort();
    }
    return ret;
  }

  public void setScriptMonitor(TerminalScriptMonitor m) {
    _monitor = m;
  }

  public void setTerminalAdapter(TerminalInterface eh) {
    _emulator = eh;
  }

  
  /**
   * Builds a lexer over the script text and a parser on fresh tables, then connects the monitor
   * and its terminal adapter. Because the constructor resets the shared symbol table, each call
   * starts with no script variables.
   */
  public static  Object evaluate(TerminalScriptMonitor m,String script, boolean syntaxOnly){
    TerminalScriptLexTable tslt = null;
    TerminalScriptYaccTable tsyt = null; 
    TerminalScriptLexClass  tslc = null;
    TerminalScriptYaccClass tsyc = null;
    SSLexStringConsumer     provider = new SSLexStringConsumer(script);
    tslt = new TerminalScriptLexTable();
    tsyt = new TerminalScriptYaccTable();
    tslc = new TerminalScriptLexClass(tslt, provider);
    tsyc = new TerminalScriptYaccClass(tsyt,tslc);
    tsyc.setScriptMonitor(m);
    if (m != null) {
      tsyc.setTerminalAdapter(m.getTerminalAdapter());

    }
    tsyc._syntaxOnly = syntaxOnly;
    // Parsing and running happen in this one call, since statements execute as they are reduced.
    // The returned 0 does not reflect syntax or runtime errors.
    tsyc.parse();
    return new Integer(0);
  }
  
  
  /**
   * args[0] is the script text itself, not a file name. A second argument of true, in any case,
   * only checks the syntax.
   */
  public static void main(String[] args) {
    Client.initialize(null);
    boolean syntaxOnly = false;
    try {
      System.out.println("\n------------- Main: ccreating Parser ------------");
      if(args.length > 1 && (args[1].equalsIgnoreCase("true"))){
        syntaxOnly = true;
      }
      evaluate(null, args[0],syntaxOnly);
    }
    catch (Exception exception) {
      System.out.println("Exception in parser:"+exception);
    }
	    
    Client.terminate();
  }
  

  /**
   * One-shot watchdog for a modal dialog: if it fires before stop, it records a timeout and
   * disposes the dialog, which ends the blocking show.
   */
  class DialogTimer implements ActionListener{
    JDialog _dialog = null;
    boolean _timeout = false;
    Timer   _timer = null;
    public DialogTimer(JDialog dialog,int max){
      // setRepeats(false) makes the Swing timer fire at most once, max milliseconds after start.
      _timer = new Timer(max,this);
      _timer.setRepeats(false);
      _dialog = dialog;
    }
    
    /**
     * Runs on the event thread when the timer fires. Disposing the dialog makes its show call
     * return.
     */
    public void actionPerformed(ActionEvent e){
      _timeout = true;
      if(_dialog != null){
        _dialog.dispose();
      }
    }
    
    public boolean timeout(){
    	return _timeout;
    }
    
    public void start(){
      if(_timer != null)
        _timer.start();
    }

    public void stop(){
      if(_timer != null){
        _timer.stop();
    }
    }
    
  }

  
}
