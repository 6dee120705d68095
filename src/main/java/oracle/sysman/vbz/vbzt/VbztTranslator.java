package oracle.sysman.vbz.vbzt;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.emSDK.common.nls.MessageBundle;
import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosSchemaObjectAttributes;
import oracle.sysman.vbo.vbos.VbosSchemaObjectImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbo.vboz.VboAttributesStream;
import oracle.sysman.vbo.vboz.VbozDirectiveImpl;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vbo.vboz.VbozPlanImpl;
import oracle.sysman.vbo.vboz._tie_VbozTranslatorStatusCallback;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuSchemaMap;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.VxxTargetCredentials;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Translates a plan for a destination. It keeps the work items (the master table), the
 * translation log and the impact report, the names the script will create or needs (constraint
 * names by schema, index and key column lists by table, columns), the objects each tablespace
 * will hold, and it answers questions about the destination database from its dictionary.
 * Its options are "NAME=VALUE" lines (or separated by ';'): BASELINE, FAILURE_PREDICTION,
 * PRESERVE_GRANTS, ONLINE_REORG, DATA_MOVER, ALWAYS_USE_SCRATCH (true/false), COMMIT_INTERVAL,
 * SCRATCH_TABLESPACE, SCHEMA_MAP ("SRC=DST,..."), and the plan's options (see VbozPlanImpl).
 */
public class VbztTranslator
{
    private static MessageBundle m_bundle = MessageBundle.getMessageBundle("Vbz");

    boolean m_fkPreludeCommentGiven = false;
    boolean m_ukPreludeCommentGiven = false;
    boolean m_fkWrapupCommentGiven = false;
    boolean m_ukWrapupCommentGiven = false;

    VbztWorkItemStats tableStats = new VbztWorkItemStats();
    VbztWorkItemStats indexStats = new VbztWorkItemStats();
    VbztWorkItemStats clusterStats = new VbztWorkItemStats();
    VbztWorkItemStats viewStats = new VbztWorkItemStats();
    VbztWorkItemStats triggerStats = new VbztWorkItemStats();
    VbztWorkItemStats tablespaceStats = new VbztWorkItemStats();

    private Locale               m_locale;
    private VbozPlanImpl         m_plan;
    private VdbAutoCommitSession m_source;
    private VdbAutoCommitSession m_session;
    private Properties           m_options = new Properties();
    private VbzuSchemaMap        m_schemaMap;
    private VbztWorkItems        m_items = new VbztWorkItems();
    private Hashtable            m_uniqueNodes = new Hashtable();
    private Hashtable            m_foreignNodes = new Hashtable();
    private Hashtable            m_revokedBefore = new Hashtable();
    private Hashtable            m_revokedAfter = new Hashtable();
    private Hashtable            m_names = new Hashtable();
    private Vector               m_required = new Vector();
    private Hashtable            m_tablespaces = new Hashtable();
    Vector                       m_log = new Vector();
    Vector                       m_impacts = new Vector();
    private String               m_indent = "";
    private _tie_VbozTranslatorStatusCallback m_callback;
    private int                  m_callbackId;
    /**
     * Volatile so that an interrupt from another thread is seen by the loops of translate.
     */
    private volatile boolean     m_interrupted = false;

    public VbztTranslator(Locale locale, VbozPlanImpl plan, VdbAutoCommitSession source,
                          VdbAutoCommitSession destination, String options)
    {
        m_locale = locale;
        m_plan = plan;
        m_source = source;
        m_session = destination;
        try
        {
            // Options are properties text; ';' becomes a line break, so "A=1;B=2" reads as two
            // entries, and null reads as no options. An IOException is only traced and
            // construction goes on.
            m_options.load(new StringReader(options == null ? "" : options.replace(';', '\n')));
        }
        catch (IOException e)
        {
            VxxtTRACE.stackTrace(e);
        }
        // The plan takes its options from these same properties.
        m_plan.setPlanOptions(m_options);
        m_schemaMap = new VbzuSchemaMap(m_options.getProperty("SCHEMA_MAP"));
    }

    private boolean option(String name)
    {
        // True only for the text "true" in any case; an absent or other value is false.
        return Boolean.parseBoolean(m_options.getProperty(name));
    }

    // ---- the translation

    /**
     * Asks a running translate to stop before its next work item.
     */
    public void interrupt()
    {
        m_interrupted = true;
    }

    /**
     * The impact report, a line each.
     */
    public Vector getImpacts()
    {
        return m_impacts;
    }

