package ie.galrirel.beans;

/**
 * A record with a name and an address, as beanNameAddress shows it.
 */
public interface NameAndAddressable
{
    public String getName();
    
    /**
     * The address may run over several lines split by "\n", as the test records do.
     */
    public String getAddress();
}
