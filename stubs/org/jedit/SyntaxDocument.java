/*
 * Stand-in for jEdit's syntax document (org.jedit), written for VeriFSAT: a styled document
 * that has its token marker colour the whole text again after each change.
 */
package org.jedit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class SyntaxDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = 1L;

	private XMLTokenMarker tokenMarker;

	public void setTokenMarker(XMLTokenMarker tokenMarker) {
		this.tokenMarker = tokenMarker;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		super.insertString(offset, text, attributes);
		if (tokenMarker != null)
			tokenMarker.markTokens(this);
	}
}
