/*
 * Stand-in for the lexer/parser runtime's parser stack element: what the parser keeps for each
 * symbol on its stack. Parsers subclass it to carry their values. Written from the callers.
 */
package com.dramerel.vparse;

/**
 * One element of the parser stack, with the lexeme it stands for.
 */
public class SSYaccStackElement {
    private SSLexLexeme m_lexeme;

    /** Returns the lexeme of this element, or null. */
    public SSLexLexeme lexeme() {
        return m_lexeme;
    }

    /** Sets the lexeme of this element. */
    public void setLexeme(SSLexLexeme lexeme) {
        m_lexeme = lexeme;
    }
}
