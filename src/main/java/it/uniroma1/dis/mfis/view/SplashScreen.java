/*
 * Shows a centred, borderless window with an image and a progress bar, fills the bar over a fixed
 * delay, then removes the window. The static splash method builds the window, advances the bar
 * once every 150 ms for 15 steps, then disposes it, blocking its calling thread for about 2.25
 * seconds.
 */
package it.uniroma1.dis.mfis.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

public class SplashScreen extends JWindow {
	private JProgressBar progress;

	/**
	 * Private, so the only way to show it is the static splash method.
	 */
	private SplashScreen (int min, int max, ImageIcon image) {
		setCursor (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));// CLessidra
		
		
		JPanel splash = new JPanel(new BorderLayout());
		
		// shadow border effect
		splash.setBorder (new CompoundBorder(
				new MatteBorder(1, 1, 1, 1, Color.gray), BorderFactory.createRaisedBevelBorder()));
		
		// Image
		JLabel label = new JLabel (image);
		splash.add (label, BorderLayout.CENTER);
		
		// Progress bar
		progress = new JProgressBar (min, max);
		progress.setStringPainted	(true);
		splash.add  (BorderLayout.SOUTH, progress );
		
		setContentPane(splash);
		
		Dimension screen = getToolkit().getScreenSize();
		
		pack(); // A JWindow container.
		// Sets a fixed 295 by 215 size after pack, so the size does not follow the image; on a
		// 1920 by 1080 screen the next line places it at (812, 432).
		setSize (295, 215);
		
		setLocation ((screen.width - getSize().width)/2, (screen.height - getSize().height)/2);
	}
	
	private void advance  ()  {
		// The bar starts at its minimum of 1; after 14 calls it reaches the maximum of 15, and the
		// fifteenth call is held at 15 by the bar's range.
		try { progress.setValue(progress.getValue() + 1); }
		catch (Exception e)    { e.printStackTrace(); }
	}
	
	public static void splash  () {
		
		SplashScreen splash = new SplashScreen (1, 15, new ImageIcon("images/LOGO_VERIFSAT.jpg"));
		splash.setVisible(true);
		
		// Fifteen sleeps of 150 ms keep the window up for about 2.25 seconds in total.
		for(int i = 0; i < 15; i++) {
			try { Thread.sleep(150); }
			catch(InterruptedException e)   { e.printStackTrace(); }
			
			splash.advance();
		}
		splash.dispose();
		
	}
}