    /**
     * Translates the plan's exemplars and directives, read on the repository session, for the
     * destination: a work item for each object, an exemplar compared with what the destination
     * holds, a directive's diffs added (a drop of the object as its delete directive); then the
     * items' dependencies and rules decide their states, and the script is generated. The log
     * lines go to the callback, under the id given, as they are written. Returns the script's
     * lines (see VbztScript.getScriptLines), null when interrupted.
     */
    public Vector translate(VdbAutoCommitSession repository, _tie_VbozTranslatorStatusCallback callback, int id)
        throws VboInitFailureException, VboInsufficientInitException, VdbSQLException, VdbLostConnectionException,
               IOException
    {
        m_callback = callback;
        m_callbackId = id;
        // The items the plan names, each once, in order of first mention; only these get
        // dependencies and processing.
        Vector planned = new Vector();
        Vector exemplars = VbozExemplarImpl.getExemplars(m_locale, repository, getPlanId());
        // Every loop checks the interrupt flag, so a stop skips the remaining work and ends
        // normally.
        for (int i = 0; i < exemplars.size() && !m_interrupted; i++)
        {
            VbozExemplarImpl exemplar = (VbozExemplarImpl) exemplars.elementAt(i);
            VbztWorkItem item = planned(planned, "3208", exemplar.getDbObjTypeId(), exemplar.getDbObjSchema(),
                                        exemplar.getDbObjName());
            if (item != null)
            {
                // The wanted object is read from the exemplar's written attributes on the
                // destination session, then given the item's schema, which is already mapped, so
                // comparison and script use destination names.
                VboDBObjectImpl wanted = VboAttributesStream.read(exemplar.getDbObjTypeId(),
                    VboAttributesStream.write(exemplar.getDbObject()), m_locale, m_session);
                ((VbosSchemaObjectAttributes) wanted.getCurrentAttributes()).m_schemaName =
                    ((VbztSchemaWorkItem) item).getSchemaName();
                // The schemas its foreign keys reference are mapped as its own is.
                Vector constraints = wanted instanceof VbosTableImpl
                    ? ((VbosTableImpl) wanted).getCurrentConstraints() : new Vector();
                for (int k = 0; k < constraints.size(); k++)
                {
                    VbosTabConstraint constraint = (VbosTabConstraint) constraints.elementAt(k);
                    constraint.refdSchema = m_schemaMap.applyMap(constraint.refdSchema);
                }
                wanted.setForPlanBuilder();
                wanted.saveSelectiveState(-1);
                item.setWasExemplar(true);
                // Nothing in the destination: the exemplar's object becomes the item's object, set
                // to create (state 2); otherwise only the differences are added.
                if (item.getVboDBObjectImpl() == null)
                {
                    item.setType(VbztWorkItem.EXEMPLAR);
                    item.setVboDBObjectImpl(wanted);
                    item.setState(2);
                }
                else
                {
                    insertRightDiffs(item, wanted.compare(item.getVboDBObjectImpl()));
                }
                item.doExemplarSpecificInit();
            }
        }
        // Directives come after exemplars, so their diffs are added on top of an exemplar's for
        // the same object.
        Vector directives = VbozDirectiveImpl.getDirectives(repository, getPlanId());
        for (int i = 0; i < directives.size() && !m_interrupted; i++)
        {
            VbozDirectiveImpl directive = (VbozDirectiveImpl) directives.elementAt(i);
            VbztWorkItem item = planned(planned, "3209", directive.getDbObjTypeId(), directive.getDbObjSchema(),
                                        directive.getDbObjName());
            if (item != null)
            {
                insertRightDiffs(item, directive.getDiffCollection());
            }
        }
        // Every planned item records its dependencies before any is processed.
        for (int i = 0; i < planned.size() && !m_interrupted; i++)
        {
            ((VbztWorkItem) planned.elementAt(i)).handleNewDependencies(this);
        }
        for (int i = 0; i < planned.size() && !m_interrupted; i++)
        {
            ((VbztWorkItem) planned.elementAt(i)).processItem(this);
        }
        // Orders every item in the master table, not only the planned ones, parents before
        // children; items not in the script are left out.
        Vector order = new Vector();
        for (int i = 0; i < m_items.elements().size() && !m_interrupted; i++)
        {
            order((VbztDepTreeNode) m_items.elements().elementAt(i), order, new Vector());
        }
        VbztScript script = new VbztScript(false);
        // Seven phases, each over the whole order; phase 2 walks it backwards so a dependent's
        // left steps come before those of what it depends on.
        for (int phase = 0; phase < 7; phase++)
        {
            for (int i = 0; i < order.size() && !m_interrupted; i++)
            {
                generate((VbztWorkItem) order.elementAt(phase == 2 ? order.size() - 1 - i : i), phase, script);
            }
        }
        // A script cut short is never returned.
        return m_interrupted ? null : script.getScriptLines();
    }

    /**
     * The work item of a plan's object, named in the log; null (with an impact) for an object
     * type without work items.
     */
    private VbztWorkItem planned(Vector planned, String logId, int type, String schema, String name)
    {
        // Mapped first, so the item key, the log line and any new item use the destination's
        // schema.
        schema = m_schemaMap.applyMap(schema);
        writeLogLine(new VbztComment(logId, VxxTypeConstants.typeIndextoName(type), schema + "." + name));
        VbztWorkItem item = findWorkItem(true, VbztWorkItem.vxxObjTypeToWorkItemString(type), schema, name, "0002",
                                         VbztWorkItem.DIRECTIVE, type, schema + "." + name);
        // An object named by both an exemplar and a directive is planned once.
        if (item != null && !planned.contains(item))
        {
            planned.addElement(item);
        }
        return item;
    }

