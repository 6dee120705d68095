package oracle.sysman.vbo;

/**
 * The interface through which a business object is handed around; its tie delegates to the
 * implementation.
 */
public interface VboObject
{
}
