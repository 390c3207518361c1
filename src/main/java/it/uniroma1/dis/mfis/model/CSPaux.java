/*
 * Builds and solves a constraint problem from a UML class diagram held as a JDOM document, with
 * one boolean-like solver variable per class. getLegalType is the entry point. It reads classes
 * and generalization/isa elements into static structures, then posts child-implies-parent,
 * disjoint and complete constraints. It groups classes that share a generalization into connected
 * components and posts pairwise constraints across components, and optionally within them. The
 * static fields are shared between calls: isParent and countRoles read the document saved by
 * getLegalType, and isCreated reads the class list filled by createStructures or getAllClasses.
 */
package it.uniroma1.dis.mfis.model;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * @Description This class is a supporter of Constraint Solver, it creates all the constraints that the solver has to satisfy and finds
 * a legal type for each class of the UML class diagram.
 */
public class CSPaux {
	
	
	/**
	 * Written only by isParent, which can only set it to true, so every top-level isParent call
	 * must be preceded by founded = false.
	 */
	private static boolean founded = false;
	
	 /*this is a vector of class names of the UML class diagram that were not found in any of the legal
	  * connected components checked by isCreated
	 */
	private static Vector not_legal_classes = new Vector(); 
	 /*this is a vector of class name of the UML class diagram with their brothers in the inheritance hierarchy.*/
	private static Vector brothers = new Vector();
	/*This is a matrix that contains all the generalizations and isa relations of the class diagram*/
	private static String[][] generalizations = null;
   /* This is a vector of String that contains the name of all the classes of the class diagram*/
	private static Vector classes = null;
	/*This is a vector of vectors of String thar contains all the name of the classes of a connected component*/
	private static Vector componentiConnesse = null;
   /*This is Copy of the UML class diagram as a JDom document*/
	private static Document copy_of_document = null;
	
	
/**
 * This is the main method of this class, it asks to the Constraint Solver to return a solution of the constraints
 * built from the class diagram got as parameter
 * @param document The UML class diagram as a JDom document
 * @return The vector that contains the solution of String the Constraint Solver got
*/
	
	
	protected static Vector getLegalType(Document document){
		
		// Kept because isParent (through isFather) and countRoles read the diagram from this field
		// instead of taking it as a parameter.
		copy_of_document=document;
		componentiConnesse = new Vector();
		Iterator componentiIterator = null; //iteratore su vector di elementi
		Vector comp = null;
		// A new model and solver are made on every call, before any variable or constraint is
		// added to them.
		Constants.getSolver().createModel();
		Constants.getSolver().createSolver();
		
		createStructures(document);
		// Must follow createStructures, because it creates a variable for each name in the classes
		// vector that createStructures fills.
		createVariables();
		
		// A copy is taken so that removing classes seen in generalizations leaves classes
		// untouched; whatever is left becomes a singleton component below.
		Vector classes_aux=(Vector)classes.clone();
		
		// scorro sulle generalizzazioni
		//rappresenta le disgiunzioni che voglio rispettare
		for(int y =0; generalizations[y][0]!=null; y++){
			// comp collects the parent and children of the current row. Iteration stops at the
			// all-null extra row that createStructures allocates past the last generalization.
			comp = new Vector();
			
			 //metto il padre nella variabile padre
			String padre = generalizations[y][2];
			
			//ora metto tutti i figli della generalizzazione nella mia variabile children
		    Vector figli = getChildren (padre , y) ;
			
		    //creo degli iteratori al mio vector children
			Iterator children_iterator = figli.iterator();
			// Sized to the child count so the disjoint and complete constraints receive exactly
			// this row's children, in document order.
			String[] children_array = new String[figli.size()];
			int index = 0;
			
			comp.add(padre);
			
			//ora per ogni figlio di questa generalizzazione costruisco constraint
            if(classes_aux.contains(padre))
            	classes_aux.remove(padre);
			
			while(children_iterator.hasNext()){
				 String figlio = (String)children_iterator.next();
				
				 //obbligo il solver al vincolo che 
				 //se il figlio è persistente allora lo è anche il padre
				 Constants.getSolver().EQvar1impliesEQvar2(figlio,padre);
				 
				 // index advances only here, so it ends equal to figli.size() and fills
				 // children_array exactly.
				 children_array[index] = figlio;
				 index++;
				 
				 comp.add(figlio);
				if(classes_aux.contains(figlio))
	            	classes_aux.remove(figlio);
	            
	           
			}//end while
				
			// Rows built from isa elements always store "false" in both flags, so only
			// generalization elements can add these two constraints.
			if(generalizations[y][0].equalsIgnoreCase("true"))
				//vincolo di disgiunzione
				Constants.getSolver().createDISJOINTconstraint(children_array);
				
			if(generalizations[y][1].equalsIgnoreCase("true"))
				//vincolo di coinvolgimento
				Constants.getSolver().createCOMPLETEconstraint(padre, children_array);
		
						
			// Merges comp into the first existing component that shares any class with it, adding
			// only the classes it lacks. For example, with components [[A,B]] and a row B -> C,
			// the result is [[A,B,C]]. Any later component that shares a class is joined to that
			// first one and dropped. If no shared class is found, comp is kept as a new
			// component.
			componentiIterator =  componentiConnesse.iterator();
			boolean found = false;
			
			while(componentiIterator.hasNext() && !found){			
				Vector comp2 = (Vector)componentiIterator.next();
				Iterator compIterator = comp.iterator();
				while (compIterator.hasNext() && !found){
					String classe = (String)compIterator.next();
					if(comp2.contains(classe)){
						
						Iterator comp_aux_iterator =  comp.iterator();
						found=true;
						//una classe è già presente in comp2: unisco le due componenti
						while(comp_aux_iterator.hasNext()){
							String class_aux = (String)comp_aux_iterator.next();
							if(!comp2.contains(class_aux))
								comp2.add(class_aux);
						}
						comp = comp2;
					}
				}
			}
			while(found && componentiIterator.hasNext()){
				Vector comp3 = (Vector)componentiIterator.next();
				if(!Collections.disjoint(comp, comp3)){
					comp3.removeAll(comp);
					comp.addAll(comp3);
					componentiIterator.remove();
				}
			}
			
			// found is still false only when no existing component contained any class of comp.
			if(found==false){
				//se non ho trovato nessuna componente in comune, aggiungo una nuova componente
				componentiConnesse.add(comp);
			}
		}//chiudo il for delle generalizzazioni
					
		
	Constants.getSolver().sumALLvariables();
	
	/*ora inserisco tutte le classi rimaste che non so state mai prese in considerazioni perchè non avevano 
	 * relazioni di geeralizzazione
	 */
	
	Iterator classes_iterator = classes_aux.iterator();
	// Each class that appears in no generalization or isa row becomes a component of its own.
	while (classes_iterator.hasNext()){
		Vector v = new Vector();
		v.add(classes_iterator.next());
		componentiConnesse.add(v);
	}

	//creo di disequazioni
	//non è detto ci siano vincoli di elementi in un componente sono potrebbero essercene di intercomponente
	for(int x=0; x<componentiConnesse.size(); x++){
		// For every pair of components x < z, each class of x is paired with each class of z. For
		// example, [[A,B],[C],[D]] gives (A,C), (A,D), (B,C), (B,D).
		Vector v1 = (Vector)componentiConnesse.elementAt(x);
		 int z= x+1;
		Iterator v1_iterator = v1.iterator();
		
		while(v1_iterator.hasNext()){
		
			String cl1 = (String)v1_iterator.next();
			
			while(z<componentiConnesse.size()){
				Vector v2 = (Vector)componentiConnesse.elementAt(z);
				 
				Iterator v2_iterator = v2.iterator();
				while(v2_iterator.hasNext()){
					
					String cl2 = (String)v2_iterator.next();
					Constants.getSolver().NOT_EQvar1_AND_EQvar2(cl1,  cl2);
				} //chiudi v2 iterator
				 z++;
				
			}
			
			// The inner loop left z at the end of the list, so z is reset before moving to the
			// next class of the same component.
			z=x+1;
		}//ch=iudi v1 iterator
		
	}//chiudi for x
	
	 
	
	// Applies only when the UMSCA option is set. Within each component of two or more classes,
	// every pair not related by ancestry gets the same constraint. For example, in [P,C1,C2] where
	// P is the parent of C1 and C2, only (C1,C2) is constrained.
	if(Constants.getUMSCA_option()){
	componentiIterator =  componentiConnesse.iterator();
	while(componentiIterator.hasNext()){
		
		Vector v = (Vector)componentiIterator.next();
		int u=0;
		int g =u+1;
		
		while (u<v.size() && v.size()>1){
			
			for ( g= u+1; g<v.size(); g++){
				String cl1 = (String)v.elementAt(u);
				String cl2 = (String)v.elementAt(g);
			    // Reset is required because isParent only ever sets the flag to true and returns
			    // its accumulated value.
			    founded = false;
				
				if(!isParent(cl1,cl2)){
					Constants.getSolver().NOT_EQvar1_AND_EQvar2(cl1,  cl2);
				}
			}// chiudi g
			u++;
		}// chiudi u
	}//chiudi while sulle componenti..
	}//chiudi if
	
  // Whatever the solver returns is passed back unchanged to the caller.
  return Constants.getSolver().getSolutionCSPauxiliar();
}
	

