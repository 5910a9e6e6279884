/*
 * Draws the full-screen lamp view for BacklightScreen. paint reads the owner's running, expired
 * and active state on each repaint, and setProgress stores a percentage and requests a repaint.
 * Nothing is drawn unless the owner is running and not expired. While active it shows a white
 * screen with a blue progress bar, a blue border, the lit bulb and a blue "on"; otherwise a black
 * screen, the unlit bulb and a red "off".
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BulbCanvas extends Canvas
{
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
            Font.SIZE_LARGE);

    private BacklightScreen owner;

    private Object value;

    private Image onImage;

    private Image offImage;

    BulbCanvas(BacklightScreen owner)
    {
        super();
        this.owner = owner;
        // Either image may come back null; paint then skips the bulb and draws only the text.
        onImage = LicenceManager.loadImage("/images/lightBulbOn.png");
        offImage = LicenceManager.loadImage("/images/lightBulbOff.png");
    }

    /**
     * The value is boxed as an Integer so that paint can tell a progress percentage from other
     * values.
     */
    final void setProgress(int value)
    {
        this.value = new Integer(value);
        repaint();
    }

    /**
     * Paints the screen: white with a progress bar and border while the timer
     * is active, black otherwise, with the bulb image and an on/off label.
     * 
     * @param g
     *            Graphics object
     */
    protected final void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();
        // The border width is height/100, capped at 2. For example, height 320 gives 2, 150 gives
        // 1, and under 100 gives 0.
        int penWidth = Math.min(2, height / 100);
        // The background is filled only inside this check, so a canvas for a stopped or expired
        // owner paints nothing.
        if (owner.isRunning() && !owner.isExpired())
        {
            // Fill background
            boolean active = owner.isActive();
            g.setColor(active ? 0xffffff : 0x000000);
            g.fillRect(0, 0, width, height);
            int colour = 0xff;
            String text = "on";

            if (active)
            {
                if (value instanceof Integer)
                {
                    final int TH = 20;
                    // The bar outline spans the middle half of the width. The fill is inset 3 px
                    // and 5 px narrower, then scaled by percent. For example, width 240 gives x 63
                    // and an inner width of 115, so 50% fills 57 px.
                    int x = width / 4;
                    int w = width / 2;
                    int y = penWidth + 5;
                    int percent = ((Integer) value).intValue();
                    g.setColor(0xff);
                    g.drawRect(x, y, w, TH);
                    x += 3;
                    y += 3;
                    w -= 5;
                    w = w * percent / 100;
                    // The fill keeps at least 1 px, so 0% still shows a sliver.
                    if (w == 0)
                        w = 1;
                    g.setColor(0xff);
                    g.fillRect(x, y, w, TH - 5);
                }
                else if (value != null)
                {
                    String message = value.toString();
                    g.setColor(0xff0000);
                    g.drawString(message, width / 2, 20, Graphics.BASELINE
                            | Graphics.HCENTER);

                }

                g.setColor(0xff);
                // The border is inset by penWidth on each side, and the trailing -1 keeps the
                // right and bottom edges on screen.
                g
                        .drawRect(penWidth, penWidth, width - (penWidth << 1) - 1,
                                height - (penWidth << 1) - 1);
            }
            else
            {
                colour = 0xff0000;
                text = "off";
            }
            // The lit bulb is drawn while active and the unlit one otherwise, centred three
            // quarters of the way down.
            Image image = active ? onImage : offImage;
            if (image != null)
            {
                g.drawImage(image, width / 2, height * 3 / 4,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
            g.setColor(colour);
            g.setFont(font);
            g.drawString(text, width / 2, height / 2, Graphics.BASELINE
                    | Graphics.HCENTER);
        }
    }

}
