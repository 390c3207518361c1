/*
 * Wires every Swing listener of the tool onto the menus, buttons and option controls of a
 * Container, and also onto three dialog buttons that it owns. Opening an XML file loads its text,
 * resets the class and association selections and stores the file in Constants. Input Problem
 * passes the file, options and selections from Constants to VeriFSAT.formalizeModel. Verify then
 * calls CSPSolver.existSolution, and Get Model prints the solver's solution. The listeners enable
 * the next button only after the previous step, so the order Open, optional Select, Input Problem,
 * Verify, Get Model is kept. State is shared through static Constants setters and getters and
 * through the checkbox arrays and selection vectors that the selection dialog and its OK, Reset
 * and Select All buttons use together.
 */
package it.uniroma1.dis.mfis.control;

import it.uniroma1.dis.mfis.model.CSPSolver;
import it.uniroma1.dis.mfis.model.CSPaux;
import it.uniroma1.dis.mfis.model.Constants;
import it.uniroma1.dis.mfis.model.VeriFSAT;
import it.uniroma1.dis.mfis.view.Container;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import org.mivevel.utils.io.FileTools;

/**
 * Classe del Controller contiene il codice per la GESTIONE dei  BOTTONI e CAMPI di testo 
 * della GUI
 *
 */
public class Handler {
	
	//Variabili di ISTANZA della classe
	private Container _view = null;
	/**
	 * Replaced by a new modal dialog each time the selection dialog opens; OK disposes whichever
	 * one is current.
	 */
	private JDialog dialog = new JDialog();
	private JScrollPane dialogPane = new JScrollPane();
	/**
	 * Created once and given their listeners once in installListeners, then reused by every
	 * selection dialog that is built later.
	 */
	private JButton ok = new JButton("OK");
	private JButton reset = new JButton("Reset");
	private JButton selectAll = new JButton("Select All");
	/**
	 * A length of zero means the selection dialog has not been built since the last Open, which
	 * the Select listener uses to pick all elements by default.
	 */
	private JCheckBox[] classArray = new JCheckBox[0];
	private JCheckBox[] assArray = new JCheckBox[0];
	/**
	 * Names of the checked classes and associations; OK rebuilds both from the checkboxes and
	 * hands them to Constants.
	 */
	private Vector classes_selected = new Vector();
	private Vector associations_selected = new Vector();
	
	/**
	 * Costruttore della classe
	 * @param i_view
	 */
	public Handler(Container i_view){
	    // Must be set before installListeners runs, because every registration below reads
	    // components from _view.
	    _view = i_view;
	    installListeners();
	  }
	
