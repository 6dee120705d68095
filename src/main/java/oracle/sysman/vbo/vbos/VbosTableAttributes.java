package oracle.sysman.vbo.vbos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * A table's attributes: columns, constraints, tablespace (null for the user's default), PCTFREE
 * (-1 when not set), CACHE, and the storage of each LOB column (VbosLobAttributes, named by
 * column). A clone is a deep copy.
 */
public class VbosTableAttributes extends VbosSchemaObjectAttributes
{
    public VbosTabColumnList     m_columns = new VbosTabColumnList();
    public VbosTabConstraintList m_constraints = new VbosTabConstraintList();
    public String                m_tablespace;
    public int                   m_pctFree = -1;
    public boolean               m_cache;
    public Vector                m_lobAttributeList = new Vector();

    VbosLobAttributes lobWithName(String name)
    {
        for (int i = 0; i < m_lobAttributeList.size(); i++)
        {
            if (((VbosLobAttributes) m_lobAttributeList.elementAt(i)).m_name.equals(name))
            {
                return (VbosLobAttributes) m_lobAttributeList.elementAt(i);
            }
        }
        return null;
    }

    /** The table's organisation, read by the plan builder on first use (null until then). */
    public VbosTableImpl.AsmAttrs m_asm;

    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new CloneNotSupportedException(e.toString());
        }
    }
}
