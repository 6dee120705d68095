package oracle.sysman.vbo;

/**
 * Base of the business objects that stand for database objects (tables, indexes ...).
 */
public abstract class VboDBObjectImpl extends VboObjectImpl
{
}