	/*
	 * @description create the generalizations matrix which contains all the 
	 * necessary informations about the generalizations [0] [1] [2] children
	 * for example:
	 * ----------------------------------
	 * | false | true | classA | classB |
	 * ----------------------------------
	 * where [0] that can be true or false is the flag of the disjoint constraint
	 * where [1] that can be true or false is the flag of the complete constraint
	 * where [2] is the parent of the generalization
	 * where [3] the first child class of the generalization
	 * where [...] the others.
	 * @param document param xml in JDom Document
	 */
	private static void createStructures(Document document){
		// Only direct children of the root's components element are read; classes and relations
		// nested elsewhere are not seen.
		Element compElement = document.getRootElement().getChild("components");
		List children = compElement.getChildren();
		Iterator main_iterator = children.iterator();
		classes = new Vector();
		brothers = new Vector();
		Element element;
		int i =0;
		// One row per generalization or isa, plus an extra row that stays null to end the loops.
		// There are columns for two flags and the parent, plus one per class. For example, 2
		// generalizations and 4 classes give a 3 x 7 matrix.
		generalizations = new String[countClassDiagramGeneralizations(document)+1][countClassDiagramClasses(document)+2+1];//2 flags +1 parent
		
		while (main_iterator.hasNext()) {
			element = (Element) main_iterator.next();
			
			// Classes are identified by their identifierName attribute, while generalization and
			// isa elements refer to classes by element text.
			if (element.getName().equalsIgnoreCase("class")){
				classes.add(element.getAttributeValue("identifierName"));
				
			}else if(element.getName().equalsIgnoreCase("generalization")) {
				
				//first flag
				if ( element.getAttributeValue("disjoint").equalsIgnoreCase("false")) 
					generalizations[i][0] = "false"; 
				else
					generalizations[i][0] = "true";
				
				//second flag
				if ( element.getAttributeValue("complete").equalsIgnoreCase("false")) 
					generalizations[i][1] = "false"; 
				else
					generalizations[i][1] = "true";
				
				//parent of the generalization
				String baseclass_name = element.getChildText("baseClass"); //classe pare
				// Any disjoint or complete value other than "false" (case-insensitive) was stored
				// above as "true".
				generalizations[i][2]= baseclass_name;
				
				//children of the generalization
				Iterator subclasses_iterator = element.getChild("subClasses").getChildren().iterator();
				
				// Children start at column 3 because columns 0, 1 and 2 hold the disjoint flag,
				// the complete flag and the parent.
				int j= 3; //i primi elementi della generalizzazione che vado a inserire 
				/*
				 * 0: flag di disgiunzione
				 * 1: flag di coinvolgimento
				 * 2: radice
				 */
				
				Vector brothers_i = new Vector();
				while (subclasses_iterator.hasNext()) {
					Element subclass = (Element) subclasses_iterator.next();
					String subclass_name = subclass.getText();
					brothers_i.add(subclass_name);
					generalizations[i][j]= subclass_name;
					j++;
				}//end while
				
				// This vector is added for generalization elements only, so its position does not
				// line up with matrix rows once isa rows are interleaved.
				brothers.add(brothers_i);
				i++;
			}
			
			else if(element.getName().equalsIgnoreCase("isa")) {
				
				// An isa element contributes only its first subClass child, so each isa row has
				// exactly one child in column 3.
				String subclass_name = element.getChild("subClasses").getChildText("subClass");
				String baseclass_name = element.getChildText("baseClass");
				generalizations[i][0] = "false"; //first flag
				generalizations[i][1]="false";  //second flag
				generalizations[i][2]=baseclass_name; //parent class
				generalizations[i][3]=subclass_name;  //only one child
				
				//here I don't need to add vector for any brother of this vector
				i++;
			}
			
		}
	}
	
	
	
/**
 * @Description this method creates a boolean variable for each class of the UML conceptual schema 
 */
	private static void createVariables(){
		
		// Iterates the classes vector in document order, so variables are created in the same
		// order as the class elements appear.
		Iterator i = classes.iterator();
		while(i.hasNext()){
			String c2 = (String)i.next();
			Constants.getSolver().createINT_BOOLEANvar(c2);
		}
	
	}
	
