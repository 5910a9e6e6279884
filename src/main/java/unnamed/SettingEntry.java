/*
 * Holds descriptive strings and a count for one setting.
 */
package unnamed;

public final class SettingEntry
{
    public String name;

    public Integer count;

    public String value;

    public String unit;

    public String key;

    public String group;

    private String label;

    /**
     * Creates a new instance of SettingEntry
     */
    public SettingEntry(String key, Integer count, String value, String type,
            String name, String unit, String group, String description)
    {
        this.name = key;
        this.count = count;
        this.value = value;
        this.unit = type;
        this.key = name;
        this.group = unit;
        this.label = group;
    }

    /**
     * Joins key, group, count, value, label and unit with commas, in that order.
     */
    public final String toString()
    {
        String ret = this.key + "," + this.group + "," + this.count + ","
                + this.value + "," + this.label + "," + this.unit;
        return ret;
    }

}
