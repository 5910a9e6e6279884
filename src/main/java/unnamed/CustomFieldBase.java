package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/** Base class for Custom items, supplies default behaviours for focus, traversal and colours */
abstract public class CustomFieldBase extends CustomItem {
	/** The width of the screen */
	static protected int screenWidth;
	/** Default font */
	static private final Font defaultFont = Font.getDefaultFont();
	/** This item's current font */
	protected Font font;
	/** Does this item have focus? */
	protected boolean focused;
	/** Is this item fully initialised? */
	private boolean ready;

	public CustomFieldBase(String label) {
		super(label);
		// A blank Form is built only to measure the usable width; every construction overwrites
		// the shared static screenWidth.
		Form f = new Form("");
		screenWidth = f.getWidth();
		font = defaultFont;
		focused = false;
		ready = false;
	}
	
	/** Draws the background and the frame */
	protected final void paintFrame(Graphics g, int w, int h) {
		Colors.drawButton(g, 0, 0, w, h, focused, 0);
	}

	/**
	 * Handles traversal into and within this item.
	 * 
	 * @param traverseDir the direction of traversal
	 * @param viewportWidth the width of the viewing area for this item
	 * @param viewportHeight the height of the viewing area for this item
	 * @param visRect_inout The outgoing visibility rectangle
	 * @return true if the traversal was successful, false if DEFAULT_TRAVERSE
	 *         should be used instead.
	 */
	protected boolean traverse(int traverseDir, int viewportWidth,
			int viewportHeight, int[] visRect_inout) {
		// Returning false tells the framework to use its default traversal.
		return false;
	}

	/** Responds to the removal of focus from this item */
	protected void traverseOut() {
		// do nothing by default
	}

	/** Returns the CustomField's font */
	final protected Font getFont() {
		// Falls back to the default font when a subclass has set font to null.
		return (font == null) ? defaultFont : font;
	}

	/**
	 * Calculate the minimum height of this item's contents.
	 * 
	 * @return the height of one line in the item's font
	 */
	protected int getMinContentHeight() {
		// At least one line of text in the current font.
		return getFont().getHeight();
	}
}
