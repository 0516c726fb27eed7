/*
 * One boundary condition: a model symbol index, the value it must take and the time it applies at,
 * rendered by asString as name(time) = value.
 */
package elvimex;

import WellaVan.Model;

public class BoundaryValueCondition {
	public int symIndex = 0;
	public double symValue = 0.0;
	public double symTime = 0.0;
	Model symModel = null;
	
	public BoundaryValueCondition(Model model,int index,double value,double time){
		
		symModel = model;
		symIndex = index;
		symValue = value;
		symTime = time;
	}
	
	public String asString(){
		String s = symModel.getname(symIndex);
		s+="(";
		s+=symTime;
		s+= ") = ";
		s+= symValue;
		
		return s;
	}

}
