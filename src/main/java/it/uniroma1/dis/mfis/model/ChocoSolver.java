/*
 * Wraps a Choco constraint model and solver behind the Solvers interface. Callers add named
 * integer variables, post sum, product, implication and exclusion constraints between them by
 * name, then ask whether the model is satisfiable or list its solutions. Methods that take names
 * look the variables up in the current model, so a variable must be created before any constraint
 * that names it. The model and solver fields are the shared state: existSolution and
 * getSolutionCSPauxiliar load the model into the solver, and getHeader and getSolution read
 * results through it afterwards. getCombinations builds its own throwaway model, and isFatherOf
 * reads only the given XML document.
 */
package it.uniroma1.dis.mfis.model;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.kernel.model.Model;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds every constraint on the model field. Solving reads that model into the solver field, so
 * constraints added after a solve count only after the model is read again.
 */
public class ChocoSolver implements Solvers{
        /**
         * Receives all variables and constraints. createModel and refreshModel replace it with an
         * empty model, dropping everything added so far.
         */
        private Model model=new CPModel();
        /**
         * Holds the last model read and solved. getVar and the value lookups in the other methods
         * go through this instance.
         */
        private Solver solver = new CPSolver();
        /**
         * Set only by existSolution. getSolution uses it to choose between printing all variables
         * and printing only the uninstantiated ones.
         */
        private boolean existSol=false;

        /**
         * Reassigns both fields and turns on default expression decomposition for the model built
         * here. Later calls to createModel or refreshModel build a new CPModel without that call.
         */
        public ChocoSolver(){
                model=new CPModel();
                solver = new CPSolver();
                model.setDefaultExpressionDecomposition(true);
        }


        /**
         * Discards the current model and all of its variables and constraints.
         */
        @Override
        public void createModel(){
                model=new CPModel();
        }

        @Override
        public void refreshModel(){
                model=new CPModel();
        }

        /**
         * Replaces the solver with a fresh one, so any model it had read and any solution it found
         * are lost.
         */
        @Override
        public void createSolver(){
                solver=new CPSolver();
        }
        @Override
        public void refreshSolver(){
                solver =new CPSolver();
        }

        /**
         * Builds a text summary of the last solve. It reads the time count and constraint count
         * from the solver, so the solver should already have read the current model, as
         * existSolution does.
         */
        @Override
        public String getHeader(){
                String header =
                        "Solver = CHOCO\n"
                        + "Version = 2.0\n"
                        + "Unique most specific class assumption = "+Constants.getUMSCA_option()+"\n"
                        + "Time to find a solution = "+solver.getTimeCount()+"ms.\n";

                // Counts the model variables whose solver form is not printed as "intcst". For
                // example, three declared variables plus one such entry give VARIABLES = 3.
                int nbVariables = 0;
                Iterator modelIterator = model.getIntVarIterator();
                while(modelIterator.hasNext())
                {
                        IntegerVariable intVar = (IntegerVariable) modelIterator.next();
                        // getVar maps the model variable to its counterpart in the solver; the
                        // comparison ignores case.
                        if (!solver.getVar(intVar).toString().equalsIgnoreCase("intcst"))
                                nbVariables++;
                }
                header+="VARIABLES = "+nbVariables+"\n"
                        + "CONSTRAINTS = "+solver.getNbIntConstraints()+"\n";

                return header;
        }
        /**
         * Every call builds a new solver, so state left by createSolver or an earlier solve is
         * never reused here. It returns false as soon as one variable is not instantiated after
         * solve, and true only if all are.
         */
        @Override
        public boolean existSolution()
        {
                solver=new CPSolver();
                // The model must be read before solve, because the new solver starts empty.
                solver.read(model);


                solver.solve();
                Iterator modelIterator = model.getIntVarIterator();

                // a variable still printed with "?" was not instantiated, so there is no solution
                while(modelIterator.hasNext())
                {
                        IntegerVariable intVar = (IntegerVariable) modelIterator.next();
                        if (solver.getVar(intVar).toString().contains("?")) {
                                this.existSol=false;
                                return false;
                        }
                }

                this.existSol=true;
                return true;
        }
        /**
         * Returns the model's own pretty-printed text of its variables and constraints. No solving
         * is needed.
         */
        @Override
        public String printVariablesANDConstraints()
        {
                return model.pretty();
        }

