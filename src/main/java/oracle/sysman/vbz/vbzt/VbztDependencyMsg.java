/*
 * Carries one change to an object so it can be passed on to each object that depends on it. Each
 * static factory sets the kind and only the fields that kind needs; nothing assigns the fields
 * afterwards, so one message can be sent to many dependents. sendMessage dispatches on the kind to
 * one message method of the dependent. It adds what that method needs from the dependency row: the
 * constraint or partition name, the reason, or the schema.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbz.vbzu.VbzuDBObjectId;

/**
 * A change to an object that its dependents must hear about (a rename, a dropped column, a
 * moved partition ...). sendMessage passes it to a dependent through the dependent's message
 * method, with the reason and the constraint or partition name of the dependency row.
 */
class VbztDependencyMsg
{
    /**
     * Kind codes, private to this class; only the factories choose them.
     */
    private static final int RENAME = 1, RENAME_COLUMN = 2, DROP_COLUMN = 3, COLUMN_DATATYPE = 4,
        DROP_PARTITION = 5, ADD_PARTITION = 6, ALTER_MOVE = 7, CONSTRAINT_DEFERRABLE = 8, DROP_UK = 9,
        REPAIR_ROWS = 10;

    /**
     * What each field holds depends on the kind: m_name is the column, partition, constraint or
     * table; m_value the new column name or the schema; m_number a partition position; m_flag the
     * deferrable or existing setting.
     */
    private int            m_kind;
    private String         m_name;
    private String         m_value;
    private int            m_number;
    private boolean        m_flag;
    private VbzuDBObjectId m_oldId;
    private VbzuDBObjectId m_newId;

    private VbztDependencyMsg(int kind, String name, String value, int number, boolean flag)
    {
        m_kind = kind;
        m_name = name;
        m_value = value;
        m_number = number;
        m_flag = flag;
    }

    static VbztDependencyMsg createRenameMsg(VbzuDBObjectId oldId, VbzuDBObjectId newId)
    {
        // A rename carries the old and new object ids instead of the name fields.
        VbztDependencyMsg msg = new VbztDependencyMsg(RENAME, null, null, 0, false);
        msg.m_oldId = oldId;
        msg.m_newId = newId;
        return msg;
    }

    static VbztDependencyMsg createRenameColumnMsg(String column, String newName)
    {
        return new VbztDependencyMsg(RENAME_COLUMN, column, newName, 0, false);
    }

    static VbztDependencyMsg createDropColumnMsg(String column)
    {
        return new VbztDependencyMsg(DROP_COLUMN, column, null, 0, false);
    }

    static VbztDependencyMsg createColumnDatatypeMsg(String column, String datatype)
    {
        return new VbztDependencyMsg(COLUMN_DATATYPE, column, datatype, 0, false);
    }

    /**
     * position: the partition's place among the table's partitions.
     */
    static VbztDependencyMsg createDropPartitionMsg(String partition, int position)
    {
        // The position travels in m_number and is passed unchanged to dropPartitionMsg.
        return new VbztDependencyMsg(DROP_PARTITION, partition, null, position, false);
    }

    static VbztDependencyMsg createAddPartitionMsg(String partition)
    {
        return new VbztDependencyMsg(ADD_PARTITION, partition, null, 0, false);
    }

    /**
     * partition: the moved partition's position, -1 for a table that is not partitioned.
     */
    static VbztDependencyMsg createAlterMoveMsg(int partition)
    {
        // The position also goes in m_number, so -1 reaches alterMoveMsg for a table that is not
        // partitioned.
        return new VbztDependencyMsg(ALTER_MOVE, null, null, partition, false);
    }

    static VbztDependencyMsg createConstraintDeferrableMsg(String constraint, boolean deferrable)
    {
        return new VbztDependencyMsg(CONSTRAINT_DEFERRABLE, constraint, null, 0, deferrable);
    }

    static VbztDependencyMsg createDropUKMsg(String constraint, boolean existing)
    {
        // Whether the key exists travels in m_flag, the same field that holds the deferrable
        // setting.
        return new VbztDependencyMsg(DROP_UK, constraint, null, 0, existing);
    }

    static VbztDependencyMsg createRepairRowsMsg(String schema, String table)
    {
        // The table goes in m_name and the schema in m_value, so schema "S" and table "T" are sent
        // on as "S.T" to a table dependent.
        return new VbztDependencyMsg(REPAIR_ROWS, table, schema, 0, false);
    }

    void sendMessage(VbztWorkItem dependent, VboxDependRow row)
    {
        // The translator is taken from the dependent, not stored in the message.
        VbztTranslator wist = dependent.m_wist;
        switch (m_kind)
        {
        case RENAME:
            // Reason comes before the row's constraint name here, while the column messages below
            // take them the other way round.
            dependent.renameMsg(m_oldId, m_newId, row.getReason(), row.getFKName(), wist);
            break;
        case RENAME_COLUMN:
            dependent.renameColumnMsg(m_name, m_value, row.getFKName(), row.getReason(), wist);
            break;
        case DROP_COLUMN:
            dependent.dropColumnMsg(m_name, row.getFKName(), row.getReason(), wist);
            break;
        case COLUMN_DATATYPE:
            dependent.changeColumnDatatypeMsg(m_name, row.getFKName(), row.getReason(), wist);
            break;
        case DROP_PARTITION:
            dependent.dropPartitionMsg(m_name, m_number, row.getFKName(), wist);
            break;
        case ADD_PARTITION:
            dependent.addPartitionMsg(m_name, row.getFKName(), wist);
            break;
        case ALTER_MOVE:
            // Uses no field of the dependency row.
            dependent.alterMoveMsg(m_number, wist);
            break;
        case CONSTRAINT_DEFERRABLE:
            dependent.constraintDeferrableMsg(m_name, m_flag, row.getFKName(), wist);
            break;
        case DROP_UK:
            // Takes the row's reason but not its constraint name.
            dependent.dropUKMsg(m_name, m_flag, row.getReason(), wist);
            break;
        default:
            // The default branch serves REPAIR_ROWS and any other kind. A table dependent gets the
            // joined schema and table name with the row's constraint name; any other dependent
            // gets schema and table apart, plus the row's schema.
            if (dependent instanceof VbztTableWorkItem)
            {
                ((VbztTableWorkItem) dependent).repairRowsMsg(row.getFKName(), m_value + "." + m_name, true, wist);
            }
            else
            {
                dependent.repairRowsMsg(m_value, m_name, row.getSchema(), true, wist);
            }
        }
    }
}
