package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A text field supporting multiline and wordwrap */
final public class TextField2 extends CustomFieldBase {
	/**
	 * If true, the text is wrapped onto several lines; otherwise each line is
	 * cut off with ".." where it gets too wide
	 */
	private boolean wordWrap = true;
	/** The text to appear in this field */
	private String text;
	/** For painting - cache the lines of text */
	private Vector lines;
	/** Track the width (i.e. not the viewport) for change detection */
	private int cachedWidth = -2;
	/** The colour of the text, or 0 for the theme's colour */
	private int color = 0;
	/** Extra space between lines */
	private int spacing = 0;

	/**
	 * Make a field from a label and a string of text; the label is not shown
	 */
	public TextField2(String label, String text) {
		// The label is passed as null so it is not shown.
		super(null);
		this.text = text;
	}

	/**
	 * Make a field with a custom font/color
	 * 
	 * @param font Use this font
	 * @param color Use this color
	 */
	public TextField2(String s, Font font, int color) {
		super(null);
		text = s;
		// -2 is never a width that wrapText caches, so the next wrapText call always rebuilds the
		// lines.
		cachedWidth = -2;
		invalidate();
		this.font = font;
		this.color = color;
	}

	/**
	 * If the text begins with a linebreak, start this item on a new line. If it
	 * ends with a linebreak, put a new line after it.
	 */
	public final int getLayout() {
		int layout = super.getLayout();
		if (text.startsWith("\n"))
			layout |= LAYOUT_NEWLINE_BEFORE;
		if (text.endsWith("\n"))
			layout |= LAYOUT_NEWLINE_AFTER;
		return layout;
	}

	/** Change my font */
	public final void setFont(Font f) {
		if (f != font) {
			cachedWidth = -2;
			font = f;
		}
	}

	/** Draws the text with a button-style background and border */
	protected final void paint(Graphics g, int w, int h) {
		Font f = getFont();
		g.setFont(f);
		int align = (getLayout() & LAYOUT_CENTER) == LAYOUT_CENTER ? g.HCENTER : 0;
		// Lines are rebuilt only when the width differs from the cached one.
		wrapText(w);
		paintFrame(g, w, h);
		int lineHeight = f.getHeight() + spacing;
		int fg = color != 0 ? color : focused ? Colors.selectedForeground
				: Colors.normalForeground;
		for (int space = 0; space <= 0; space++) {
			int y = 0;
			g.setColor(fg);
			for (int l = 0; l < lines.size(); l++) {
				String s = (String) (lines.elementAt(l));
				if (!wordWrap) {
					// With wrapping off, a line wider than the item is cut and ended with "..".
					int cutoff = w;
					int extent = 0;
					for (int c = 0; c < s.length(); c++) {
						extent += f.substringWidth(s, c, 1);
						if (extent > cutoff) {
							s = s.substring(0, c-2) + "..";
							break;
						}
					}
				}
				if (align != 0)
					g.drawString(s, w / 2, y, g.HCENTER + g.TOP);
				else
					g.drawString(s, 0, y, g.LEFT + g.TOP);
				y += lineHeight;
			}
		}
	}

	/**
	 * Break the text up into lines if it is wider than <pre>wrapWidth</pre>
	 */
	synchronized private void wrapText(int wrapWidth) {
		// A zero width falls back to the minimum content width of 10.
		if (wrapWidth == 0)
			wrapWidth = getMinContentWidth();
		if (wrapWidth != cachedWidth) {
			if (wordWrap) {
				Vector result = new Vector();
				String w = text;
				int wl = w.length();
				int ws = 0, e = 0, lastSpace = -1;
				Font f = getFont();
				char c;
				while (e < wl) {
					c = w.charAt(e++);
					int brk = -1;
					if (c == ' ') {
						// Spaces at the start of a line are skipped by moving the line start past
						// them.
						if (e == ws + 1) {
							ws++;
							continue;
						}
						lastSpace = e - 1;
					}
					if (c == '\n')
						brk = e - 1;
					else {
						int extent = f.substringWidth(w, ws, e - ws);
						if (extent > wrapWidth) {
							// No space on this line: break before the character that overflowed,
							// but keep at least one character so a glyph wider than the width
							// still makes progress.
							if (lastSpace == -1) {
								e--;
								if (e <= ws)
									e = ws + 1;
								brk = e;
							} else
								brk = (e = lastSpace + 1) - 1;
						}
					}
					if (brk != -1) {
						result.addElement(w.substring(ws, brk));
						lastSpace = -1;
						// The remainder becomes the new text and all indices restart at zero.
						w = w.substring(e);
						wl = w.length();
						ws = e = 0;
					}
				}
				if (e - ws > 0)
					result.addElement(w.substring(ws, e));

				int rs = result.size();
				// A leading linebreak leaves an empty first line; getLayout already adds the
				// newline before this item.
				if (rs > 0 && ((String) (result.elementAt(0))).length() == 0) {
					result.removeElementAt(0);
					rs--;
				}
				// Also drop a trailing empty line
				if (rs - 1 > 0
						&& ((String) (result.elementAt(rs - 1))).length() == 0) {
					result.removeElementAt(rs - 1);
					rs--;
				}
				// There is always at least one line, so the preferred height is never zero.
				if (rs == 0)
					result.addElement("");
				lines = result;
			} else {
				lines = new Vector();
				lines.addElement(text);
			}
			cachedWidth = wrapWidth;
		}
	}

	/**
	 * Work out the ideal size for the text.
	 * @param incomingWidth The width that we expect to have to work with
	 * @return The height required
	 */
	final protected int getPrefContentHeight(int incomingWidth) {
		// -1 means the width is unrestricted.
		if (incomingWidth == -1) // Unrestricted width
			incomingWidth = screenWidth;
		wrapText(incomingWidth);	
		// E.g. 3 lines, font height 12, spacing 0 gives 36.
		return lines.size() * (getFont().getHeight() + spacing);
	}

	/** Return the smallest width that can show any sensible amount of text */
	final protected int getMinContentWidth() {
		return 10;
	}

	/**
	 * Work out the ideal content width, which is the widest single line of text
	 * unless LAYOUT_EXPAND is set, in which case it is the maximum width of the
	 * screen
	 * 
	 * @param h Not used
	 * @return The width required
	 */
	final protected int getPrefContentWidth(int h) {
		boolean noWrap = (getLayout() & LAYOUT_EXPAND) != 0;
		int rv = 0;
		if (noWrap)
			rv = screenWidth;
		else {
			// Width of the widest unwrapped line.
			Vector lines = new StringSplitter(text, '\n');
			int size = lines.size();
			Font f = getFont();
			for (int l = 0; l < size; l++) {
				int width = f.stringWidth((String) (lines.elementAt(l)));
				if (width > rv)
					rv = width;
			}
			rv = Math.max(rv, getMinContentWidth());
		}
		// Never wider than the screen.
		return rv > screenWidth ? screenWidth : rv;
	}

	/** Display the text instead of the object reference */
	public final String toString() {
		return "Custom Field " + text;
	}
}