    /**
     * Adds the diffs to the item's right diffs; the object's own EXISTENCE false makes it the
     * item's delete directive.
     */
    private static void insertRightDiffs(VbztWorkItem item, VbzuDiffCollection diffs)
    {
        VbzuDiffEntryEnum entries = diffs.elements();
        for (VbzuDiffEntry entry = entries.nextEntry(); entry != null; entry = entries.nextEntry())
        {
            // Only the object's own EXISTENCE going to false is a delete; a subobject's EXISTENCE
            // diff, or one going to true, is an ordinary diff.
            if (entry.getAttributeType() == VbzuDiffAttribute.EXISTENCE
                && (entry.getSubObjectType() == null || entry.getSubObjectType() == VbzuDiffSubobject.NONE)
                && !((VbzuBoolDiffValue) entry.getNewValue()).booleanValue())
            {
                item.setDeleteDirective();
            }
            else
            {
                item.insertRightDiffs(entry);
            }
        }
    }

    /**
     * Puts the node's parents, then the node when it is a work item in the script, in the order.
     */
    private static void order(VbztDepTreeNode node, Vector order, Vector seen)
    {
        // seen keeps a cycle in the parents from recursing forever; a node already in the order is
        // not added twice.
        if (!seen.contains(node) && !order.contains(node))
        {
            seen.addElement(node);
            for (int i = 0; i < node.getParents().size(); i++)
            {
                order((VbztDepTreeNode) node.getParents().elementAt(i), order, seen);
            }
            // A node not in the script is still walked, so its parents get ordered.
            if (node instanceof VbztWorkItem && ((VbztWorkItem) node).getInScript())
            {
                order.addElement(node);
            }
        }
    }

    /**
     * The item's steps of a phase of the script by its state (1 drop, 2 create, 3 alter, 4 drop
     * and create, 6 alter by move): 0 foreign key preludes, 1 unique key preludes, 2 left steps
     * (run in reverse order), 3 right steps (on the object with the right diffs applied), 4 unique
     * key wrapups, 5 foreign key wrapups (of a table with prelude or wrapup diffs; without them a
     * wrapup has nothing to add), 6 cleanup.
     */
    private void generate(VbztWorkItem item, int phase, VbztScript script)
        throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
    {
        int state = item.getState();
        VbztTableWorkItem table = item instanceof VbztTableWorkItem ? (VbztTableWorkItem) item : null;
        if (phase == 0 && table != null)
        {
            table.generateFKPrelude(script, this);
        }
        else if (phase == 1 && table != null)
        {
            table.generateUKPrelude(script, this);
        }
        else if (phase == 2)
        {
            if (state == 1)
            {
                item.genLeftDropCP(script);
            }
            else if (state == 2)
            {
                item.genLeftCreateCP(script);
            }
            else if (state == 3)
            {
                item.genLeftAlterCP(script);
            }
            else if (state == 4)
            {
                item.genLeftDropCreateCP(script);
            }
            else if (state == 6)
            {
                item.genLeftAlterMoveCP(script);
            }
        }
        else if (phase == 3)
        {
            // The object is reset and given the right diffs, so the right steps are generated from
            // the object as it will be.
            if (item instanceof VbztSchemaWorkItem && item.getVboDBObjectImpl() != null)
            {
                item.getVboDBObjectImpl().revert();
                ((VbztSchemaWorkItem) item).applyDiffs(item.getRightDiffs());
                if (state == 2 && table != null)
                {
                    // A table is created without the keys that its wrapups add.
                    table.applyDiffs(table.getUKPreludeDiffs());
                    table.applyDiffs(table.getFKPreludeDiffs());
                }
            }
            if (state == 1)
            {
                item.genRightDropCP(script);
            }
            else if (state == 2)
            {
                item.genRightCreateCP(script);
            }
            else if (state == 3)
            {
                item.genRightAlterCP(script);
            }
            else if (state == 4)
            {
                item.genRightDropCreateCP(script);
            }
            else if (state == 6)
            {
                item.genRightAlterMoveCP(script);
            }
        }
        else if (phase == 4 && table != null
                 && !(table.getUKPreludeDiffs().isEmpty() && table.getUKWrapupDiffs().isEmpty()))
        {
            table.generateUKWrapup(script, this);
        }
        else if (phase == 5 && table != null
                 && !(table.getFKPreludeDiffs().isEmpty() && table.getFKWrapupDiffs().isEmpty()))
        {
            table.generateFKWrapup(script, this);
        }
        else if (phase == 6 && (state == 1 || state == 4))
        {
            // Cleanup follows only a drop or a drop and create (states 1, 4) or an alter (3, 6); a
            // create needs none.
            item.genCleanupCP(script);
        }
        else if (phase == 6 && (state == 3 || state == 6))
        {
            item.genCleanupAlterCP(script);
        }
    }

