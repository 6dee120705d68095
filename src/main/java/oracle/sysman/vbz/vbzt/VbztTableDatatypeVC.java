/*
 * Validates one column-datatype diff of a table work item: the new type must be known to the
 * destination, and a LONG type faces further checks. It logs an impact and returns false at the
 * first failed check, and returns true otherwise.
 */
package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vxx.VxxDatatypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Checks a column's new datatype: one the destination knows (the timestamps from 9.0, the LOBs
 * from 8.0), no LONG in a table that will be index-organized, and at most one LONG column.
 */
class VbztTableDatatypeVC extends VbztDiffRule
{
    public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
    {
        VbztTableWorkItem table = (VbztTableWorkItem) item;
        String column = diff.getSubObjectIdName();
        VbzuDatatypeDiffValue value = (VbzuDatatypeDiffValue) diff.getNewValue();
        int type = value.datatype();
        // Sets the minimum destination version the type needs: "9.0" for types 15 and 16, "8.0"
        // for a LOB type, and null when there is no version requirement.
        String since = type == 15 || type == 16 ? "9.0" : VbztTableWorkItem.isLOBDatatype(type) ? "8.0" : null;
        // A type counts as known when it is an O7 type, when it is 13, or when it has a minimum
        // version; for example, type 15 gets since "9.0" and starts out known before the version
        // check.
        boolean known = VxxDatatypeConstants.isO7Type(type) || type == 13 || since != null;
        try
        {
            VboDBObjectImpl impl = item.getVboDBObjectImpl();
            // The version is compared only when a minimum exists and the item has a destination
            // object; with no object the type stays known. For example, a destination older than
            // "9.0" compares below 0, so type 15 becomes unknown.
            if (known && since != null && impl != null && impl.compareDBVersionTo(since) < 0)
            {
                known = false;
            }
        }
        catch (Exception e)
        {
            // A failure to read the version is logged as an impact but does not reject the type,
            // because known keeps its earlier value.
            item.m_wist.logImpact("0009", "0002", new VbztComment("2011", e.getMessage()), new VbztComment("1065"),
                                  item.getVxxObjectType(), item.getEntryKey());
            VxxtTRACE.stackTrace(e);
        }
        if (!known)
        {
            item.m_wist.logImpact("0009", "0002", new VbztComment("2144", value.toString(), column),
                                  new VbztComment("1019"), item.getVxxObjectType(), item.getEntryKey());
            return false;
        }
        // Only the LONG types 3 and 6 go on to the index-organized and single-LONG checks.
        if (type != 3 && type != 6)
        {
            return true;
        }
        if (table.isNewTableIOT())
        {
            item.m_wist.logImpact("0010", "0002", new VbztComment("2230"), new VbztComment("1020"),
                                  item.getVxxObjectType(), item.getEntryKey());
            return false;
        }
        // Scans the table's columns by their old names. The column itself and columns being
        // dropped are skipped, so an existing LONG column may switch between types 3 and 6.
        for (Enumeration e = table.getColumnOldNameEnum(); e.hasMoreElements();)
        {
            String other = (String) e.nextElement();
            VbztColumnInfo info = table.getColumnInfo(other);
            if (!other.equals(column) && !info.m_droppingColumn && (info.m_datatype == 3 || info.m_datatype == 6))
            {
                item.m_wist.logImpact("0010", "0002", new VbztComment("2270", column, other), new VbztComment("1019"),
                                      item.getVxxObjectType(), item.getEntryKey());
                return false;
            }
        }
        return true;
    }
}