	/*
	 * @description counts the number of generalizations and isa of the class diagram
	 * @param document param xml in JDom Document
	 * @return number of generalization
	 */
	private static int countClassDiagramGeneralizations(Document document) {
		// Both generalization and isa elements are counted, because both produce a matrix row.
		int count = 0;
		Element compElement = document.getRootElement().getChild("components");
		List children = compElement.getChildren();
		Iterator main_iterator = children.iterator();
		Element element;
		while (main_iterator.hasNext()) {
			element = (Element) main_iterator.next();
			
	
			if (element.getName().equalsIgnoreCase("generalization")){
				count++;
			}else if (element.getName().equalsIgnoreCase("isa")){
				count++;
			}
		}//end while
		return count;
	}
	
	
	/*
	 * @description check if the class c is father or not
	 * @param document param xml in JDom Document
	 * @param class name 
	 * @return true if the class with name class_name is the parent of a generalization/isa or false otherwise
	 */
		protected static boolean isFather(Document document, String class_name) {
			// Reads the document saved in copy_of_document when called from isParent. It returns
			// true at the first generalization or isa whose baseClass text matches, ignoring case.
			Element compElement = document.getRootElement().getChild("components");
			List children = compElement.getChildren();
			Iterator main_iterator = children.iterator();
			Element element;
			while (main_iterator.hasNext()) {
				element = (Element) main_iterator.next();
				if (element.getName().equalsIgnoreCase("generalization")){
						String baseclass_name = element.getChildText("baseClass"); //classe pare
						if (baseclass_name.equalsIgnoreCase(class_name)) 
							return true;
				}else if (element.getName().equalsIgnoreCase("isa")){
					String baseclass_name = element.getChildText("baseClass"); //classe pare
					if (baseclass_name.equalsIgnoreCase(class_name)) 
						return true;
				}
			}//end while
			return false;
		}
		