        /**
         * Uses the flag left by the last existSolution call. When it is true, every variable is
         * printed with its value, one per line. Otherwise only the variables still shown with "?"
         * are printed, which lists those left uninstantiated.
         */
        @Override
        public String getSolution()
        {
                // Stays empty if the model has no integer variables, or if every variable is
                // instantiated while the flag is false.
                String result = "";
                Iterator modelIterator = model.getIntVarIterator();

                if(existSol)
                {
                        while(modelIterator.hasNext())
                        {
                                IntegerVariable intVar = (IntegerVariable) modelIterator.next();
                                result+=solver.getVar(intVar) + "\n";
                        }
                        return result;
                }

                while(modelIterator.hasNext())
                {
                        IntegerVariable intVar = (IntegerVariable) modelIterator.next();
                        if (solver.getVar(intVar).toString().contains("?")) {
                                result+=solver.getVar(intVar) + "\n";
                        }

                }
                return result;
        }


        /**
         * Scans the model's integer variables in iterator order and stops at the first whose name
         * matches, ignoring case. It returns false on an empty model.
         */
        @Override
        public boolean existVariable(String name)
        {
                        Iterator<IntegerVariable> modelIterator = model.getIntVarIterator();

                        IntegerVariable intVar;
                        do {
                                // Checked before each next() call, so an exhausted iterator ends
                                // the search with false rather than throwing.
                                if (!modelIterator.hasNext()) return false;
                                intVar= modelIterator.next();
                        }
                        while (!intVar.getName().equalsIgnoreCase(name));


                return true;
        }

        /**
         * Returns the first variable whose name matches, ignoring case. It returns null only when
         * the model holds no integer variables. The constraint methods below depend on this
         * lookup.
         */
        public IntegerVariable getVariable(String name)
        {
                IntegerVariable variable=null;

                Iterator<IntegerVariable> modelIterator = model.getIntVarIterator();
                while(modelIterator.hasNext()) {
                        variable=modelIterator.next();
                        if (variable.getName().equalsIgnoreCase(name)) break;
                }
                return variable;
        }


        /**
         *This method creates a not negative int variable. From 0 to 1000
         * @param name: name of the int variable that will be created
         */
        @Override
        public void createNOTNEGATIVEvar(String name)
        {
                // A repeated name, compared without case, is ignored silently, so the first domain
                // given to a name is kept. "cp:bound" asks Choco for a bounds-only domain
                // representation.
                IntegerVariable v =null;
                if (!this.existVariable(name)) {
                        v = Choco.makeIntVar(name, 0,1000,"cp:bound");
                        model.addVariable(v);
                }
        }



        /**
         * This method creates a possitive int variable. From 1 to 1000
         * @param name: name of the int variable that will be created
         */
        @Override
        public void createPOSITIVEvar(String name)
        {
                // Same duplicate rule as createNOTNEGATIVEvar. The domain starts at 1, so the
                // variable can never be zero.
                IntegerVariable v =null;
                if (!this.existVariable(name)) {
                        v = Choco.makeIntVar(name, 1,1000,"cp:bound");
                        model.addVariable(v);
                }

        }

        /**
         * This method creates a boolean int variable. From 0 to 1
         * @param name: name of the int variable that will be created
         */
        @Override
        public void createINT_BOOLEANvar(String name)
        {
                // A 0..1 variable works as a truth value. eq(v, 1) in the constraint methods means
                // the named item is selected.
                IntegerVariable v =null;
                if (!this.existVariable(name)) {
                        v = Choco.makeIntVar(name, 0,1,"cp:bound");
                        model.addVariable(v);
                }
        }