	/**
	 * Aggiunge i LISTENERS ai vari componenti.
	 */
	public void installListeners() {
	
		//Listener per il bottone EXIT
		_view.getExitMenu().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_view.dispose();
			}
		});
		
		//Listener per il bottone REFRESH
		_view.getRefreshMenu().addActionListener(new ActionListener() {
			// Refresh re-enables the options, locks Verify and Get Model and clears the results.
			// It leaves the loaded file, the Input Problem button and the selections untouched, so
			// the problem can be input again with new options.
			public void actionPerformed(ActionEvent e) {
				//Resetto tutto il Container
				_view.getOptions().setEnabled(true);
				_view.getVerifyButton().setEnabled(false);
				_view.getModelButton().setEnabled(false);
				_view.getResultArea().setText("");
			}
		});
		
		
		//Listener per il bottone OPEN
		_view.getOpenMenu().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// apertura del JFileChooser per aprire il file da elaborare
				
				//Setta il percorso iniziale da dove si seleziona il file
				JFileChooser openFile = new JFileChooser("save/");
				//Restringe i file che posso scegliere a solo XML
				FileFilter listFilter = FileTools.getFileFilter(new String[]{"xml"}, new String[]{"xml"});
				// The filter only limits what the chooser lists; a typed name can bypass it, so
				// the extension is checked again below.
				openFile.setFileFilter(listFilter);
				//Apre la finestra di dialogo per scegliere il file
				int tastoDigitato = openFile.showOpenDialog(null);
				
				// se si  premuto il tasto OK, procede a cercare il path del file selezionato (filechooser)
				if (tastoDigitato == JFileChooser.APPROVE_OPTION) {
					// Each failure while loading is turned into a message dialog, except a general
					// read error, which only prints to the console.
					try {
						//selezione del file
						File fileSelezionato = openFile.getSelectedFile();
						//Legge l'estensione
						String[] extension = fileSelezionato.getName().split("\\.");
						
						//controlla che il file sia un xml
						if (extension[extension.length-1].contains("xml")){
							//crea un buffer di caratteri a partire da questo file
							FileReader fi = new FileReader(fileSelezionato);
							// Reads line by line and re-adds "\n" after each line, so the text
							// area shows the file's lines with uniform line breaks.
							BufferedReader br = new BufferedReader(fi);
					        String totale = "";
					        //legge il file finch braggiunge la fine del file 
					        String intermedio = br.readLine();
					        while (intermedio != null){
					        	totale += intermedio + "\n";
					            intermedio = br.readLine();
					        }
		
					        //Inizializzo i campi statici 
					        Constants.setXmlFile(fileSelezionato);
					        
					        //Assegno Array VUOTI alle Checkbox
					        classArray = new JCheckBox[0]; assArray = new JCheckBox[0];
					        // Fresh vectors are published to Constants so that a selection made
					        // for the previous file is not carried over to the new one.
					        classes_selected = new Vector();
							associations_selected = new Vector();
					        Constants.setClassesToVerify(classes_selected); 
							Constants.setAssociationsToVerify(associations_selected);
							// Selection becomes available only once a file has been loaded.
							_view.getSelClass().setEnabled(true); 
							
							//assegna le opzioni utente (type / solutore)
							_view.getOptions().setEnabled(true); 
							
							//Svuoto la label da TUTTE le immagini
							_view.getLabel().setText("");
					        
								//per caricare l'immagine c'e' bisogno che sia nello STESSO FOLDER del file .xml
								String imageFile = fileSelezionato.getAbsolutePath().replace(".xml", ".jpg");
								//Inserisce il contenuto del file nella textArea
								_view.getInformationTextArea().setText(totale);
				                //Abilita Input Problem
								_view.getProblemButton().setEnabled(true);
								//Disabilita Verify Problem
					            _view.getVerifyButton().setEnabled(false);
					            //Disabilita Get Model
					            _view.getModelButton().setEnabled(false);
					            //Resetto la Result Area
					            _view.getResultArea().setText("");
					            
					            //Aggiorna FEEDBACK recente
					            _view.refreshFeedback(Constants.getXmlFile().toString());

							// non esiste l'immagine del diagramma UML selezionato	
							if (new File(imageFile).exists())
								_view.getLabel().setIcon(new ImageIcon(imageFile));
							else{
								// Clears any icon from the previous file so an old diagram is not
								// shown next to the new text.
								_view.getLabel().setIcon(null);
								_view.getLabel().setText("                               NO IMAGE LOADED FOR THE SELECTED FILE");
								JOptionPane.showMessageDialog(null, "No image exists for the selected file", "INFORMATION",JOptionPane.INFORMATION_MESSAGE);
							}		
						// errore se il file selezionato non  nel formato consentito
							}else JOptionPane.showMessageDialog(null, "The selected file is not in xml format", "ERROR",JOptionPane.ERROR_MESSAGE);
					}catch (NullPointerException e1) { 
						// A NullPointerException during loading is reported to the user as a
						// format error rather than a crash.
						JOptionPane.showMessageDialog(null,"The selected file is not properly formatted in xml format","ERROR",JOptionPane.ERROR_MESSAGE);
					// errore se il file selezionato non esiste						
					}catch (FileNotFoundException ex) {
						// A missing file gets its own message; other read errors fall through to
						// the IOException branch below.
						JOptionPane.showMessageDialog(null,"The selected file doesn't exist","ERROR",JOptionPane.ERROR_MESSAGE);
					}catch (IOException ex) {
						System.out.println("3");
					}catch (IndexOutOfBoundsException ex) {
						// An IndexOutOfBoundsException is reported with the same format message as
						// the NullPointerException case.
						JOptionPane.showMessageDialog(null,"The selected file is not properly formatted in xml format","ERROR",JOptionPane.ERROR_MESSAGE);
					}
						
				}//end open
			}//end action performed
		});
			
		//Listener per il bottone VERIFY SATISFIABILITY
		_view.getVerifyButton().addActionListener(new ActionListener() {
			// Options stay disabled after verifying until Refresh or Open enables them again, so
			// the solver and UMSCA choice cannot change between Input Problem and Verify.
			public void actionPerformed(ActionEvent e) {	
				// pulizia della _view che contiene il RISULTATO per lo step di verify
				// procede con la verifica
				_view.getResultArea().setText("");
				//Disabilita le opzioni
				_view.getOptions().setEnabled(false);
				// Disabilita "Get Model"
				_view.getModelButton().setEnabled(false);
				// se esiste una soluzione, riporta : "Il diagramma  Finitamente Soddisfacibile..."
				if (CSPSolver.existSolution()){ 
					// Both branches print the same header and selection lists. Only the
					// unsatisfiable branch also appends the solver's solution, and only the
					// satisfiable branch enables Get Model.
					_view.getResultArea().append(Constants.getSolver().getHeader()+"\n\n");
					_view.getResultArea().append("Classes to Verify = "+ Constants.getClassesToVerify()+ "\n\n");
					_view.getResultArea().append("Associations to Verify = "+ Constants.getAssociationsToVerify()+ "\n\n");
					_view.getResultArea().append("THE DIAGRAM IS FINITELY SATISFIABLE\n\n");
					// abilitare "Get Model"
					_view.getModelButton().setEnabled(true);			
				}
				// altrimenti... ("Il diagramma non  Finitamente Soddisfacibile"+ soluzione del solutore)
				else { 
					_view.getResultArea().append(Constants.getSolver().getHeader()+"\n\n");
					_view.getResultArea().append("Classes to Verify = "+ Constants.getClassesToVerify()+ "\n\n");
					_view.getResultArea().append("Associations to Verify = "+ Constants.getAssociationsToVerify()+ "\n\n");
					_view.getResultArea().append("THE DIAGRAM IS FINITELY UN-SATISFIABLE\n\n");
					// On the unsatisfiable path the solver's solution text is appended here, so it
					// appears before the variables and constraints.
					_view.getResultArea().append(Constants.getSolver().getSolution());
				}
				// in ogni caso riporta le variabili e i vincoli generati
				_view.getResultArea().append(Constants.getSolver().printVariablesANDConstraints());
			}
		});	
		
		//Listener per il bottone INPUT PROBLEM 
		_view.getProblemButton().addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			//Pulisco lo schermo 
			_view.getResultArea().setText("");
			// procede con l'input del problema
			// ... alla fine abilita il button "verify satisfiability" se esiste il solutore
			// comunica alla VeriFSAT tutti questi parametri 
			_view.getOptions().setEnabled(false);
			// Everything formalizeModel needs comes from Constants, so the option listeners and
			// the OK button of the selection dialog must have run before this click for their
			// choices to count.
			String result = VeriFSAT.formalizeModel(Constants.getXmlFile(),Constants.getUMSCA_option(), Constants.getSolver_Scelto(), Constants.getClassesToVerify(),Constants.getAssociationsToVerify());
			_view.getResultArea().append(result);
			
			// CSPSolver.exists is a static flag read right after formalizeModel returns; Verify
			// becomes clickable only when it is true.
			if(CSPSolver.exists == true)
	            _view.getVerifyButton().setEnabled(true);
			else
				_view.getVerifyButton().setEnabled(false);
            // Get Model is always locked here, so a new Input Problem needs a new Verify before a
            // model can be shown.
            _view.getModelButton().setEnabled(false);
		}});	
		
		//Listener per il bottone GET MODEL 
		_view.getModelButton().addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			// pulisci schermo
			// riporta il modello (header per il solutore scelto + soluzione)
			_view.getResultArea().setText("");
			// Unlike Verify, this prints only the header and the solution, without the variables
			// and constraints.
			_view.getOptions().setEnabled(false);
			_view.getResultArea().append(Constants.getSolver().getHeader()+"\n\n");
			_view.getResultArea().append(Constants.getSolver().getSolution());
		}});	    
		
		//Listener per il bottone SELECTED OPTION/TYPE CHOCO
		_view.getchocoSolver().addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
				//Aggiorna il solutore dei campi static
				Constants.setSolver_Scelto(Constants.solutori.choco);
		}});

		//Listener per il bottone SELECTED OPTION/UMSCA YES
		_view.getYesType().addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
					//Aggiorna il UMSCA dei campi static
					Constants.setUMSCA_option(true);
		}});
		
		//Listener per il bottone SELECTED OPTION/UMSCA NO
		_view.getNoType().addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
					//Aggiorna il UMSCA dei campi static
					Constants.setUMSCA_option(false);
		}});	

		//Listener per il bottone SELECT CLASS / ASSOCIATION
		_view.getSelClass().addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
						//Variabile utile per TUTTE le selezioni o deselezioni
						boolean  beginning = true;
						//Serve per vedere se la prima volta premo SELECT CLASS / ASSOCIATION
							if ((classArray.length != 0) && (assArray.length != 0)){
								// beginning stays true whenever either array has length zero, as
								// it does after Open resets both. In that case every box starts
								// checked and its name is recorded.
								beginning = false;
							}
							
						//Conta il numero di classi presenti nel file
						// inizializzo l'array di checkBox a delle dimensioni
						classArray = new JCheckBox[CSPaux.getAllClasses().size()];
						// The arrays are sized from the current CSPaux lists; the loops below
						// index the same lists, so each position matches one element.
						assArray = new JCheckBox[CSPaux.getAllAssociations().size()];
						//Crea la finestra di dialogo modale
						dialog = new JDialog(_view.getFrame(),true);
						// Closing with the window control only disposes the dialog, skips OK and
						// leaves Constants unchanged.
						dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
						dialog.setSize(new Dimension(410,360));
						// The dialog is modal on the view's frame, so the setVisible call at the
						// end blocks this listener until the dialog is disposed.
						dialog.setTitle("Verify Finite Satisfiability of");
						dialog.setLayout(new BorderLayout());

					    
					    //INIZIO CONSTRUZIONE ELEMENTI CLASSES
						//Crea un altro JPannel ed lo aggiunge con uno scroll pane al central.
					    JPanel dialogPanels = new JPanel(new GridLayout(CSPaux.getAllClasses().size()+CSPaux.getAllAssociations().size()+2, 1));
					    
					    //PRIMA CHECK BOX
					    dialogPanels.add(new JLabel("List of classes :"));
					    // The grid built above has one row per class and per association plus two
					    // rows for the headings; for example, 4 classes and 3 associations give 9
					    // rows. Outside first-time mode a box is checked only if its name was kept
					    // by the last OK, which restores the previous choice.
					    for (int index = 0 ; index < CSPaux.getAllClasses().size() ; index++){
					    
					    	// Carico il bottone con il nome del bottone uguale al vector delle classi
					    	String name = (String)CSPaux.getAllClasses().elementAt(index);
					    	JCheckBox butt_i = new JCheckBox(name);
					    	//Controlla se  la prima volta che si clicca +
					    	if (beginning){
				    			butt_i.setSelected( true );
				    			classes_selected.add(butt_i.getText());
					    	}//Se contiene che  tra quelle selezionate
					    	else if (classes_selected.contains(butt_i.getText())){
					    			//Selezionalo
					    			butt_i.setSelected(true);
					    		}
				    		
					    
					    	// Aggiunge la checkbox al pannello
							dialogPanels.add(butt_i);
							// Storing at the same index as CSPaux keeps the checkbox order aligned
							// with the class list that OK reads back.
							classArray[index] = butt_i;
							
					    }//end for

					    //FINE CONSTRUZIONE ELEMENTI CLASSES
					    
					    //INIZIO CONSTRUZIONE ELEMENTI ASSOCIATIONS
					    dialogPanels.add(new JLabel("List of associations :"));
					    // The same first-time or restore rule as for classes, applied to
					    // associations.
					    for (int index = 0 ; index < CSPaux.getAllAssociations().size() ; index++){
					    	// Carico il bottone con il nome del bottone uguale al vector delle associazioni
					    	String name = (String)CSPaux.getAllAssociations().elementAt(index);
					    	JCheckBox butt_i = new JCheckBox( name );
					    					    	
					    	//Controlla se  la prima volta che si clicca +
					    	if (beginning){
				    			butt_i.setSelected( true );
				    			associations_selected.add(butt_i.getText());
					    	}//Se contiene che  tra quelle selezionate
					    	else if (associations_selected.contains(butt_i.getText())){
					    			//Selezionalo
					    			butt_i.setSelected(true);
					    		}
					    	// Aggiunge la checkbox al pannello
							dialogPanels.add(butt_i);
							// Aligned with the association list, as classArray is with the class
							// list.
							assArray[index] = butt_i;
					    }//end for
					    //FINE CONSTRUZIONE ELEMENTI ASSOCIATIONS
					    
					    JPanel buttonPanel = new JPanel();
					    
					    //Setta le misure dei bottoni
						ok.setPreferredSize(new Dimension(100,31));
						reset.setPreferredSize(new Dimension(100,31));
						selectAll.setPreferredSize(new Dimension(100,31));
					    
					    //Aggiungi i bottoni al PANNELLO
						buttonPanel.add(ok);
					    // Adding the reused buttons to the new panel moves them out of the panel
					    // of any earlier dialog, because a Swing component has only one parent.
					    buttonPanel.add(reset);
					    buttonPanel.add(selectAll);
					    
					    //Questo Panel con tutte le checkbox va inserito in uno scrollpanel
					    dialogPane = new JScrollPane(dialogPanels);
					    
 
					    // Adds a warning label about an empty selection
					    JLabel label = new JLabel("<html>ATTENTION! If the total number of elements selected is<br>equal to 0, the system calculates (as default) the STRONG SATISFIABILITY</html>");
					    label.setForeground(Color.RED);
						dialog.add(label,BorderLayout.NORTH);
					    // Adds the scrollPane
						dialog.add(dialogPane,BorderLayout.CENTER);
						// Adds the buttonPanel
						dialog.add(buttonPanel,BorderLayout.SOUTH);
					   
						// Blocks here until OK disposes the dialog or the user closes it.
						dialog.setVisible(true);
		}});	
	
		//LISTENER BUTTON OK ACTION CHECK BOX
		ok.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
    		//Nuovi vector per gli elementi selezionati
    		classes_selected = new Vector();
    		// Both vectors are rebuilt from scratch from the checkbox states, in list order, so
    		// unchecked names are dropped. For example, with classes A, B and C and only B
    		// unchecked, the result is [A, C].
    		associations_selected = new Vector();
    		
    		//Controllo se le classi sono settate
	        for( int index = 0; index<classArray.length ; index++ ){
	            JCheckBox butt_i = classArray[index];
	            if( butt_i.isSelected() ) {
	            	classes_selected.add(butt_i.getText());
	            }
	        }//fine for
	        
	        //Controllo se le associazioni sono settate
	        for( int index = 0; index<assArray.length ; index++ ){
	            JCheckBox butt_i = assArray[index];
	            if( butt_i.isSelected() ) {
	            	associations_selected.add(butt_i.getText());
	            }
	        }
	        //Aggiorno i dati selezionati in relazione all'array
			Constants.setClassesToVerify(classes_selected);
			// Only this listener publishes the dialog's choices to Constants, and it does so
			// before closing the dialog.
			Constants.setAssociationsToVerify(associations_selected);
         //Chiudi la scena
         dialog.dispose();
		}});
		
		//LISTENER BUTTON RESET ACTION CHECK BOX
		reset.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {

	        // Reset only unchecks the boxes; nothing is stored until OK is pressed.
	        for( int index = 0; index<classArray.length ; index++ ){
	            JCheckBox butt_i = classArray[index];
	            //deseleziona
	            butt_i.setSelected(false);
	        }//fine for
		    
	        for( int index = 0; index<assArray.length ; index++ ){
	            JCheckBox butt_i = assArray[index];
	            //deseleziona
	            butt_i.setSelected(false);
	        }//fine for
		}});
		    
		//LISTENER BUTTON SELECT ALL ACTION CHECK BOX
		selectAll.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {

	        // Select All checks every box. Like Reset, it changes only what is shown until OK is
	        // pressed.
	        for( int index = 0; index<classArray.length ; index++ ){
	            JCheckBox butt_i = classArray[index];
	            //seleziona
	            	butt_i.setSelected( true );
	        }//fine for
	        
	        for( int index = 0; index<assArray.length ; index++ ){
	            JCheckBox butt_i = assArray[index];
	            //seleziona
	            	butt_i.setSelected( true );
	        }//fine for
	    }});
	    
	}//installListeners
}
