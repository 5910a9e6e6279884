package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Custom colour settings. Native control colours are used when these are valid.
 */
public final class Colors
{
    /**
     * Control fill color. This color is used to fill the interior of controls.
     */
    private static int normalBackground;

    /** Control outline color. */
    public static int normalForeground;

    private static int selectedBackground;
    public static int selectedForeground;
    private static int normalBorder;
    private static int selectedBorder;

    /** True until the colours have been initialised. */
    private static boolean needsInit = true;

    private static boolean useSelectedRing = false;

    /**
     * Reads the device palette once. A background equal to the foreground is treated as no usable
     * palette, and the black-on-white defaults are used instead.
     */
    public static void init(Display display)
    {
        if (needsInit)
        {
            normalBackground = display.getColor(Display.COLOR_BACKGROUND);
            normalForeground = display.getColor(Display.COLOR_FOREGROUND);
            if (normalBackground != normalForeground)
            {
                selectedBackground = display
                        .getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);
                selectedForeground = display
                        .getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
                normalBorder = display.getColor(Display.COLOR_BORDER);
                selectedBorder = display.getColor(Display.COLOR_HIGHLIGHTED_BORDER);
                // When selection changes neither the fill nor the border, drawButton adds a grey
                // inner ring so the selected state stays visible.
                if (selectedBackground == normalBackground)
                {
                    if (selectedBorder == normalBorder)
                    {
                        useSelectedRing = true;
                    }
                }
                // On the unusable-palette path needsInit stays true, so the fallback below runs.
                needsInit = false;
            }
        }
        // fall back to the defaults
        if (needsInit)
        {
            initDefaults();
            needsInit = false;
        }
    }

    /**
     * Acts only while needsInit is true. After init has run it does nothing, so later drawButton
     * calls leave the device palette in place.
     */
    private static void initDefaults()
    {
        if (needsInit)
        {
            // black on white default
            normalBackground = 0xFFFFFF;
            normalForeground = 0x000000;
            selectedBackground = 0xFFFFFF;
            selectedForeground = 0x000000;
            normalBorder = normalForeground;
            selectedBorder = normalForeground;
            // Selection changes neither the fill nor the border, so drawButton adds the grey ring
            useSelectedRing = true;
        }
    }

    /**
     * Draw the Button border and background, using the border and selected
     * colours.
     * 
     * @param g
     *            Graphics object
     * @param x
     *            x coord of the button
     * @param y
     *            y coord of the button
     * @param width
     *            width of the button
     * @param height
     *            height of the button
     * @param selected
     *            state as either u/s
     * @param borderWidth
     *            border thickness
     */
    public static void drawButton(Graphics g, int x, int y, int width,
            int height, boolean selected, int borderWidth)
    {
        // Supplies defaults if init has not run yet. needsInit stays true here, so a later init
        // still reads the device palette.
        initDefaults();
        // draw control background
        g.setColor(selected ? selectedBackground : normalBackground);
        // Drawing is relative to the Graphics origin. x and y are not used here.
        g.fillRect(0, 0, width, height);

        if (borderWidth > 0)
        {
            g.setColor(selected ? selectedBorder : normalBorder);
            // drawRect covers width + 1 pixels, hence width - 1 to stay inside the filled area.
            g.drawRect(0, 0, width - 1, height - 1);

            // draw inner outline
            if (selected && useSelectedRing)
            {
                g.setColor(0xcccccc);
                // Inset by one pixel. For example, a 100-wide button gets a ring spanning x 1 to
                // 98.
                g.drawRect(1, 1, width - 3, height - 3);
            }
        }
    }
}