        /**
         *This method adds a constraint for the following equation or for names.length>2 then the equation will be something like that:
         * varName1 + varName2 .... >= 1
         * @param varNames: variables in the equation
         */
        @Override
        public void sumVar1Var2VarnGEQ1(String[] varNames)
        {

                // The array must hold at least one name; a single name gives name >= 1.
                IntegerVariable v2;

                IntegerVariable v1 = this.getVariable(varNames[0]);

                // The sum is folded left. For ["a","b","c"], it becomes (a+b)+c, and the posted
                // constraint is (a+b)+c >= 1.
                IntegerExpressionVariable expressionVariable = v1;

                for (int u=1; u<varNames.length && varNames[u]!=null; u++)
                {
                                v2 = this.getVariable(varNames[u]);
                                expressionVariable = Choco.plus(expressionVariable, v2);//the acumulation v1+v2+...+vn
                }

                model.addConstraint(Choco.geq(expressionVariable, 1));
        }

        /**
         * This method creates the following equation:
         *
         *    v1 * v2 ... * vn >= ass_[0,k] , k>=0
         * @param varNames: v1...v2
         * @param assName: ass_[0,k]
         */
        @Override
        public void multVar1Var2VarnGEQass(String[] varNames, String assName)
        {
                // The loop folds the named variables into a left-nested product: index 0 sets v1,
                // index 1 forms v1*v2, and each later index multiplies the running product.
                IntegerVariable v1=null;
                IntegerVariable v2=null;
                // Looked up once before the loop; the name must already exist in the model.
                IntegerVariable ass=this.getVariable(assName);

                IntegerExpressionVariable expressionVariable=null;

                for (int k=0; k<varNames.length && varNames[k]!=null; k++)
                {
                        if (k==0)
                        {
                                v1 = this.getVariable(varNames[k]);
                        }
                        else if (k==1)
                        {
                                v2 = this.getVariable(varNames[k]);

                                expressionVariable = Choco.mult(v1,v2);//the acumulation v1*v2
                        }
                        else{
                                v2 = this.getVariable(varNames[k]);
                                expressionVariable = Choco.mult(expressionVariable,v2);//the acumulation v1*v2
                        }

                }

                // Posted as ass <= product, the same relation as the documented product >= ass.
                // With 0..1 variables, the product is 1 only when every factor is 1, so any factor
                // at 0 forces ass to 0.
                model.addConstraint(Choco.leq(ass, expressionVariable));

        }


        /**
         *This method creates the following equation:
         * coefficient * cl	>= ass_[0,k] + ass_[0,k] + ... , k>=0
         * @param varNames: ass_[0,k] ...
         * @param coefficient: the coefficient value
         * @param cl: cl
         */
        @Override
        public void createMAXmult(String[] varNames,String cl, int coefficient)
        {
                // ass2 stays null when the array has a single name, and the final branch uses that
                // to post coefficient*cl >= ass1 without a sum.
                IntegerVariable ass1=null;
                IntegerVariable ass2=null;

                IntegerExpressionVariable expressionVariable=null;

                for (int i=0; i<varNames.length && varNames[i]!=null; i++)
                {
                        if (i==0)
                                ass1 = this.getVariable(varNames[0]);
                        else if (i==1)
                        {
                                ass2= this.getVariable(varNames[1]);
                                // For names [x,y,z], the sum is built as (x+y)+z.
                                expressionVariable = Choco.plus(ass1,ass2);
                        }
                        else
                        {
                                ass2= this.getVariable(varNames[i]);
                                expressionVariable = Choco.plus(expressionVariable,ass2);
                        }
                }


                // Example: coefficient 3 with cl = 1 limits the sum of the named variables to at
                // most 3. With cl = 0, every non-negative term must be 0.
                if(ass2!=null)
                        model.addConstraint(Choco.geq(Choco.mult(coefficient, this.getVariable(cl)),expressionVariable));
                else
                        model.addConstraint(Choco.geq(Choco.mult(coefficient, this.getVariable(cl)),ass1));

        }

