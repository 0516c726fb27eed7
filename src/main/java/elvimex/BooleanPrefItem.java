/*
 * Preference entry kept as the text true or false under fullname in the shared Properties. init
 * shows the stored value; if the key is absent it shows the default and writes it back.
 * applyChange writes the check box state, and the box turns red while the item is marked changed.
 */
package elvimex;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Properties;

import javax.swing.JCheckBox;

/**
 * A boolean item in the preferences dialog, shown as a check box whose
 * state is stored under its key in the props object.
 */
public class BooleanPrefItem extends PrefItem{
	
    boolean defaultValue;
    JCheckBox cb;

    public BooleanPrefItem(Properties props, String category, String name,
                    boolean defaultValue){
        super(props, category, name);
        this.defaultValue = defaultValue;
        cb = new JCheckBox(Util.convertToDisplay(name), defaultValue);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(cb);
        putDefault();
        cb.addActionListener(this);
    }
	
	@Override
	public void setChanged()
	{
		super.setChanged();
        if (changed) cb.setForeground(Color.red);
        else cb.setForeground(Color.black);
	}
    
    @Override
    public void init(){
        String value = (String)props.get(fullname);
        if (value != null) {
            // Any stored text other than true leaves the box unchecked.
            cb.setSelected(value.equals("true"));
        }
        else {
            cb.setSelected(defaultValue);
            putDefault();
        }
    }

    @Override
    public void putDefault(){
        props.put(fullname, new Boolean(defaultValue).toString());
    }

    @Override
    public String getGuiValue(){
        // Returns the box state in the same text form that putDefault and applyChange store.
        return new Boolean(cb.isSelected()).toString();
    }
    @Override
    public void applyChange(){
        props.put(fullname, new Boolean(cb.isSelected()).toString());
        super.applyChange();
    }
}