		/*
		 * @description check if the class c is a child or not
		 * @param document param xml in JDom Document
		 * @param class name 
		 * @return true if the class with name class_name is a children otherwise  false
		 */
			protected static boolean isAchild(Document document, String class_name) {
				// Looks at every subClass of a generalization but only the first subClass of an
				// isa, matching names without regard to case.
				Element compElement = document.getRootElement().getChild("components");
				List children = compElement.getChildren();
				Iterator main_iterator = children.iterator();
				Element element;
				while (main_iterator.hasNext()) {
					
					element = (Element) main_iterator.next();
					if (element.getName().equalsIgnoreCase("generalization")){
							Iterator subclasses_iterator = element.getChild("subClasses").getChildren().iterator();
							Element subclass;
							while (subclasses_iterator.hasNext()) {
								subclass = (Element) subclasses_iterator.next();
									
										String subclass_name = subclass.getText();
										if (subclass_name.equalsIgnoreCase(class_name)) 
										return true;
							}//end while
					}//end if
					
					else if (element.getName().equalsIgnoreCase("isa")){
						String subclass_name = element.getChild("subClasses").getChildText("subClass"); //classe pare
						if (subclass_name.equalsIgnoreCase(class_name)) 
							return true;
					}
				}//end while
				return false;
			}
		
			
	/*
	 * @description check if one of the two classes is an ancestor of the other in the inheritance tree
	 * @param c1 class name
	 * @param c2 class name
	 * @return true if c1 is an ancestor of c2 or c2 is an ancestor of c1
	 */		
			
protected static boolean isParent(String c1, String c2){
	
	//se c1 è padre
	if(isFather(copy_of_document, c1)){
		
		// Walks down from c1. A direct child equal to c2 sets founded. Any other child is searched
		// recursively, which reaches grandchildren at any depth through the shared flag rather
		// than through return values.
		Vector figli1 = getChildren(c1);
		Iterator figli1_iterator = figli1.iterator();
		String figlio1;
		while (figli1_iterator.hasNext()){
		    figlio1 = (String)figli1_iterator.next();
			// e c2 è uno dei suoi figli
			if (figlio1.equalsIgnoreCase(c2)){
				founded = true;
			} 
			//altrimenti potrebbe essere un figlio di un figlio
			else{
				isParent(figlio1,c2);
			}
			
		}
	}
	
	//se c2 è padre
	if(isFather(copy_of_document, c2)){
		
		// The same walk is run from c2 so that the order of the two arguments does not matter.
		Vector figli2 = getChildren(c2);
		Iterator figli2_iterator = figli2.iterator();
		String figlio2;
		while (figli2_iterator.hasNext()){
		    figlio2 = (String)figli2_iterator.next();
			// e c1 è uno dei suoi figli
			if (figlio2.equalsIgnoreCase(c1)){
				founded = true;
			} 
			//altrimenti potrebbe essere un figlio di un figlio
			else{
				isParent(figlio2,c1);
			}
			
		}
	}
	// Returns the shared flag, which may have been set by any recursive call rather than by this
	// frame.
	return founded;
	}

