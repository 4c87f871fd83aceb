/*
 * Stand-in for the lexer/parser runtime's lexeme class: the text of one token with its token
 * number, offset and line in the input. Written from the callers in candle.fw.
 */
package com.dramerel.vparse;

/**
 * One token read by {@link SSLex}: its text, token number, character offset and zero-based line.
 */
public class SSLexLexeme {
    private char[] m_text;
    private int m_token;
    private int m_offset;
    private int m_line;

    /**
     * Creates a lexeme that belongs to no input position.
     *
     * @param text the token text
     * @param token the token number
     */
    public SSLexLexeme(String text, int token) {
        this(text, token, 0, 0);
    }

    /**
     * Creates a lexeme read at a position of the input.
     *
     * @param text the token text
     * @param token the token number
     * @param offset the offset of the first character in the input
     * @param line the zero-based line of the first character
     */
    public SSLexLexeme(String text, int token, int offset, int line) {
        m_text = text.toCharArray();
        m_token = token;
        m_offset = offset;
        m_line = line;
    }

    /** Returns the characters of the token; the first length() of them belong to it. */
    public char[] lexeme() {
        return m_text;
    }

    /** Returns the number of characters of the token. */
    public int length() {
        return m_text.length;
    }

    /** Returns the token number. */
    public int token() {
        return m_token;
    }

    /** Replaces the token number, e.g. when an identifier turns out to be a reserved word. */
    public void setToken(int token) {
        m_token = token;
    }

    /** Returns the offset of the first character in the input. */
    public int offset() {
        return m_offset;
    }

    /** Returns the zero-based line of the first character. */
    public int line() {
        return m_line;
    }
}
