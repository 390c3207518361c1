/*
 * Starts the tool by showing the splash screen and then building the GUI container, in that order.
 */
package it;

import it.uniroma1.dis.mfis.view.Container;
import it.uniroma1.dis.mfis.view.SplashScreen;

/**
 * Questa classe  lo starter della mia applicazione
 *
 */
public class Main {

	public static void main(String[] args) {
		
		//mostra a video la  splash screen con le info del TOOL
		SplashScreen.splash(); 
			
		//crea il Container GUI
		new Container();
		
	}
}
