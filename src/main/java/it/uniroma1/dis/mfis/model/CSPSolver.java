/*
 * Turns a class diagram read from XML into an integer constraint model for a finite-satisfiability
 * check, and renders the same constraints as readable text. readXMLFile first stores the
 * verification settings in Constants and parses the document. It then creates class variables for
 * each legal connected component and, for each association, association variables with product,
 * minimum and maximum multiplicity constraints on the solver held by Constants. existSolution then
 * queries that solver and records the outcome in static state, which getSolution reads to build
 * its report, so the calls must run in that order. All state is static and shared across calls.
 */
package it.uniroma1.dis.mfis.model;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class CSPSolver
{
		
	/**
	 * Parsed XML diagram from the latest readXMLFile call; it is also handed to Constants as the
	 * main document.
	 */
	private static Document _document = null;	
	/**
	 * Outcome of the last solver query made by existSolution; it starts false, so getSolution
	 * reports unsatisfiable until existSolution has found a solution.
	 */
	private static boolean _existSol = false;
	/**
	 * Set by readXMLFile to whether the classes to verify have a legal instantiation; when false,
	 * existSolution answers false without consulting the solver.
	 */
	public static boolean exists = true;
		
	
	/**
	 * Builds the constraint model on the chosen solver and returns its text form. It returns null
	 * when parsing throws a JDOMException, and only the settings plus the non-legal classes when
	 * exists turns false. Empty classesToVerify and associationsToVerify together mean verify
	 * every class and association; if only one is empty, both are used as given.
	 */
	protected static String readXMLFile(File xmlFile, boolean umsca, Constants.solutori solver, 
			Vector classesToVerify, Vector associationsToVerify)
	{		
		//Inizializzazioni 
		String result;
		String abstract_header; // Abstract
		String mult_array[];
		Vector mults; /** vector of combinations of the role classes */
		Vector v; /** set of combination for cartesian mult */ 
		Vector vc_iterator; 
		String ass_var; /** association variable in LP model */ 
		int avh;
		int r_number;
		int c_number;
	    int m;
	    
	    // Impostazioni della verifica
	    Constants.setXmlFile(xmlFile);
	    Constants.setUMSCA_option(umsca);
	    Constants.setSolver_Scelto(solver);
	    if ((classesToVerify.size() == 0) && (associationsToVerify.size() == 0))
	    {
	    	Constants.setClassesToVerify(CSPaux.getAllClasses());
		    Constants.setAssociationsToVerify(CSPaux.getAllAssociations());
	    }
	    else
	    {
	    	Constants.setClassesToVerify(classesToVerify);
	    	Constants.setAssociationsToVerify(associationsToVerify);
	    }
	    
	    CSPaux.useSolver();
		
	    // Lettura file XML
		SAXBuilder builder = new SAXBuilder();		
		try 
		{
		   // A JDOMException here prints its trace and returns null before the solver is refreshed
		   // or filled.
		   _document = builder.build(Constants.getXmlFile());
		} 
		catch (JDOMException e) 
		{	
			e.printStackTrace();
			return null;
		}		
		
		Constants.setMainDocument(_document);		
		
		// Legal types are name strings; below, a class belongs to a type when the class name is one
		// of the type's "_"-separated names.
		Vector legal_types = CSPaux.getLegalType(_document);
	    Vector brothers = CSPaux.getAllBrothers();
	    
	    // Refresh del solver scelto, prima di inserire le regole
	    Constants.getSolver().refreshModel();	      
	    Constants.getSolver().refreshSolver();
	    
	    // Verifico se esiste almeno un'istanziazione
	    
	    Vector componentiConnesse = CSPaux.getComponentiConnesse();
	    // For each connected component, holds the legal types whose string contains one of its
	    // classes. Matching is by whole name, and each type is added at most once per component.
	    Vector componenti_connesse_legali = new Vector();
	    Iterator componentiIterator = componentiConnesse.iterator();
	    // Per ogni componente connessa
	    while (componentiIterator.hasNext())
	    {
	    	Vector componente_i = (Vector) componentiIterator.next();
	    	Iterator cmp_Iterator = componente_i.iterator();
	    	Vector componente_legale_i = new Vector();
	    	// faccio l'intersezione tra le classi componenti la componente con le legal
	    	// per ogni elemento appartenente alla componente connessa
	    	while (cmp_Iterator.hasNext())
	    	{
	    		String elem_i_comp = (String) cmp_Iterator.next();
	    		Iterator legalt_iterator = legal_types.iterator();
		    	while (legalt_iterator.hasNext())
		    	{
		    		String legal_i = (String) legalt_iterator.next();
		    		if (CSPaux.isInType(elem_i_comp, legal_i) && !componente_legale_i.contains(legal_i))
		    			componente_legale_i.add(legal_i);
		    	}		    	
	    	}
	    	componenti_connesse_legali.add(componente_legale_i);
	    }
	    
	    exists = CSPaux.isCreated(componenti_connesse_legali, Constants.getClassesToVerify());
	    
	    // ABSTRACT DELLE IMPOSTAZIONI DELLA VERIFICA
	    abstract_header = "Classes to Verify = " + Constants.getClassesToVerify() + "\n\n";
	    abstract_header = abstract_header + "Associations to Verify = " + Constants.getAssociationsToVerify() + "\n\n";
		
		if (!exists)
		{			
			result = abstract_header;
			result = result + "\n\nTHIS LIST OF CLASSES : " +  CSPaux.getNOTLegalClasses() + " HAVEN'T A LEGAL INSTANTIATION\n\n";
			return result;
		}
		
		// premessa accumulates the readable class-variable bounds that open the returned text.
		String premessa = abstract_header + "CREATION OF CLASS VARIABLES :\n\n";  
		
		Iterator it_com_leg = componenti_connesse_legali.iterator();
		while (it_com_leg.hasNext())
		{			
			Vector comp_leg_i = (Vector) it_com_leg.next();
			// se la cardinalità è 1 posso non fare la verifica in quanto
			// la soddisfacibilità non sarà intaccata da vincoli cardinalità 0
			if (comp_leg_i.size() == 1)
			{
				String var_iesima = (String) comp_leg_i.elementAt(0);
				boolean created = false;
				Iterator objects_iterator = Constants.getClassesToVerify().iterator();				
				while (objects_iterator.hasNext())
				{
					String object_name = (String) objects_iterator.next();
					if (CSPaux.isInType(object_name, var_iesima))
					{					
						premessa = premessa + var_iesima + " >=1 \n";	
						Constants.getSolver().createPOSITIVEvar(var_iesima);
						created = true;
						break;
					}	
				}
				// se non ancora creata la creo come non negativa
				if (!created)
				{
					premessa = premessa + var_iesima + " >=0 \n";	
					Constants.getSolver().createNOTNEGATIVEvar(var_iesima);
				}
			}
			else
			{	
				// Se almeno una variabile della componente corrisponde ad una variabile in ClassesToVerify
				// allora creo questa componente. 
				//Verifico se esiste una classe in questa componente che appartiene
				//all'insieme delle classi da verificare.
				
				boolean classToVerifyFounded = false; 
				// Collects only the types that contain a class to verify; yx counts them, and
				// slots from yx onward stay null.
				String array_to_sum[] = new String[comp_leg_i.size()];
				Iterator comp_iesima = comp_leg_i.iterator();
				int yx = 0;
				while (comp_iesima.hasNext())
				{					
					boolean classToVerifyFounded2 = false;
					String var_iesima = (String) comp_iesima.next();
					Iterator objects_iterator = Constants.getClassesToVerify().iterator();
					while (objects_iterator.hasNext())
					{
						String object_name = (String) objects_iterator.next();
						if (CSPaux.isInType(object_name, var_iesima))
						{	
							classToVerifyFounded = true;
							classToVerifyFounded2 = true;
							break;
						}
					}
					// non è una variabile positiva
					premessa = premessa + var_iesima + " >=0 \n";
					Constants.getSolver().createNOTNEGATIVEvar(var_iesima);
					if (classToVerifyFounded2)
					{
						array_to_sum[yx] = var_iesima;
						yx++;
					}
				}
				// sommatoria >=1 (almeno una variabile positiva)
				if (classToVerifyFounded)
				{
					// Renders the sum: u runs one past the last entry so that the final pass
					// writes the bound. For example, yx = 2 with types P and Q gives "P + Q >=1".
					for (int u=0; u<=yx; u++)
					{
						if (u == 0)
							premessa = premessa + array_to_sum[u];
						else
						{
							if (yx == u)
								premessa = premessa + " >=1 \n";
							else
							{
								premessa = premessa + " + ";
								premessa = premessa + array_to_sum[u];
							}
						}
					}
					// The solver receives the whole array, including any null slots after the
					// first yx entries.
					Constants.getSolver().sumVar1Var2VarnGEQ1(array_to_sum);
				}
			}
		}		
				
		result = premessa + "\n";
		
		// Only direct children of the components element named association, in any letter case,
		// produce constraints; other children are passed over.
		Element root = _document.getRootElement();
		Element compElement = root.getChild("components");
		List children = compElement.getChildren();		
			
		Iterator main_iterator = children.iterator();
		// Per ogni associazione
		while (main_iterator.hasNext())
		{
			Element element = (Element) main_iterator.next();
			
			if (element.getName().equalsIgnoreCase("association"))
			{
				String association = element.getChildText("name");
				result = result + "\nASSOCIATION: " + association + "\n\n";
				
				
				// number of roles
				int number_of_roles = CSPaux.countRoles(association);					

				Vector variables_associations = new Vector(); // associations of var_ass
				// definizione delle variabili
				
				int min[] = new int[number_of_roles];
				// min and max hold each role's bounds in document order. The matrix c declared
				// next keeps one row of candidate types per role, and its spare column guarantees
				// that every row ends in null, which the loops below use as a terminator.
				int max[] = new int[number_of_roles];			
				// matrice dei descendenti di associations
				String c[][] = new String[number_of_roles+1][legal_types.size()+1];	
					
				int roles_number = 0;
				Element roles = element.getChild("roles");						
				Iterator participants_iterator = roles.getChildren().iterator();
				
				// Per ogni ruolo appartenente all'associazione
				while (participants_iterator.hasNext())
				{
					Element participant = (Element) participants_iterator.next();
					// name of class
					String participantClass = participant.getChildText("participantClass");
					
					int class_number = 0;
								
					// Bounds are parsed as integers from the minimum and maximum attributes; a
					// non-numeric value throws NumberFormatException out of the method.
					min[roles_number] = Integer.parseInt(participant.getChild("multiplicity").
							getAttributeValue("minimum"));				
					max[roles_number] = Integer.parseInt(participant.getChild("multiplicity").
							getAttributeValue("maximum"));
														
					Vector myBrothers = new Vector();
					Iterator brothers_iterator = brothers.iterator();
					// Finds the first brother group holding participantClass (case-insensitive)
					// and collects its other members; founded stays true once that group is found,
					// so the loop ends there.
					boolean founded = false;
					// Ricerca dei fratelli di participantClass
					while (brothers_iterator.hasNext())
					{
						Vector v_i = (Vector) brothers_iterator.next();
						int n;
						for (n=0; n<v_i.size(); n++)
						{							
							if (((String) v_i.elementAt(n)).equalsIgnoreCase(participantClass))
							{
								founded = true;								
								break;
							}
						}
						if (!founded)
							continue;
						for (n=0; n<v_i.size(); n++)
							if (!((String) v_i.elementAt(n)).equalsIgnoreCase(participantClass))
								myBrothers.add(v_i.elementAt(n));
						break;
					}							
					// A legal type qualifies for this role when it contains participantClass but
					// none of its brothers. For example, for role class B with brother C, a type
					// containing B alone is kept, while one containing both B and C is skipped.
					Iterator types_iterator = legal_types.iterator();
					while (types_iterator.hasNext())
					{
						String type = (String) types_iterator.next();						
							if (CSPaux.isInType(participantClass, type))
							{
								boolean broth = false;
								if (founded)
								{
									for (int n=0; n<myBrothers.size(); n++)
										if (CSPaux.isInType((String) myBrothers.elementAt(n), type))
										{
											broth = true;
											break;
										}
								}
								if (founded && broth)
									continue;
								
								c[roles_number][class_number] = type;
								class_number++;
							}						
					}				
					roles_number++;
				}
				
				c_number = 0;
				r_number = 0;
						
				// v gets one vector per role listing that role's candidate types, in role order,
				// as input to getCombinations.
				v = new Vector();
				
				// Per ogni ruolo
				for (; r_number<roles_number; r_number++)
				{
					Vector vx = new Vector();
					
					// Per ogni classe ruolo
					while (c[r_number][c_number] != null)
					{					
						vx.add(c[r_number][c_number]);					
						c_number++;
					}				
					v.add(vx);					
					c_number = 0;		
				}	
						
				// Calcola mults 
			    mults = Constants.getSolver().getCombinations(v);						
				
				Iterator mults_iterator1 = mults.iterator();				
				
				// creazione insieme di vincoli (inequazioni)				
				
				// creo variabile associazione
				while (mults_iterator1.hasNext())
				{
					// Each combination is a vector of type names, and its association variable
					// joins the association name and those names with '^'. For example,
					// association Works with Person and Company gives Works^Person^Company and the
					// line "Person * Company >= Works^Person^Company".
					String partial_result = "";
					vc_iterator = (Vector) mults_iterator1.next();				
					
					// per ogni descendente di associations nel cartesian prodact
					Iterator vc_iterator1 = vc_iterator.iterator();
					m = 0;
																						
					ass_var = association;	
					
					mult_array = new String[legal_types.size()+1]; 
					
					// per cartesian prodact
					while (vc_iterator1.hasNext())					
					{	
						String cl = (String) vc_iterator1.next();
						
						if (m==0)
							partial_result = partial_result + cl;
						else
							partial_result = partial_result + " * " + cl;
						ass_var = ass_var + "^" + cl;
						mult_array[m] = cl;
						m++;				
					}					
					
					variables_associations.add(ass_var);
					
					// With several combinations, each variable may be zero, and the sum constraint
					// below then requires one of them to be positive. With exactly one
					// combination, that variable alone is forced >= 1 when the association is to
					// be verified. A bound line is written only the first time a variable name is
					// seen.
					if (mults.size() > 1)
					{
						if (!Constants.getSolver().existVariable(ass_var))
							result = result + ass_var + " >= 0\n";
						Constants.getSolver().createNOTNEGATIVEvar(ass_var);
					}
					else
						if (Constants.getAssociationsToVerify().contains(association))
						{
							if (!Constants.getSolver().existVariable(ass_var))
								result = result + ass_var + " >= 1\n";
							Constants.getSolver().createPOSITIVEvar(ass_var);
						}
						else
						{
							if (!Constants.getSolver().existVariable(ass_var))
								result = result + ass_var + " >= 0\n";
							Constants.getSolver().createNOTNEGATIVEvar(ass_var);
						}
																				
					result = result + partial_result + " >= " + ass_var + "\n";
					Constants.getSolver().multVar1Var2VarnGEQass(mult_array, ass_var);
				}
				
				if (Constants.getAssociationsToVerify().contains(association))
				{
					// Arrays of association variables have one spare slot, so their last entry is
					// null when passed to the solver.
					String ax_var[] = new String[variables_associations.size()+1];
					avh = 0;			
					if (mults.size() > 1)
					{
						Iterator a_v = variables_associations.iterator();
						while (a_v.hasNext())
						{
							String a =  (String) a_v.next();
							if (avh == 0)
								result = result + a;
							else
								result = result + " + " + a;
							ax_var[avh] = a;
							avh++;
						}									
						result = result + " >= 1\n";
						Constants.getSolver().sumVar1Var2VarnGEQ1(ax_var);
					}
				}
								
				
				r_number = 0;
				
				// per ogni descendente
				
				for (;r_number<roles_number; r_number++)
				{
					c_number = 0;
					while (c[r_number][c_number] != null)
					{		
						
						// For each candidate type of a role, a nonzero minimum m gives "m * type
						// <=" the sum of association variables that have a '^'-separated part
						// equal to that type, compared case-insensitively.
						if (min[r_number] != 0)
						{
							// doppioni stops a variable from being summed twice when the type
							// occurs at several positions; for example, Likes^Person^Person is
							// counted once for Person.
							Vector doppioni = new Vector();
							String ax_array[] = new String[variables_associations.size()+1];
							int y = 0;
							result = result + min[r_number]  + " * " + c[r_number][c_number] + " <= ";
							Iterator a_v = variables_associations.iterator();
							while (a_v.hasNext())
							{
								String ax =  (String) a_v.next();
								String cx[] = ax.split("\\^");
								int n;
								for (n=0; n<cx.length; n++)
									if (cx[n].equalsIgnoreCase(c[r_number][c_number]) && !doppioni.contains(ax))
									{
										if (y==0)
											result = result + ax;
										else
											result = result + " + " + ax;
										ax_array[y] = ax;
										doppioni.add(ax);
										y++;
									}
							}	
							result = result + "\n";
							Constants.getSolver().createMINmult(ax_array, c[r_number][c_number], min[r_number]); 
						}
						
						// Maximums of 1000 or more produce no upper constraint; smaller ones give
						// "max * type >=" the same sum.
						if (max[r_number] < 1000)
						{
							Vector doppioni = new Vector();
							String ax_array[] = new String[variables_associations.size()+1];
							int y = 0;
							result = result + max[r_number]  + " * " + c[r_number][c_number] + " >= ";
							Iterator a_v = variables_associations.iterator();
							while (a_v.hasNext())
							{
								String ax =  (String) a_v.next();
								String cx[] = ax.split("\\^");
								int n;
								for (n=0; n<cx.length; n++)
									if (cx[n].equalsIgnoreCase(c[r_number][c_number]) && !doppioni.contains(ax))
									{
										if (y==0)
											result = result + ax;
										else
											result = result + " + " + ax;
										ax_array[y] = ax;
										doppioni.add(ax);
										y++;
									}
							}
							result = result + "\n";
							Constants.getSolver().createMAXmult(ax_array, c[r_number][c_number], max[r_number]); 
						}							
						c_number++;
					}
				}								
			}			
		}		
		
		return result;
	}	

	
	/**
	 * Builds the report from the result of the last existSolution call; the solver's header and
	 * solution text are included only when a solution was found.
	 */
	protected static String getSolution()
	{
		String solution = "";
		if (_existSol)
		{
			solution = solution + Constants.getSolver().getHeader() + "\n\n";
			solution = solution + "Classes to Verify = " + Constants.getClassesToVerify() + "\n\n";
			solution = solution + "Associations to Verify = " + Constants.getAssociationsToVerify() + "\n\n";
			solution = solution + "THE DIAGRAM IS FINITELY SATISFIABLE\n\n";
			solution = solution + Constants.getSolver().getSolution();	
			return solution;
		}
		solution = solution + "Classes to Verify = " + Constants.getClassesToVerify() + "\n\n";
		solution = solution + "Associations to Verify = " + Constants.getAssociationsToVerify() + "\n\n";
		solution = solution + "THE DIAGRAM IS FINITELY UN-SATISFIABLE\n\n";	
		return solution;
	}
	
	/**
	 * Queries the solver only when readXMLFile left exists true, and stores the answer for
	 * getSolution; when exists is false, _existSol keeps its previous value.
	 */
	public static boolean existSolution()
	{
		if (!exists)
			return false;
		if (Constants.getSolver().existSolution())
		{
			_existSol = true;
			return true;
		}
		_existSol = false;
		return false;
	}	
	
}