    // ---- settings

    public Locale getLocale()
    {
        return m_locale;
    }

    VbozPlanImpl getPlanImpl()
    {
        return m_plan;
    }

    int getPlanId()
    {
        try
        {
            return m_plan.getPlanId();
        }
        catch (oracle.sysman.vbo.VboInsufficientInitException e)
        {
            // A plan without an id reads as 0.
            return 0;
        }
    }

    /**
     * The destination's session.
     */
    public VdbAutoCommitSession getSession()
    {
        return m_session;
    }

    VxxTargetCredentials getDestCred()
    {
        return m_session.getCredentials();
    }

    VbzuSchemaMap getSchemaMap()
    {
        return m_schemaMap;
    }

    /**
     * Whether the destination is taken as it was recorded, not read again from the database.
     */
    boolean isBaseline()
    {
        return option("BASELINE");
    }

    boolean getFailurePrediction()
    {
        return option("FAILURE_PREDICTION");
    }

    boolean getPreserveGrants()
    {
        return option("PRESERVE_GRANTS");
    }

    boolean getOnlineReorgEnabled()
    {
        return option("ONLINE_REORG");
    }

    boolean getDataMoverMode()
    {
        return option("DATA_MOVER");
    }

    boolean getAlwaysUseTempTablespace()
    {
        return option("ALWAYS_USE_SCRATCH");
    }

    /**
     * Rows copied between commits; 0 for no intermediate commit.
     */
    int getCommitInterval()
    {
        // Parsed on each call; surrounding spaces are allowed, but text that is not a whole number
        // throws NumberFormatException.
        return Integer.parseInt(m_options.getProperty("COMMIT_INTERVAL", "0").trim());
    }

    /**
     * The tablespace tables are moved to for a while (null when none is set).
     */
    String getTempTablespace()
    {
        return m_options.getProperty("SCRATCH_TABLESPACE");
    }

    boolean isSourceSameAsDest()
    {
        // With no source session the source is taken to be the destination; otherwise the two
        // match by service name.
        return m_source == null || m_source.getCredentials().service.equals(getDestCred().service);
    }

    /**
     * The source database's global name, for a database link to it; null (and, with
     * logImpact, an impact) when it cannot be read.
     */
    String getSourceGlobalName(int type, String key, boolean logImpact)
    {
        try
        {
            // Only the first row counts; no row gives null without an impact.
            Vector rows = query(m_source, "SELECT GLOBAL_NAME FROM GLOBAL_NAME", new String[0]);
            if (!rows.isEmpty())
            {
                return (String) rows.elementAt(0);
            }
        }
        catch (Exception e)
        {
            if (logImpact)
            {
                logImpact("0009", "0002", new VbztComment("2011", e.getMessage()), new VbztComment("1065"), type, key);
            }
        }
        return null;
    }

    Hashtable getRevokedBeforeHash()
    {
        return m_revokedBefore;
    }

    Hashtable getRevokedAfterHash()
    {
        return m_revokedAfter;
    }

    // ---- log and impacts

    void writeLogLine(VbztComment line)
    {
        // The indent is part of the line in both the log and the callback.
        m_log.addElement(m_indent + line);
        if (m_callback != null)
        {
            m_callback.updateStatusText(m_callbackId, m_indent + line);
        }
    }

    void incrLogIndent()
    {
        m_indent += "  ";
    }

    void decrLogIndent()
    {
        // Removes at most two spaces and never goes below no indent, so an extra decrease leaves
        // it empty.
        m_indent = m_indent.substring(Math.min(2, m_indent.length()));
    }

    /**
     * Records an impact: its severity and category message ids, what happens and what to do,
     * against the object of the type and key given.
     */
    void logImpact(String severity, String category, VbztComment text, VbztComment action, int type, String key)
    {
        // One line: severity, category, object type name, key, then text and action, as
        // "<severity> <category> <type> S.T: <text> <action>".
        m_impacts.addElement(m_bundle.getMessage(severity, false) + " " + m_bundle.getMessage(category, false) + " "
                             + VxxTypeConstants.typeIndextoName(type) + " " + key + ": " + text + " " + action);
    }

    // ---- work items

    static String getStringSetFromStringArray(String[] names)
    {
        // Sorted on a copy so the caller's array keeps its order; {"B", "A"} gives "A,B", the same
        // as {"A", "B"}.
        String[] sorted = names.clone();
        Arrays.sort(sorted);
        return String.join(",", sorted);
    }

    VbztWorkItem findEntry(String className, String key)
    {
        return m_items.find(className, key);
    }

    VbztWorkItem findWorkItem(boolean create, String className, String owner, String name, int type, String key)
    {
        return findWorkItem(create, className, owner, name, "0002", VbztWorkItem.DIRECTIVE, type, key);
    }

