/* Stand-in for the management service's target type (not rebuilt): a name and a type. */
package oracle.sysman.emSDK.common.target;

public class Target
{
    public String name;
    public String type;

    public Target(String name, String type)
    {
        this.name = name;
        this.type = type;
    }
}
