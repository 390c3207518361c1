/*
 * Builds and lays out the main application window: a menu bar with File and Options menus, a left
 * vertical split that puts a diagram image area above a read-only, XML-highlighted text view, a
 * right panel with three action buttons over a result text area, and a status label along the
 * bottom. The constructor assembles all widgets first and only then creates the Handler, passing
 * it this frame. The getters give out the live widgets themselves, so anything that holds the
 * frame can wire listeners or change their state and contents.
 */
package it.uniroma1.dis.mfis.view;

import it.uniroma1.dis.mfis.control.Handler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.jedit.JEditTextArea;
import org.jedit.SyntaxDocument;
import org.jedit.XMLTokenMarker;

public class Container extends JFrame {
	private GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	
	/**
	 * Stays null until _initHandler runs, which the constructor does only after _init has built
	 * every widget.
	 */
	private Handler _handler = null;
	
	private JMenuBar mbar = new JMenuBar();
	private JMenu 
		file = new JMenu ("File");
	private JMenuItem 
		 openMenu	= new JMenuItem("Open"), 
		 refreshMenu= new JMenuItem("Refresh"), 
		 exitMenu	= new JMenuItem("Exit");
	private JMenu options = new JMenu("Options");
	/**
	 * Created here but not placed in any menu or panel by this class.
	 */
	private JComboBox<Object> selClasses = new JComboBox<Object>();
	
	private JMenuItem selClass = new JMenuItem("Verify Finite Satisfiability of");
	private JMenu mode = new JMenu("Unique most specific class assumption");
	private JRadioButton yes = new JRadioButton("Yes");
	private JRadioButton no = new JRadioButton("No");
	/**
	 * Makes Yes and No mutually exclusive, with No selected by default in _init.
	 */
	private ButtonGroup group1 = new ButtonGroup();
	
	private JMenu choosesolver = new JMenu("Choose Solver");
	private JRadioButton choco = new JRadioButton("Choco");
	/**
	 * Holds only the Choco button, so that solver is always the selected one.
	 */
	private ButtonGroup group2 = new ButtonGroup();
	
	private JButton 
		constraintsButton 	= new JButton ("Build Problem"),
		verifyButton 		= new JButton ("Verify Finite Satisfability"),
		modelButton 		= new JButton ("Find a Model");
	
	private JLabel label 			= null;
	
	private JLabel 
		feedbackLabel 		= new JLabel ();
	private JPanel 
		feedbackPanel 		= new JPanel ();
	
	private JSplitPane containerSplitPane = null, splitPane = null;
	private JScrollPane 
		infoScroll = null;
	private JPanel 
		eastPanel = new JPanel(),
		jpgPanel = new JPanel ();
	private JScrollPane 
		jpgScroll = new JScrollPane(jpgPanel);

	private JTextArea 
		resultArea 			= new JTextArea ();
	
	private JEditTextArea informationTextArea= new JEditTextArea ();
	
	private XMLTokenMarker _xml_token_marker = new XMLTokenMarker ();
	private SyntaxDocument syntax_doc = new SyntaxDocument ();
	
	public Container() {
		super("");// (title of the container)
		
		// The widgets must exist before the Handler is built, because the Handler receives this
		// frame and can reach them through the getters.
		_init();
		
		_initHandler();
	}
	
	public void _initHandler() {
		_handler = new Handler(this);
		
	}
	