    /**
     * The work item of an object; with create, one is made for an object not yet in the table,
     * reading the object from the destination (an object not there leaves the item without
     * one). Null when there is none and none can be made (an impact is logged when no work item
     * class exists for the object), and for no name.
     */
    VbztWorkItem findWorkItem(boolean create, String className, String owner, String name, String errCode,
                              int itemType, int type, String key)
    {
        // With no owner the key is the bare name.
        String itemKey = owner == null ? name : owner + "." + name;
        VbztWorkItem item = name == null ? null : m_items.find(className, itemKey);
        // No name never creates an item.
        if (item != null || !create || name == null)
        {
            return item;
        }
        try
        {
            // The class is named by a string, so any failure to load or build it ends in the
            // impact below.
            item = (VbztWorkItem) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            logImpact("0010", errCode, new VbztComment("2049", VbztWorkItem.classStringToObjectString(className) + " "
                      + itemKey, null), new VbztComment("1017"), type, key);
            return null;
        }
        item.setWist(this);
        item.setEntryKey(itemKey);
        // An item whose class reads no object from the destination is initialised without a
        // session.
        if (item.getNewDBObjectImpl() == null)
        {
            item.init(itemType);
        }
        else
        {
            try
            {
                item.init(itemType, m_session);
            }
            catch (VboInitFailureException e)
            {
                // The object is not in the destination: the item stays without an object, the case
                // translate treats as one to create.
                item.setVboDBObjectImpl(null);
            }
        }
        // Added even without an object, so the next lookup returns this item instead of reading
        // again.
        m_items.add(item);
        return item;
    }

    /**
     * The node of the table's unique and primary keys.
     */
    VbztConstraintNode findOrCreateUniqueConstraint(VbztTableWorkItem table)
    {
        // One node per table item, made on first request.
        VbztConstraintNode node = (VbztConstraintNode) m_uniqueNodes.get(table);
        if (node == null)
        {
            node = new VbztConstraintNode(table);
            m_uniqueNodes.put(table, node);
        }
        return node;
    }

    /**
     * The node of the table's foreign keys.
     */
    VbztForeignConstraintNode findOrCreateForeignConstraint(VbztTableWorkItem table)
    {
        // One node per table item, made on first request.
        VbztForeignConstraintNode node = (VbztForeignConstraintNode) m_foreignNodes.get(table);
        if (node == null)
        {
            node = new VbztForeignConstraintNode(table);
            m_foreignNodes.put(table, node);
        }
        return node;
    }

    // ---- names the script creates (insertName) and needs (requiredName). Spaces: 35 constraint
    // names in a schema, 36 columns of a table, 37 indexed column lists of a table, 38 unique
    // key column sets of a table.

    private static String nameKey(int space, String schema, String name, String key)
    {
        // Constraint names (35) are unique within a schema, so their key is left out; others keep
        // it. For example 36, S, T, C gives "36 S.T C", and 35, S, PK, x gives "35 S.PK".
        return space + " " + schema + "." + name + (space == 35 ? "" : " " + key);
    }

    void insertName(int space, String schema, String name, String key, int type, String ownerSchema,
                    String ownerName)
    {
        insertName(space, schema, name, key, type, ownerSchema, ownerName, null);
    }

    /**
     * Records a name the script will create; one that another object already takes is reported.
     */
    void insertName(int space, String schema, String name, String key, int type, String ownerSchema,
                    String ownerName, String tag)
    {
        Vector owners = (Vector) m_names.get(nameKey(space, schema, name, key));
        if (owners == null)
        {
            owners = new Vector();
            m_names.put(nameKey(space, schema, name, key), owners);
        }
        String owner = ownerSchema + "." + ownerName;
        for (int i = 0; i < owners.size(); i++)
        {
            // Another owner already holding the name is reported once, however many there are; the
            // same owner under another tag is not.
            if (!((String) owners.elementAt(i)).startsWith(owner + " "))
            {
                logImpact("0010", "0002", new VbztComment("2273", name, schema), new VbztComment("1020"), type, owner);
                break;
            }
        }
        // Added even when reported. A null tag is stored as "S.T null", so removeName must be
        // given the same tag.
        owners.addElement(owner + " " + tag);
    }

    void removeName(int space, String schema, String name, String key, int type, String ownerSchema,
                    String ownerName)
    {
        removeName(space, schema, name, key, type, ownerSchema, ownerName, null);
    }

    void removeName(int space, String schema, String name, String key, int type, String ownerSchema,
                    String ownerName, String tag)
    {
        Vector owners = (Vector) m_names.get(nameKey(space, schema, name, key));
        if (owners != null)
        {
            // Removes one entry matching owner and tag exactly; a name never inserted is ignored.
            owners.removeElement(ownerSchema + "." + ownerName + " " + tag);
        }
    }