	/**
	 * Used only to size the matrix columns, so every row has room for as many children as there
	 * are classes.
	 */
	private static int countClassDiagramClasses(Document document) {
		int count = 0;
		Element compElement = document.getRootElement().getChild("components");
		List children = compElement.getChildren();
		Iterator main_iterator = children.iterator();
		Element element;
		while (main_iterator.hasNext()) {
			element = (Element) main_iterator.next();
			
	
			if (element.getName().equalsIgnoreCase("class")){
				count++;
			}
		}//fine while
		return count;
	}
	
	
	/**
	 * Gathers children from every row whose parent matches, ignoring case. A class that is the
	 * parent of several generalizations therefore gets all their children together.
	 */
	private static Vector getChildren( String base_class) {
		Vector children = new Vector();
		for (int i =0; generalizations[i][0]!=null; i++){
				if (generalizations[i][2].equalsIgnoreCase(base_class)) {
					for (int k =3; generalizations[i][k]!=null; k++){
						children.add(generalizations[i][k]);
					}
				}
		}//end for
		return children;
	}

	/**
	 * Reads only row i; base_class is not used to choose or check the row.
	 */
	private static Vector getChildren( String base_class, int i) {
		Vector children = new Vector();
			for (int k =3; generalizations[i][k]!=null; k++){
					children.add(generalizations[i][k]);
				
			}
		return children;
	}
	
	/*
	 * @description counts the number of roles that an association has
	 * @param association name 
	 * @return number of member of the association has association_name 
	 */
		protected static int countRoles(String association_name) {
			// Requires getLegalType to have run, since it reads copy_of_document. Counts every
			// child of the roles element, and if several associations share the name ignoring
			// case, their counts are added together.
			int count = 0;
			Element compElement = copy_of_document.getRootElement().getChild("components");
			List children = compElement.getChildren();
			Iterator main_iterator = children.iterator();
			Element element;
			while (main_iterator.hasNext()) {
				element = (Element) main_iterator.next();

				if (element.getName().equalsIgnoreCase("association") &&(element.getChildText("name").equalsIgnoreCase(association_name))) {
					Element roles = element.getChild("roles");
					Iterator participants_iterator = roles.getChildren().iterator();
					while (participants_iterator.hasNext()) {
							participants_iterator.next();
							count++;
					}//end while
				}//end if
			}//end while
			return count;
		}

		

			
	
/*
 * @description be careful with this method, and check the variable solverScelto !!!
 */
		protected static void useSolver() {
			// The solver is replaced only when the chosen solver's name is "Choco" ignoring case;
			// otherwise the current solver is left as it is.
			if (Constants.getSolver_Scelto().name().equalsIgnoreCase("Choco")){
				Constants.setSolver(new ChocoSolver());
			}
		}

	


