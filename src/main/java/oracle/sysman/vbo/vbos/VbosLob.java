package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboObject;

/**
 * A LOB column's storage, as handed around.
 */
public interface VbosLob extends VboObject, VbosLobOperations
{
}
