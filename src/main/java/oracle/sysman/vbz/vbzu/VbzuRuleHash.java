package oracle.sysman.vbz.vbzu;

import java.util.Hashtable;

/**
 * The rule that decides on a diff attribute, keyed by the attribute.
 */
public class VbzuRuleHash extends Hashtable
{
}
