/*
 * Holds one model parameter for Monte Carlo sampling. It stores the parameter's symbol index, the
 * model value read at construction and a distribution whose mean is seeded from that value. It
 * also collects the values sampled for it across runs.
 */
package MonteCarlo;

import WellaVan.Model;

import java.util.Vector;

public class MParam {

    public MParam(Model model, int idx) {
        this.model = model;
        this.idx = idx;
        this.value = model.getparam(idx);
    }

    public void setDistribution(Distribution dist) {
        this.dist = dist;
        // Seeds the mean with the value read from the model, so sampling starts from the
        // parameter's setting at construction.
        dist.mean = this.value;
    }

    public void addValue(double value) {
        // Created lazily, so values stays null until the first sample arrives.
        if(values==null) values = new Vector<Double>();
        values.addElement(new Double(value));
    }

    public String getName() {
        String name = model.getname(idx);
        return name;
    }

    public void dump() {
        System.out.println("Name: " + getName()
            + " idx: " + idx
            + " mean: " + dist.mean
            + " stdDev: " + dist.stdDev
            + " lower: " + dist.lower
            + " upper: " + dist.upper
            + " value: " + value
            + " selected: " + inSelectedList
        );
        dist.dump();
    }

    public double value = 0.0;
    public boolean inSelectedList = false;
    public Distribution dist;
    public Vector<Double> values;

    private Model model;
    public int idx;

}

// end of MParam class