        /**
         *This method creates the following equation:
         * coefficient * cl    <= ass_[0,k] + ... ,k>=0
         * @param varNames: ass_[0,k]
         * @param coefficient: the coefficient value
         * @param cl: cl
         */
        @Override
        public void createMINmult(String[] varNames,String cl, int coefficient)
        {
                // Built the same way as createMAXmult, but the posted inequality points the other
                // way.
                IntegerVariable ass1=null;
                IntegerVariable ass2=null;

                IntegerExpressionVariable expressionVariable=null;

                for (int i=0; i<varNames.length && varNames[i]!=null; i++)
                {
                        if (i==0)
                                ass1 = this.getVariable(varNames[0]);
                        else if (i==1)
                        {
                                ass2= this.getVariable(varNames[1]);
                                expressionVariable = Choco.plus(ass1,ass2);
                        }
                        else
                        {
                                ass2= this.getVariable(varNames[i]);
                                expressionVariable = Choco.plus(expressionVariable,ass2);
                        }
                }


                // Example: coefficient 2 with cl = 1 requires the named variables to sum to at
                // least 2. With cl = 0, the constraint holds for any non-negative terms.
                if(ass2!=null)
                        model.addConstraint(Choco.leq(Choco.mult(coefficient, this.getVariable(cl)),expressionVariable));
                else
                        model.addConstraint(Choco.leq(Choco.mult(coefficient, this.getVariable(cl)),ass1));
        }

        /**
         *This method create a implication between two variables:
         *child = 1 =>  father = 1
         * @param child: child=1
         * @param father: father=1
         */
        @Override
        public void EQvar1impliesEQvar2(String child, String father)
        {

                // Only child = 1 forces father = 1. A child of 0 leaves the father free, and
                // father = 1 says nothing about the child.
                model.addConstraint(Choco.implies(Choco.eq(getVariable(child), 1),Choco.eq(getVariable(father),1)));
        }



        /**
         * Type(Class) with a number of subtypes (Subclasses) so that, for all instances and subtypes in this type, each instance belongs to at most one of the subtypes.
         * @param children_array: array of children names
         */

        @Override
        public void createDISJOINTconstraint(String[] children_array)
        {

                // At least two names are needed, because index 1 is read first.
                IntegerVariable v2;
                int u;

                v2 = this.getVariable(children_array[1]);

                IntegerVariable v1 = this.getVariable(children_array[0]);
                // The sum is folded left over all children, as in sumVar1Var2VarnGEQ1.
                IntegerExpressionVariable expressionVariable = Choco.plus(v1,v2);
                for ( u=2; u<children_array.length; u++)
                {
                                v2 = this.getVariable(children_array[u]);
                                expressionVariable = Choco.plus(expressionVariable, v2);//the acumulation v1+v2+...+vn
                }

                // Bounding the sum to 0..1 means that, with 0..1 variables, at most one child can
                // be 1. For example, children a and b set to 1 and 1 give a sum of 2, which is
                // rejected.
                if (v2!=null)
                model.addConstraint(Choco.and(Choco.geq(expressionVariable, 0),Choco.leq(expressionVariable,1)));
                else
                        model.addConstraint(Choco.and(Choco.geq(v1,0),Choco.leq(v1,1)));
        }

        /**
         * Type (Superclass) with a number of subtypes (Subclasses) so that, for all instances of this type, each instance belongs to at least one of the subtypes.
         * @param father: the superclass
         * @param children_array: the subclasses or children names
         */
        @Override
        public void createCOMPLETEconstraint(String father, String[] children_array)
        {
                // Also needs at least two child names before the loop.
                IntegerVariable v2;
                int u;

                v2 = this.getVariable(children_array[1]);

                IntegerVariable v1 = this.getVariable(children_array[0]);
                IntegerExpressionVariable expressionVariable = Choco.plus(v1,v2);
                for (u=2; u<children_array.length; u++)
                {
                                v2 = this.getVariable(children_array[u]);
                                expressionVariable = Choco.plus(expressionVariable, v2);//the acumulation v1+v2+...+vn
                }
                // The constraint applies only when the father is 1: the children must then sum to
                // at least 1. A father of 0 leaves the children unconstrained.
                if (v2!=null)
                model.addConstraint(Choco.implies(Choco.eq(getVariable(father), 1), Choco.geq(expressionVariable,1)));
                else
                        model.addConstraint(Choco.implies(Choco.eq(getVariable(father), 1), Choco.geq(v1,1)));
        }


