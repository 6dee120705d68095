package oracle.sysman.vbo.vbos;

/**
 * The operations of a LOB that its tie passes on; none is called through it yet.
 */
public interface VbosLobOperations
{
}
