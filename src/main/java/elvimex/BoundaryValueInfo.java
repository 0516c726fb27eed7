/*
 * Holds boundary conditions and optimization parameters for a model in two public vectors.
 * Parameters are found by name through a linear scan that returns the first match. remove_param
 * deletes only that match and does nothing when the name is absent. dump prints each condition,
 * then each parameter.
 */
package elvimex;

import WellaVan.Model;

import java.util.Vector;

public class BoundaryValueInfo {
	
	
	Model model;
	public Vector<BoundaryValueCondition> cond = new Vector<BoundaryValueCondition>();
	public Vector<OptParm> param = new Vector<OptParm>();
	double tolerance= .001 ;
	
	
	public BoundaryValueInfo(Model m){
		model = m;
		
		
	}
	
	public void add(BoundaryValueCondition condition){
		
		
		cond.add(condition);
		
		
	}
	public void add(OptParm parm){
		
		
		param.add(parm);
		
		
	}

	public void remove_param(String name) {
		OptParm o;
		if(null!=(o=get_param(name))){

			param.remove(o);
		}
	}
	
	public boolean is_param(String name) {
		return null != get_param(name);
	}
	
	public OptParm get_param(String name) {

		for( OptParm o : param){
			
			if(o.getName().equals(name)){
				
				return o;
			}
		}

		
		return null;
	}
	
	public void dump(){
		
		for(BoundaryValueCondition b : cond){
			System.out.println(b.asString());
			
		}
		for(OptParm o : param){
			o.dump();
		}
		
	}

}