	public void _init() {
		
		/**
		 * FILE
		 */
		file.add (openMenu);
		file.add (refreshMenu);
		file.addSeparator ();
		file.add (exitMenu);
		mbar.add (file); // file Menu

		// Starts disabled, like the three buttons below, because no class diagram is loaded at
		// startup.
		selClass.setEnabled(false);
		options.add (selClass);
		
		options.add(mode);
		no.setSelected(true);
		group1.add(yes); group1.add(no);
		
		mode.add(yes);
		mode.add(no);
		options.addSeparator();
		
		choco.setSelected(true);
		group2.add(choco);
		
		choosesolver.add(choco);
		options.add(choosesolver);
		
		mbar.add (options);// options menu
		
		constraintsButton.setPreferredSize(new Dimension (200, 35));
		modelButton.setPreferredSize(new Dimension (200, 35));
		verifyButton.setPreferredSize(new Dimension (200, 35));
		
		verifyButton.setEnabled(false);
		modelButton.setEnabled(false);
		constraintsButton.setEnabled(false);
			
		// EAST - making panel to host the JButtons bidding.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout (FlowLayout.CENTER));
		buttonPanel.add(constraintsButton);buttonPanel.add(verifyButton);buttonPanel.add(modelButton);
		
		// Replaces the text area created at field initialisation, so only this instance is placed
		// in the result scroll pane and returned by getResultArea.
		resultArea = new JTextArea();
		resultArea.setOpaque	(false);// Toglie lo sfondo bianco
		resultArea.setVisible	(true);
		resultArea.setEditable(false);
		
		label = new JLabel ("                                        NO CLASS DIAGRAM LOADED");
		jpgPanel.setSize(new Dimension (30, 70));
		jpgPanel.setLayout(new BorderLayout());
		jpgPanel.add(label, BorderLayout.CENTER);
		
		// The new scroll pane takes jpgPanel as its view and replaces the one built at field
		// initialisation; this one is what goes into the split pane and what getJPGscroll returns.
		jpgScroll = new JScrollPane (jpgPanel);
		
		TitledBorder titledBorder = new TitledBorder("Element XML");
		informationTextArea.setBorder(titledBorder);
		
		// The marker is set on both the text area and its document so the XML shown in it is
		// syntax highlighted.
		informationTextArea.setTokenMarker(_xml_token_marker);
		syntax_doc.setTokenMarker(_xml_token_marker);
		informationTextArea.setDocument(syntax_doc);
		
		// The height of 10 is small; the text area's actual size comes from the split pane and
		// divider around it.
		informationTextArea.setPreferredSize(new Dimension ( 400, 10));
		informationTextArea.setBorder(BorderFactory.createLoweredBevelBorder());
		informationTextArea.setOpaque	(false);// Toglie lo sfondo bianco
		informationTextArea.setEditable(false);
		
		infoScroll = new JScrollPane	(informationTextArea);
		infoScroll.setBorder			(BorderFactory.createCompoundBorder(
								  BorderFactory.createTitledBorder("XML Class Diagram"), 
								  BorderFactory.createEmptyBorder(5,5,5,5)));
		// Both outer scroll bars are turned off, so this pane only frames the text area with a
		// titled border.
		infoScroll.setHorizontalScrollBarPolicy	(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		infoScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			
		splitPane = new JSplitPane	(JSplitPane.VERTICAL_SPLIT, /*orientation*/ jpgScroll, infoScroll); 
		
		splitPane.setOneTouchExpandable	(true);
		// Gives the image area the top 300 pixels of the left column, with the XML view below it.
		splitPane.setDividerLocation	(300);
		splitPane.setContinuousLayout(true);
		
		eastPanel.setLayout(new BorderLayout());
		eastPanel.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
		eastPanel.add(buttonPanel, BorderLayout.NORTH);
		
		JScrollPane textPane = new JScrollPane(resultArea); 
		textPane.setBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createTitledBorder("Result Area"), 
				  BorderFactory.createEmptyBorder(5,5,5,5)));
		eastPanel.add(textPane, BorderLayout.CENTER);
			
		/**
		 * FEEDBACK
		 */
		feedbackPanel.setBackground		(new Color (170, 176, 212));
		feedbackPanel.setBorder			(BorderFactory.createLoweredBevelBorder());
		feedbackPanel.setPreferredSize	(new Dimension (14, 20));
		feedbackPanel.setLayout			(new BorderLayout());
		feedbackPanel.add(feedbackLabel	, BorderLayout.CENTER);
		// Shows the literal text null until refreshFeedback reports a loaded file.
		feedbackLabel.setText		("File loaded : "+ "null");
		
		/**
		 * MAIN FRAME SETUP
		 */
		getContentPane().setLayout		(new BorderLayout());
		