    /**
     * Records a name the object of ownerSchema.ownerName needs the script to leave in place.
     */
    void requiredName(int space, String schema, String name, String key, int type, String ownerSchema,
                      String ownerName)
    {
        // Kept as text; each call adds an entry, duplicates included, and removeRequired needs the
        // same arguments to take one out.
        m_required.addElement(nameKey(space, schema, name, key) + " " + ownerSchema + "." + ownerName);
    }

    void removeRequired(int space, String schema, String name, String key, int type, String ownerSchema,
                        String ownerName)
    {
        m_required.removeElement(nameKey(space, schema, name, key) + " " + ownerSchema + "." + ownerName);
    }

    // ---- the destination's dictionary

    private static Vector query(VdbAutoCommitSession session, String sql, String[] binds)
        throws VdbSQLException, VdbLostConnectionException
    {
        VdbParamList params = new VdbParamList();
        for (int i = 0; i < binds.length; i++)
        {
            // Binds go in the order of the '?' marks.
            params.addItem(binds[i]);
        }
        Vector rows = new Vector();
        VdbStatement stmt = session.createStatement(sql, params);
        try
        {
            VdbResultSet rs = session.executeQuery(stmt);
            while (rs.next())
            {
                // Only the first column of each row is kept, as a string.
                rows.addElement(rs.getString(1));
            }
        }
        finally
        {
            // The statement is closed even when the query fails.
            stmt.close();
        }
        return rows;
    }

    /**
     * Reports a constraint name that another table of the schema already uses in the
     * destination; key is the owning table's "SCHEMA.TABLE".
     */
    boolean isConstraintInSchema(String name, String schema, int type, String key)
    {
        return isConstraintInSchema(name, schema, type, key, null);
    }

    boolean isConstraintInSchema(String name, String schema, int type, String key, String body)
    {
        try
        {
            Vector tables = query(m_session, "SELECT TABLE_NAME FROM ALL_CONSTRAINTS WHERE OWNER = ? AND CONSTRAINT_NAME = ?",
                                  new String[] {schema, name});
            // Only the first table found is compared; the owning table's own constraint is no
            // clash.
            if (!tables.isEmpty() && !key.equals(schema + "." + tables.elementAt(0)))
            {
                logImpact("0010", "0002", new VbztComment("2273", name, schema), new VbztComment("1020"), type, key);
                return true;
            }
        }
        catch (Exception e)
        {
            // A failed lookup is reported and counts as no clash.
            logImpact("0009", "0002", new VbztComment("2011", e.getMessage()), new VbztComment("1065"), type, key);
        }
        return false;
    }

    /**
     * The sorted column lists of the table's constraints of the types given ('P', 'U' ...).
     */
    private Vector keyColumnSets(String schema, String table, String types)
        throws VdbSQLException, VdbLostConnectionException
    {
        // INSTR matches any letter of types, so "PU" covers both primary and unique keys.
        Vector names = query(m_session, "SELECT CONSTRAINT_NAME FROM ALL_CONSTRAINTS WHERE OWNER = ? AND TABLE_NAME = ?"
                             + " AND INSTR(?, CONSTRAINT_TYPE) > 0", new String[] {schema, table, types});
        Vector sets = new Vector();
        for (int i = 0; i < names.size(); i++)
        {
            Vector cols = query(m_session, "SELECT COLUMN_NAME FROM ALL_CONS_COLUMNS WHERE OWNER = ? AND CONSTRAINT_NAME = ?",
                                new String[] {schema, (String) names.elementAt(i)});
            // Sorted so the same columns in another order give the same set.
            sets.addElement(getStringSetFromStringArray((String[]) cols.toArray(new String[0])));
        }
        return sets;
    }

    /**
     * Reports a table of the destination that has no primary or unique key on exactly the
     * columns (a sorted set, see getStringSetFromStringArray) and gets none from the plan.
     */
    boolean doesPUKExistOnTabCols(String schema, String table, int columns, String colSet, int type, String key)
    {
        try
        {
            // True, with nothing reported, when the plan itself adds such a key, the table is not
            // in the destination, or a primary or unique key there has exactly these columns.
            if (m_names.get(nameKey(38, schema, table, colSet)) != null
                || query(m_session, "SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER = ? AND TABLE_NAME = ?",
                         new String[] {schema, table}).isEmpty()
                || keyColumnSets(schema, table, "PU").contains(colSet))
            {
                return true;
            }
            logImpact("0010", "0002", new VbztComment("2274", schema + "." + table, colSet), new VbztComment("1020"),
                      type, key);
        }
        catch (Exception e)
        {
            // A failed lookup is reported and returns false.
            logImpact("0009", "0002", new VbztComment("2011", e.getMessage()), new VbztComment("1065"), type, key);
        }
        return false;
    }