	/**
	 * Returns the shared vector itself, so changes made by a caller are seen by this class.
	 */
	protected static Vector getAllBrothers() {
		return brothers;
	}



	/**
	 * Holds the components of the most recent getLegalType call, or null if it has not run.
	 */
	protected static Vector getComponentiConnesse() {
		return componentiConnesse;
	}
	
	/**
	 * Re-parses the file from Constants and overwrites the shared classes vector, which isCreated
	 * falls back on. Returns null if parsing throws JDOMException.
	 */
	public static Vector getAllClasses() {
		classes = new Vector();
		Document document_a;
		
		SAXBuilder builder = new SAXBuilder();
		
		try {
			document_a = builder.build(Constants.getXmlFile());
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		}
		
		Element compElement = document_a.getRootElement().getChild("components");
		List children = compElement.getChildren();
		Iterator main_iterator = children.iterator();
		Element element;
		while (main_iterator.hasNext()) {
			element = (Element) main_iterator.next();
			if (element.getName().equalsIgnoreCase("class")){
				classes.add(element.getAttributeValue("identifierName"));
			}
		}//fine while
		return classes;
	}

	

	protected static boolean isCreated(Vector compConnesseLegali, Vector cl){
		// Checks each class from cl, or from the shared classes vector when cl is empty, against
		// every name in every component. It returns true only if all are found, and true when
		// there are no classes to check.
		not_legal_classes = new Vector();
		boolean creato= true;
		Iterator classes_iterator;
		if(cl.size()!=0)
			classes_iterator = cl.iterator();
		else
			classes_iterator = classes.iterator();
		Iterator it_1;
		Iterator it_2;
		String class_i_low;
		String c_i_low;
		String class_i;
		String c_i;
		boolean trovato;
		Vector comp_iesima;
		
		//scorro sulle classi
		while (classes_iterator.hasNext()){
			 trovato = false;
			 class_i = (String)classes_iterator.next();
			 class_i_low = class_i.toLowerCase();
			 it_1 =compConnesseLegali.iterator();
			//scorro sulle componenti connesse privilegiate
			 while (it_1.hasNext()){
				
				 comp_iesima = (Vector)it_1.next();
				it_2 = comp_iesima.iterator();
				while(it_2.hasNext()){
				 c_i =(String) it_2.next();
				 c_i_low = c_i.toLowerCase();
					 // The match is case-insensitive, on a whole "_"-separated name of the type. For
					 // example, class "Car" is not found in a component containing only "SportsCar".
					 if(isInType(class_i_low, c_i_low)){
						trovato=true;
					}
				}
			 }
			 // Once a class is missing, creato stays false, but the loop continues so every
			 // missing class is recorded.
			 creato = creato && trovato;
			 if (!trovato){
				 not_legal_classes.add(class_i);
			 }
		}
	
			 return creato;
	}

	/**
	 * Re-parses the same file as getAllClasses and collects the name text of each association
	 * element. Returns null on JDOMException.
	 */
	public static Vector getAllAssociations() {
		
		Vector associations = new Vector();
		Document document_a;
		
		SAXBuilder builder = new SAXBuilder();
		try {
			document_a = builder.build(Constants.getXmlFile());
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		}
	
		Element compElement = document_a.getRootElement().getChild("components");
		List children = compElement.getChildren();
		Iterator main_iterator = children.iterator();
		Element element;
		while (main_iterator.hasNext()) {
			element = (Element) main_iterator.next();
			if (element.getName().equalsIgnoreCase("association")){
				associations.add(element.getChildText("name"));
			}
		}//fine while
		return associations;
	}

	/**
	 * Tells whether class_name is one of the "_"-separated names of the legal type, so that "Car"
	 * is in "Car_Vehicle" but not in "SportsCar".
	 */
	protected static boolean isInType(String class_name, String type) {
		return ("_"+type+"_").contains("_"+class_name+"_");
	}

	/**
	 * Returns the live vector filled by the last isCreated call, not a copy.
	 */
	protected static Vector getNOTLegalClasses() {
		return not_legal_classes;
	}	
}