		setTitle						("  VeriFSAT - Verify Finite SATisfiability in class diagrams UML");
		setIconImage						(new ImageIcon("images/LOGO_DIAGRAM.gif").getImage());
		// The 1200 by 700 frame at (10, 10) is the starting size; the maximize call at the end of
		// _init then fills the screen.
		setBounds						(10, 10, 1200, 700);
		setDefaultCloseOperation		(JFrame.EXIT_ON_CLOSE);// Exit As default Close operation.
		setVisible						(true);
		setJMenuBar						(mbar); // Add a menu bar
		
		// Splits the window into the image and XML column on the left and the button and result
		// panel on the right.
		containerSplitPane = new JSplitPane	(JSplitPane.HORIZONTAL_SPLIT, /*orientation*/ 
											splitPane, eastPanel); 
		containerSplitPane.setOneTouchExpandable	(true);
		containerSplitPane.setContinuousLayout(true);
		
		getContentPane().add(containerSplitPane	, BorderLayout.CENTER);
		getContentPane().add(feedbackPanel		, BorderLayout.SOUTH	  );
		
		// Maximize the JFRAME
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// The split pane and the feedback panel were added after setVisible, so the frame lays them out again.
		validate();
	}
	

	/**
	 * Returns the same object, typed as a plain JFrame.
	 */
	public JFrame getFrame() {
		return this;
	}
	
	public JLabel getLabel() {
		return label;
	}

	/**
	 * Only replaces the field; the label already added to jpgPanel stays in the layout unless the
	 * caller swaps it as well.
	 */
	public void setLabel(JLabel lab) {
		label = lab;
	}


	public JPanel getEastPanel() {
		return eastPanel;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * Only replaces the field; the frame still shows the split pane that was placed in
	 * containerSplitPane by _init.
	 */
	public void setSplitPane(JSplitPane pane) {
		splitPane = pane;
	}
	
	public JScrollPane getJPGscroll() {
		return jpgScroll;
	}

	/**
	 * Only replaces the field; the scroll pane inside splitPane stays the same unless the caller
	 * also puts the new one in.
	 */
	public void setJPGscroll(JScrollPane jpgScrollPane) {
		jpgScroll = jpgScrollPane;
	}
	
	public JMenuItem getOpenMenu() {
		return openMenu;
	}
	
	public JMenuItem getExitMenu() {
		return exitMenu;
	}
	
	public JMenuItem getRefreshMenu() {
		return refreshMenu;
	}
		
	public JButton getProblemButton() {
		return constraintsButton;
	}
	
	public JButton getModelButton() {
		return modelButton;
	}
		
	public JButton getVerifyButton() {
		return verifyButton;
	}

	/**
	 * @return the resultArea
	 */
	public JTextArea getResultArea() {
		return resultArea;
	}

	/**
	 * @return the infoScroll
	 */
	public JScrollPane getInfoScroll() {
		return infoScroll;
	}

	/**
	 * @return the informationTextArea
	 */
	public JEditTextArea getInformationTextArea() {
		return informationTextArea;
	}

	/**
	 * @param informationTextArea the informationTextArea to set
	 */
	public void setInformationTextArea(JEditTextArea informationTextArea) {
		// Only replaces the field; infoScroll still wraps the text area created with this frame.
		this.informationTextArea = informationTextArea;
	}

	/**
	 * Passing null shows the text null, the same as the startup state.
	 */
	public void refreshFeedback(String xmlFile) {
		feedbackLabel.setText("File loaded : " + xmlFile);
	}

	/**
	 * @return the options
	 */
	public JMenu getOptions() {
		return options;
	}

	public JRadioButton getchocoSolver() {
		return choco;
	}

	/**
	 * @return the yes
	 */
	public JRadioButton getYesType() {
		return yes;
	}

	/**
	 * @return the no
	 */
	public JRadioButton getNoType() {
		return no;
	}

	/**
	 * The item starts disabled; whoever holds the frame must enable it.
	 */
	public JMenuItem getSelClass() {
		return selClass;
	}
	
	
}
