/*
 * One parameter to optimize: min and max bounds, two guess fields that start at 0.0, and a nested
 * record of name and symbol index. Two parameters compare equal when their symbol indexes match,
 * whatever their names or bounds.
 */
package elvimex;

public class  BoundaryValueOptParameter {
	
	public double min =0.0;
	public double max =0.0;
	public double guess1 = 0.0;
	public double guess2 = 0.0;
	public BoundaryValueParamInfo paramInfo;
	
	public BoundaryValueOptParameter(double min,double max,String name,int index){
		
		
		this.min = min;
		this.max = max;
		
		paramInfo  = new BoundaryValueParamInfo();
		paramInfo.name = name;
		paramInfo.symIdx = index;
	}

	public class BoundaryValueParamInfo{
		
		public String name;
		public double value;
		public int	   symIdx;
		public double  defaultVal;
		public boolean equals(BoundaryValueParamInfo i){
			
			return i.symIdx == this.symIdx;
		}
	}

	
	public boolean equals(BoundaryValueOptParameter p){
		
		return paramInfo.equals(p.paramInfo);
	}
	

}
