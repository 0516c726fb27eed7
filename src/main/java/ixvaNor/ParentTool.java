/*
 * Toolbar tool that, when clicked, finishes itself and asks the model panel to show its parent
 * model's window.
 */
package ixvaNor;

import java.awt.event.ActionEvent;

/*
*   Shows the window of the parent model
*/
class ParentTool extends Tool
{
public ParentTool(Toolbar tb)
{
    super("parent", tb);
    // Disabled when the container's model is the flowchart's top model; init later re-checks using
    // the panel's parent model.
    setEnabled(tb.cont.getModelInfo() != tb.cont.getModelInfo().getFlowchart().topModel);
}


public void actionPerformed(ActionEvent ae)
{
    try {
        ModelInfo model = myToolbar.view.modelInfo;
        ModelPanel mp =  model.getModelPanel();

        myToolbar.toolFinished();
        mp.showParentWindow();
    } catch ( Exception ex ) {
        app.debug.report(ex);
    }
}

public void init() throws Exception
{
    ModelInfo model = myToolbar.view.modelInfo;
    ModelPanel mp =  model.getModelPanel();
    ModelInfo parentModel = mp.getParentModel();
    setEnabled(parentModel != null);
}

}    //END Class ParentTool