        /**
         * This method return all variables of the INT type which there are in the model created.
         * @return the integer variables of the model
         */
        private IntegerVariable[] getAllVariables()
        {
                 // Sized from the model's integer-variable count; the iterator is expected to
                 // yield exactly that many variables.
                 IntegerVariable[] allVars = new IntegerVariable[this.model.getNbIntVars()];

                   Iterator modelIterator = model.getIntVarIterator();

                   int ind=0;
                   while(modelIterator.hasNext())
                                {
                                        // Filled in iterator order, the same order the model
                                        // returns in every other method here.
                                        allVars[ind] = (IntegerVariable) modelIterator.next();
                                        ind++;
                                }

                return allVars;
        }


        /**
         * Takes a snapshot of the variables present now, so variables created after this call are
         * not part of the sum. For 0..1 variables, a sum of at least 1 means at least one of them
         * is 1.
         */
        @Override
        public void sumALLvariables()
        {
                IntegerVariable[] allVars = this.getAllVariables();
                model.addConstraint(  Choco.geq(Choco.sum(allVars),1)  );
        }


        /**
         * For every solution of the model, joins with "_" the names of the variables set to 1.
         * @return one joined string per solution
         */
        @Override
        public Vector getSolutionCSPauxiliar()
        {
                // Reads the model into the existing solver rather than a new one. It returns an
                // empty vector when there is no first solution.
                Vector types= new Vector();
                solver.read(model);

                Vector solutions = new Vector();

                String variable = "";
                // solve() returns a Boolean. Only TRUE starts the do-while, and nextSolution()
                // then moves through the remaining solutions one at a time.
                if(solver.solve() == Boolean.TRUE) {
                    do {
                            // Reset for each solution so names do not carry over from one solution
                            // to the next.
                            solutions = new Vector();
                            for (int i = 0; i < solver.getNbIntVars(); i++) {
                                    // Scans the solver's own variable list by index. Entries shown
                                    // as "intcst" are skipped below.
                                    if (solver.getIntVar(i).getVal() == 1) {
                                            // Drops the ":1" that the variable's string form
                                            // carries when it holds value 1. For example, "A:1"
                                            // becomes "A".
                                            String cl2 = solver.getIntVar(i).toString().replaceAll(":1", "");
                                            if(!cl2.equalsIgnoreCase("intcst"))
                                                    solutions.add(cl2);
                                    }
                            }//end for

                            Iterator solutions_iterator = solutions.iterator();
                            int ind=0;
                            variable = "";
                            // Joins the names with "_", without a leading separator. For selected
                            // names A and C, the result is "A_C"; a solution with no variable at 1
                            // adds an empty string.
                            while(solutions_iterator.hasNext()) {
                                    String tmp = (String) solutions_iterator.next();
                                    if(ind==0)
                                        variable = variable.concat(tmp);
                                    else
                                        variable = variable.concat("_").concat(tmp);
                                    ind++;
                            }
                            types.add(variable);
                        }
                while (solver.nextSolution());
            }

            return types;
        }


         /**
         * This method creates the following constraint: NOT (class1 = 1 AND class2 = 1)
         * @param class1 : class1
         * @param class2 : class2
         */
        @Override
        public void NOT_EQvar1_AND_EQvar2(String class1, String class2)
        {
                // Forbids the two named variables from both being 1. Any other pair of values is
                // allowed.
                IntegerVariable v1 = this.getVariable(class1);
                IntegerVariable v2 = this.getVariable(class2);

                model.addConstraint(Choco.not(Choco.and(Choco.eq(v1, 1),Choco.eq(v2, 1))));
        }



