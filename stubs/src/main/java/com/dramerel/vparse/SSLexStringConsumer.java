/*
 * Stand-in for the lexer/parser runtime's string input: hands the characters of one string to a
 * lexer. Written from the callers in candle.fw.
 */
package com.dramerel.vparse;

/**
 * The input of a lexer taken from a string.
 */
public class SSLexStringConsumer {
    final String m_text;

    /**
     * @param text the whole input
     */
    public SSLexStringConsumer(String text) {
        m_text = text;
    }
}
