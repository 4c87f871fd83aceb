package candle.fw.util;

import candle.kjr.trace.Unit;

import com.dramerel.vparse.SSLexSubtable;
import com.dramerel.vparse.SSYaccTable;
import com.dramerel.vparse.SSYaccTableHeader;
import com.dramerel.vparse.SSYaccTableProd;
import com.dramerel.vparse.SSYaccTableRow;

/**
 * Converts the specified byte array into the components of a Yacc parse
 * table. This is a custom extension of SSYaccTable.
 */
public class CSSYaccTable extends SSYaccTable
{
    static Unit unit = null;
    /**
     * The size of the table header.
     */
    public int SSYaccTableHeaderSize = 20;
    
    /**
     * The size of one table entry.
     */
    public int SSYaccTableEntrySize = 8;
    
    /**
     * The size of the portion of a table row which is not taken up by table
     * entries.
     */
    public int SSYaccTableRowSize = 12;
    
    /**
     * The list of action table rows within a Yacc table.
     */
    public SSYaccTableRow[] m_rows;
    
    /**
     * The list of productions within a Yacc table.
     */
    public SSYaccTableProd[] m_prods;
    
    /**
     * The LAR subtables.
     */
    public SSLexSubtable[] m_lexSubtables; // the LAR subtables
    
    /**
     * Creates an empty SSYaccTable instance.
     */
    public  CSSYaccTable()
    {
    }
    
    /**
     * Creates an SSYaccTable instance from an array of bytes.
     *
     * @param data raw Yacc table data.
     */
    public  CSSYaccTable(byte[] data)
    {
        SSYaccTableHeader table = null;
        int i;
        int type, lar, rowOffset, prodOffset;
        int state, lookahead;
        
        /* READ THE TABLE HEADER - THE FIRST TWO INTEGERS ARE THE TYPE AND LAR */
        /* FOLLOWED BY THE NUMBER OF ROWS AND THE ROW AND PRODUCTION OFFSETS */
        table = new SSYaccTableHeader();
        // The header is five 4-byte little-endian ints at offsets 0, 4, 8, 12 and 16, which is the
        // 20 bytes given by SSYaccTableHeaderSize.
        table.type = convertInt(data, 0);
        table.prodOrLar = convertInt(data, 4);
        table.numRows = convertInt(data, 8);
        table.rowOffset = convertInt(data, 12);
        table.prodOffset = convertInt(data, 16);
        
        /* CREATE THE ARRAY OF PRODUCTION INSTANCES */
        int numProds = table.numProds();
        m_prods = new SSYaccTableProd[numProds];
        prodOffset = table.prodOffset;
        // Each production record is 8 bytes, a type followed by a lar. For example, 3 productions
        // starting at offset 100 occupy bytes 100 to 123.
        for(i=0; i<numProds; i++)
        {
            type = convertInt(data, prodOffset);
            lar = convertInt(data, prodOffset + 4);
            m_prods[i] = new SSYaccTableProd(type, lar);
            prodOffset += 8;
        }
        
        /* READ THE TABLE ROWS OF ACTIONS */
        m_rows = new SSYaccTableRow[table.numRows];
        rowOffset = table.rowOffset;
        for(i=0; i<table.numRows; i++)
        {
            state = convertInt(data, rowOffset);
            lookahead = convertInt(data, rowOffset + 4);
            type = convertInt(data, rowOffset + 8);
            
            // Entries begin 12 bytes into the row, after the state, lookahead and type ints.
            m_rows[i] = new SSYaccTableRow(state, lookahead, type, data, rowOffset + 12);
            // Rows vary in length, so each row's offset depends on the row before it, and rows
            // must be read in order. A row with 3 entries takes 12 + 8 * 3 = 36 bytes.
            rowOffset += SSYaccTableRowSize + SSYaccTableEntrySize * m_rows[i].numEntries();
        }    
    }
    
    /**
     * Converts the four bytes starting at the given offset (least significant
     * byte first) into an integer representation.
     *
     * @param   data raw byte array.
     * @param   offset starting byte offset within the byte array.
     */
    public int convertInt(byte[] data, int offset)
    {
        int l0, l1, l2, l3;
        
        // Java sign-extends a byte when it widens to int, so each shifted value is masked. Without
        // the mask, byte 0xFF would become -1 and set every higher bit of the result.
        l0 = data[offset+3];
        l1 = data[offset+2];
        l2 = data[offset+1];
        l3 = data[offset];
        
        l0 = (l0 << 24) & 0xFF000000;
        l1 = (l1 << 16) & 0x00FF0000;
        l2 = (l2 << 8)  & 0x0000FF00;
        l3 = l3  & 0x000000FF;
        
        // The byte at offset is the least significant. For example, bytes 01 02 00 00 give 0x0201
        // = 513.
        return l0 | l1 | l2 | l3;
    }
    
    /**
     * Returns the row with the specified row number.
     *
     * @param row the row number of the row being looked up.
     */
    public SSYaccTableRow lookupRow(int row)
    {
        return m_rows[row];
    }
    
    /**
     * Returns the production at the specified index.
     *
     * @param index the index of the production being looked up.
     */
    public SSYaccTableProd lookupProd(int index)
    {
        return m_prods[index];
    }
    
    /**
     * Returns the LAR subtable corresponding to the LAR reference number.
     *
     * @param larIndex the LAR table index.
     * @return the LAR subtable corresponding to the LAR reference number.
     */
    public SSLexSubtable larTable( int larIndex ) {
        return m_lexSubtables[ larIndex ];
    }
}
