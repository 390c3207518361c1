/*
 * Stand-in for jEdit's XML token marker (org.jedit), written for VeriFSAT: it colours the markup
 * of an XML text (tags, with attribute values and comments apart) and leaves the content plain.
 */
package org.jedit;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class XMLTokenMarker {

	private static final Pattern MARKUP = Pattern.compile("<!--.*?-->|<[^>]*>", Pattern.DOTALL);
	private static final Pattern VALUE = Pattern.compile("\"[^\"]*\"|'[^']*'");

	public void markTokens(StyledDocument document) throws BadLocationException {
		String text = document.getText(0, document.getLength());
		document.setCharacterAttributes(0, text.length(), style(Color.BLACK), true);
		Matcher markup = MARKUP.matcher(text);
		while (markup.find()) {
			boolean comment = markup.group().startsWith("<!--");
			document.setCharacterAttributes(markup.start(), markup.end() - markup.start(),
					style(comment ? new Color(0, 128, 0) : Color.BLUE), true);
			Matcher value = VALUE.matcher(markup.group());
			while (!comment && value.find())
				document.setCharacterAttributes(markup.start() + value.start(), value.end() - value.start(),
						style(new Color(160, 0, 160)), true);
		}
	}

	private static SimpleAttributeSet style(Color color) {
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setForeground(style, color);
		return style;
	}
}