        /**
         * Enumerates every way of picking exactly one name from each of the given vectors.
         * @param vectors: vectors of names
         * @return one vector of picked names per combination
         */
        @Override
        public Vector getCombinations(Vector vectors)
        {
                // A local model and solver keep the enumeration apart from the shared fields, so
                // the main model is left unchanged.
                Model model2=new CPModel();
                Solver solver2 = new CPSolver();

                Iterator v_iterator=vectors.iterator();
                while (v_iterator.hasNext()) {
                    Vector vx= (Vector) v_iterator.next();
                    Iterator vx_iterator=vx.iterator();



                    // One 0..1 variable per name in the inner vector. Names are taken as strings,
                    // so each inner vector must hold only String elements.
                    IntegerVariable[] intvar=new IntegerVariable[vx.size()];
                    int ix=0;
                    while(vx_iterator.hasNext())
                            {
                            String cx = (String) vx_iterator.next();
                            IntegerVariable var = Choco.makeIntVar(cx, 0, 1, "cp:bound");
                            model2.addVariable(var);
                            intvar[ix]=var;
                            ix++;
                            }
                    // A sum of exactly 1 per inner vector forces exactly one name to be picked
                    // from each group. An empty inner vector makes the problem unsatisfiable, so
                    // the result is empty.
                    model2.addConstraint(Choco.eq(Choco.sum(intvar), 1));

                }

                Vector mults = new Vector();
                solver2.read(model2);
        	// The number of combinations is the product of the group sizes. For example,
        	// [[a,b],[c]] yields [a,c] and [b,c]. The order follows the solver's search.
        	if (solver2.solve() == Boolean.TRUE) { //the problem was resolved
                        do {
                                    Vector mults_i = new Vector();
                                    for (int i = 0; i < solver2.getNbIntVars(); i++)
                                    {
                                        if(solver2.getIntVar(i).getVal()==1)
                                        {
                                            // Strips ":1" from the string form so that only the
                                            // name is left, as in getSolutionCSPauxiliar.
                                            String sol=solver2.getIntVar(i).toString().replaceAll(":1", "");
                                            if(!sol.equalsIgnoreCase("intcst"))
                                                mults_i.add(sol);
                                        }
                                    }
                        // Each solution's vector holds one name per group, in the solver's
                        // variable order.
                        mults.add(mults_i);
                        }
                while (solver2.nextSolution());
                }

                return mults;
        }


        /**
         * This method returns whether or not baseClass is a father of subClass in the input ontology.
         *
         * Returns true if an Isa construction is found such as:
         *
         *              <Isa>
         *              <subClasses> <subClass>subClass</subClass> </subClasses>
         *              <baseClass>baseClass</baseClass>
         *              </Isa>
         *
         * or if a generalization construction is found such as:
         *
         *              <Generalization>
         *              <baseClass>baseClass</baseClass>
         *              <subClasses>
         *              <subClass>subClass1</subClass>
         *              ....
         *              <subClass>subClassn</subClass>
         *              </subClasses>
         *              </Generalization>
         *
         * where subClass is one of subClass1 ... subClassn. Otherwise returns false.
         */
        private static boolean isFatherOf(Document document, String baseClass, String subClass)
        {
                // Assumes the root has a "components" child. Only its direct children are
                // examined, in document order.
                Element compElement = document.getRootElement().getChild("components");
                            List children = compElement.getChildren();

                            Iterator main_iterator= children.iterator();
                            while(main_iterator.hasNext())
                            {
                                Element element = (Element) main_iterator.next();
                                if(element.getName().equalsIgnoreCase("generalization"))
                                {
                                    String baseclass_name = element.getChildText("baseClass");

                                    // Compared without case, like every name comparison in this
                                    // class.
                                    if(baseclass_name.equalsIgnoreCase(baseClass))
                                    {
                                        Element subclasses = element.getChild("subClasses");
                                        // For a generalization, any listed subclass can match, and
                                        // the first match returns true.
                                        Iterator subclasses_iterator = subclasses.getChildren().iterator();
                                        while(subclasses_iterator.hasNext())
                                        {
                                            Element subclass = (Element) subclasses_iterator.next();
                                            String subclass_name = subclass.getText();

                                            if(subclass_name.equalsIgnoreCase(subClass))
                                            {
                                                return true;
                                            }

                                        }
                                    }
                                }
                                else if (element.getName().equalsIgnoreCase("isa"))
                                {
                                    Element subclasses = element.getChild("subClasses");
                                    // getChildText returns the text of the first "subClass" child
                                    // only. For an isa element, only its first listed subclass is
                                    // compared.
                                    String subclass_name = subclasses.getChildText("subClass");

                                    String baseclass_name = element.getChildText("baseClass");

                                    if(subclass_name.equalsIgnoreCase(subClass) && baseclass_name.equalsIgnoreCase(baseClass))
                                    {
                                            return true;
                                    }
                                }

                                }
                            // Reached only when no generalization or isa element pairs the two
                            // names.
                            return false;
        }
}
