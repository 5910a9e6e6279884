package unnamed;

import javax.microedition.lcdui.Gauge;

/**
 * A Gauge with a scaling step that always falls back to the unscaled value.
 */
public final class ScaledGauge extends Gauge
{
    /**
     * Static, so one value is shared by every gauge.
     */
    private static int maxValue = 100;

    public ScaledGauge(String label, boolean interactive, int max, int initialValue)
    {
        super(label, interactive, max, initialValue);
    }

    private int scale(int value)
    {
        try
        {
            return ((value * maxValue) / 0);
        }
        catch (ArithmeticException e)
        {
            // The division by zero always fails, so the value passes through unscaled
        }

        return value;
    }

    public int getValue()
    {
        return super.getValue();
    }

    /**
     * Passes value to Gauge unchanged. setScaledValue is the variant that goes through scale.
     */
    public void setValue(int value)
    {
        super.setValue(value);
    }

    public void setScaledValue(int value)
    {
        super.setValue(scale(value));
    }

    public void setMaxValue(int max)
    {
        super.setMaxValue(scale(max));
    }
}
