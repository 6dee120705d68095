package oracle.sysman.vbz.vbzu;

/**
 * An entry of a symbol table: found by its type and key.
 */
public interface VbzuSymbolTableEntry
{
    String getObjectType();

    String getEntryKey();

    /**
     * Setting the key changes what the entry is found by.
     */
    void setEntryKey(String key);
}
