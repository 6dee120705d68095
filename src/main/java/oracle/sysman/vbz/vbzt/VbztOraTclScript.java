package oracle.sysman.vbz.vbzt;

import java.util.Locale;

/**
 * The Tcl program that runs a destination's script. (Minimal until the issue on execution.)
 */
public class VbztOraTclScript
{
    public VbztOraTclScript(Locale locale)
    {
    }
}