    /**
     * Reports a bitmap index of the destination on the columns of a new unique key (an index
     * column list as "( 'A-1', 'B-2' )").
     */
    boolean doesBitmapIndexExistOnTabCols(String schema, String table, int columns, String colList, int type,
                                          String key) throws VdbSQLException, VdbLostConnectionException
    {
        // A database error here goes to the caller.
        Vector indexes = query(m_session, "SELECT INDEX_NAME FROM ALL_INDEXES WHERE TABLE_OWNER = ? AND TABLE_NAME = ?"
                               + " AND INDEX_TYPE = 'BITMAP'", new String[] {schema, table});
        for (int i = 0; i < indexes.size(); i++)
        {
            Vector cols = query(m_session, "SELECT COLUMN_NAME || '-' || COLUMN_POSITION FROM ALL_IND_COLUMNS"
                                + " WHERE TABLE_OWNER = ? AND INDEX_NAME = ? ORDER BY COLUMN_POSITION",
                                new String[] {schema, (String) indexes.elementAt(i)});
            // Each column reads as NAME-POSITION in position order, so both the columns and their
            // order must match; A at 1 and B at 2 give "( 'A-1', 'B-2' )".
            if (cols.size() == columns && colList.equals("( '" + String.join("', '", cols) + "' )"))
            {
                logImpact("0010", "0002", new VbztComment("2275", (String) indexes.elementAt(i)),
                          new VbztComment("1020"), type, key);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a foreign key of grantee's table whose referenced table (in another schema) grants
     * grantee no REFERENCES privilege in the destination.
     */
    void requiredPrivs(String schema, String table, String[] columns, int type, String grantee,
                       String granteeTable, String fkName)
    {
        try
        {
            // A grant to PUBLIC counts as well as one to the grantee.
            if (query(m_session, "SELECT PRIVILEGE FROM ALL_TAB_PRIVS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                      + " AND GRANTEE IN (?, 'PUBLIC') AND PRIVILEGE = 'REFERENCES'",
                      new String[] {schema, table, grantee}).isEmpty())
            {
                logImpact("0010", "0002", new VbztComment("2276", grantee, schema + "." + table, fkName),
                          new VbztComment("1020"), type, grantee + "." + granteeTable);
            }
        }
        catch (Exception e)
        {
            logImpact("0009", "0002", new VbztComment("2011", e.getMessage()), new VbztComment("1065"), type,
                      grantee + "." + granteeTable);
        }
    }

    boolean isColumnNotNull(String schema, String table, String column)
        throws VdbSQLException, VdbLostConnectionException
    {
        // True only when the column exists and is NOT NULL; no row gives false.
        return query(m_session, "SELECT NULLABLE FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?"
                     + " AND COLUMN_NAME = ?", new String[] {schema, table, column}).contains("N");
    }

    boolean isSchemaObjectInDB(int type, String schema, String name, int ownerType, String ownerKey)
    {
        try
        {
            return !query(m_session, "SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ?"
                          + " AND OBJECT_TYPE = ?", new String[] {schema, name, VxxTypeConstants.typeIndextoName(type)})
                .isEmpty();
        }
        catch (Exception e)
        {
            // A failed lookup is reported and counts as absent.
            logImpact("0009", "0002", new VbztComment("2011", e.getMessage()), new VbztComment("1065"), ownerType, ownerKey);
            return false;
        }
    }

    /**
     * How the destination can redefine the table online: 0 by primary key, 1 by rowid, 2 not.
     */
    int checkCanDoRedefForTable(String schema, String table, int type, String key)
    {
        // Method 1 is tried before 2; the first that raises no error sets the result (1 gives 0, 2
        // gives 1).
        for (int method = 1; method <= 2; method++)
        {
            try
            {
                VdbParamList binds = new VdbParamList();
                binds.addItem(schema);
                binds.addItem(table);
                binds.addItem(method);
                VdbStatement stmt = m_session.createStatement(
                    "BEGIN DBMS_REDEFINITION.CAN_REDEF_TABLE(?, ?, ?); END;", binds);
                try
                {
                    m_session.executeUpdate(stmt);
                    return method - 1;
                }
                finally
                {
                    stmt.close();
                }
            }
            catch (Exception e)
            {
                // A refusal only goes to the trace; when both are refused the result is 2.
                VxxtTRACE.out("no online redefinition by method " + method + ": " + e.getMessage());
            }
        }
        return 2;
    }

    // ---- tablespaces: what they hold, and what the destination says of them

    private String tablespaceAttr(String tablespace, String column)
    {
        try
        {
            // column goes into the SQL text, so it must name a column of DBA_TABLESPACES. A
            // missing tablespace and a failed query both give null.
            Vector rows = query(m_session, "SELECT " + column + " FROM DBA_TABLESPACES WHERE TABLESPACE_NAME = ?",
                                new String[] {tablespace});
            return rows.isEmpty() ? null : (String) rows.elementAt(0);
        }
        catch (Exception e)
        {
            VxxtTRACE.stackTrace(e);
            return null;
        }
    }

    boolean tablespaceExists(String tablespace)
    {
        return tablespaceAttr(tablespace, "TABLESPACE_NAME") != null;
    }

    boolean userExists(String user)
    {
        try
        {
            return !query(m_session, "SELECT USERNAME FROM ALL_USERS WHERE USERNAME = ?", new String[] {user}).isEmpty();
        }
        catch (Exception e)
        {
            VxxtTRACE.stackTrace(e);
            return false;
        }
    }

    boolean isTablespaceLocallyMgd(String tablespace)
    {
        return "LOCAL".equals(tablespaceAttr(tablespace, "EXTENT_MANAGEMENT"));
    }

    boolean isTempTablespaceLocallyMgd()
    {
        // No scratch tablespace counts as not locally managed.
        return getTempTablespace() != null && isTablespaceLocallyMgd(getTempTablespace());
    }

    /**
     * False only when the destination gives both tablespaces block sizes and they differ.
     */
    boolean tablespaceBlockSizesSame(String one, String other)
    {
        String size = tablespaceAttr(one, "BLOCK_SIZE");
        String otherSize = tablespaceAttr(other, "BLOCK_SIZE");
        // An unknown size on either side counts as the same.
        return size == null || otherSize == null || size.equals(otherSize);
    }

    boolean tablespaceBlockSizesSame(String[] tablespaces)
    {
        // Each is compared with the first; fewer than two tablespaces give true.
        for (int i = 1; i < tablespaces.length; i++)
        {
            if (!tablespaceBlockSizesSame(tablespaces[0], tablespaces[i]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * VboInitFailureException for an object that is not a named schema object.
     */
    private static String describe(VboDBObjectImpl object, String schema, String type, int typeOfData)
       
        throws VboInitFailureException
    {
        if (!(object instanceof VbosSchemaObjectImpl))
        {
            throw new VboInitFailureException(0, "no schema object", new String[] {type});
        }
        VbosSchemaObjectImpl named = (VbosSchemaObjectImpl) object;
        // The text is the entry's identity, so removal finds it only when built the same way;
        // typeOfData 1 gives, for example, "TABLE S.T OVERFLOW".
        return type + " " + (schema == null ? named.getSchemaName() : schema) + "." + named.getObjectName()
            + (typeOfData == 1 ? " OVERFLOW" : "");
    }

    private Vector tablespaceObjects(String tablespace)
    {
        // A tablespace's list is made on first use.
        Vector objects = (Vector) m_tablespaces.get(tablespace);
        if (objects == null)
        {
            objects = new Vector();
            m_tablespaces.put(tablespace, objects);
        }
        return objects;
    }

    void addObjectToTablespace(VboDBObjectImpl object, String tablespace, String type, String caller)
        throws VboInitFailureException
    {
        addObjectToTablespace(object, tablespace, type, caller, 0);
    }

    /**
     * Records that the tablespace will hold the object's data (typeOfData 0) or its overflow
     * segment (1).
     */
    void addObjectToTablespace(VboDBObjectImpl object, String tablespace, String type, String caller, int typeOfData)
        throws VboInitFailureException
    {
        addObjectToTablespace(object, tablespace, null, type, null, caller, typeOfData);
    }

    void addObjectToTablespace(VboDBObjectImpl object, String tablespace, String oldOwner, String type,
                               String schema, String caller)
        throws VboInitFailureException
    {
        addObjectToTablespace(object, tablespace, oldOwner, type, schema, caller, 0);
    }

    /**
     * As above, for an object named in the schema given (its schema before the schema map), or
     * by its old owner's name when the owner was renamed.
     */
    void addObjectToTablespace(VboDBObjectImpl object, String tablespace, String oldOwner, String type,
                               String schema, String caller, int typeOfData)
        throws VboInitFailureException
    {
        // A null tablespace records nothing.
        if (tablespace != null)
        {
            // oldOwner names the object when set, else schema, else the object's own schema.
            VxxtTRACE.out(caller + ": " + tablespace + " gets " + describe(object, oldOwner == null ? schema : oldOwner,
                                                                           type, typeOfData));
            tablespaceObjects(tablespace).addElement(describe(object, oldOwner == null ? schema : oldOwner, type,
                                                              typeOfData));
        }
    }

    void removeObjectFromTablespace(VboDBObjectImpl object, String tablespace, String type, String caller)
        throws VboInitFailureException
    {
        removeObjectFromTablespace(object, tablespace, type, caller, 0);
    }

    void removeObjectFromTablespace(VboDBObjectImpl object, String tablespace, String type, String caller,
                                    int typeOfData)
        throws VboInitFailureException
    {
        if (tablespace != null)
        {
            // Removal names the object by its own schema, so it matches an entry added with no
            // schema or old owner, or with that same schema.
            VxxtTRACE.out(caller + ": " + tablespace + " loses " + describe(object, null, type, typeOfData));
            tablespaceObjects(tablespace).removeElement(describe(object, null, type, typeOfData));
        }
    }
}
