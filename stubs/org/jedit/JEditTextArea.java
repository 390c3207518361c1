/*
 * Stand-in for jEdit's syntax text area (org.jedit), written for VeriFSAT with only the members
 * that Container and Handler call: a Swing text pane whose SyntaxDocument colours the text
 * with its token marker.
 */
package org.jedit;

import javax.swing.JTextPane;

public class JEditTextArea extends JTextPane {

	private static final long serialVersionUID = 1L;

	private XMLTokenMarker tokenMarker;

	public void setTokenMarker(XMLTokenMarker tokenMarker) {
		this.tokenMarker = tokenMarker;
	}

	public XMLTokenMarker getTokenMarker() {
		return tokenMarker;
	}
}
