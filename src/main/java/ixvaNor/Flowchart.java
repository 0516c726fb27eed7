/*
 * Holds the document's top ModelInfo and keeps the generated equation text for it in an in-memory
 * byte stream. setDoc builds the top model and writes its equations, and it must run before
 * loadMe, which passes the reader to that model. loadMe and saveMe read and write a tagged text
 * form. The closing tag on load links entries, checks formulas and calls setModify. setModify
 * regenerates the equation text, pushes it into the document's EquationPanel while
 * updatingEquations is raised and undo is off, and marks the document dirty. Other methods walk
 * every model panel to repair, restyle, search or close, or map offsets in the equation text back
 * to flowchart entries.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.EquationPanel;
import elvimex.ElviMex;

public class Flowchart implements ClipboardOwner 
	{
	public Flowchart()
		{
		}
		
	public Flowchart(Document doc)
		throws Exception
		{
		setDoc(doc);
		}

	public void setDoc(Document doc)
		throws Exception
		{
		this.doc = doc;
		topModel = new ModelInfo(this);
		LineCounterPrintWriter pw = new LineCounterPrintWriter(eqnStream,true);
		topModel.writeEquations(eqnStream,pw,0);
		pw.close();
		}
	
	/**
	 * Depth-first search: the model's own id is tested first, then each local entry's submodels
	 * are searched before that entry's own id is compared. Returns null when nothing matches or
	 * the model has no local entries.
	 */
	public PageEntry findEntryById(ModelInfo topModel,int id)
		{
		if(topModel.uniqueId==id)
			return topModel;
		Vector<PageEntry> entries = topModel.localEntries();
		if(entries!=null)
			{
			for(int i=0;i<entries.size();i++)
				{
				PageEntry pe = entries.elementAt(i);
				if(pe.isModel())
					{
					PageEntry retpe = findEntryById((ModelInfo)pe,id);
					if(retpe!=null)
						return retpe;
					}
				if(pe.uniqueId==id)
					return pe;
				}
			}
		return null;
		}

	public void loadMe(LineNumberReader br)
			throws	java.io.IOException,java.lang.ClassNotFoundException,
					IllegalAccessException,InstantiationException,
		Exception
		{
		// Reads until end of input or the closing tag; a <ModelInfo> line hands the same reader to
		// topModel, which reads its own section.
		boolean done = false;
		while(!done)
			{
			String line = br.readLine();
			if(line==null)
				done=true;
			else if(line.startsWith("<ModelInfo>"))
				topModel.loadMe(br);
			else if(line.startsWith("</Flowchart>"))
				{
				// Links are resolved only once every entry has been read, from a table the model
				// fills with its items.
				Hashtable items = new Hashtable();
				topModel.fillItemHashTable(items);
				topModel.dumpHashTable(items);
				topModel.connectLinks(items);
				topModel.checkFormula();
				setModify(true);
				done = true;
				}
			else if(line.startsWith("<DifferenceEquations>"))
				{
				StringTokenizer st = new StringTokenizer(line);
				// Needs at least three tokens: "<DifferenceEquations> true </DifferenceEquations>"
				// gives "true" as the second token; fewer tokens leave the setting unchanged.
				if(st.countTokens()>2)
					{
					st.nextToken();
					String tok2 = st.nextToken();
					setDifferenceEquations(tok2.equals("true"));
					}
				}

			}
		}

	public void saveMe(BufferedWriter bw)
		throws java.io.IOException,
		Exception
		{
		bw.write("<Flowchart>\n");
		// The tag is written only when the flag is on, so a file without it loads with the false
		// default.
		if(differenceEquations)
			bw.write("<DifferenceEquations> true </DifferenceEquations>\n");
		// Entries are renumbered from 1 before writing, so saved identifiers are freshly assigned
		// on every save.
		topModel.setUniqueIdentifiers(1);
		topModel.saveMe(bw);
		bw.write("</Flowchart>\n");
		}

	public ModelInfo findParentModel(PageEntry pe)
		throws Exception
		{
		return topModel.containsRecursive(pe);
		}
		
	private void loadFromStream(ModelInputStream mis)
		throws Exception
		{
		// Builds a fresh top model from binary stream data, filling the item table while
		// constructing, then links and checks it; unlike loadMe it neither regenerates the
		// equation text nor marks the document dirty.
		Hashtable items=new Hashtable();
		topModel = new ModelInfo(this,mis,items);
		topModel.connectLinks(items);
		topModel.checkFormula();
		}

	public void setModelData(byte[] data)
		throws Exception
		{
		loadFromStream(new ModelInputStream(new ByteArrayInputStream(data)));
		}

	private void flowchartModified(boolean eqnChanged)
		throws Exception
		{
		if(eqnChanged)
			{
			// to avoid recursion, we need to set a flag
			// telling listeners that we've modified
			// the equations themselves.
			updatingEquations=true;
			// setUndoEnabled returns the previous state, which is restored once the equation text
			// has been replaced.
			boolean oldUndo=ElviMex.app.setUndoEnabled(false);
			String str=eqnStream.toString();
			DocPanel dp=doc.getDocPanel(EquationPanel.id, false);
			if(dp!=null)
				{
				EquationPanel ep=(EquationPanel)dp;
				if(ep!=null)
					ep.setEquations(str);
				}
			ElviMex.app.setUndoEnabled(oldUndo);
			updatingEquations=false;
			}
		}

	public void setModify(boolean eqnChanged)
		throws Exception
		{
		if(eqnChanged)
			{
			// Resetting first makes the stream hold only the current equations; without it the new
			// text would be appended to the old. The text must be rebuilt before flowchartModified
			// reads it.
			eqnStream.reset();
			LineCounterPrintWriter pw = new LineCounterPrintWriter(eqnStream,true);
			topModel.writeEquations(eqnStream,pw,0);
			pw.close();
			}
		flowchartModified(eqnChanged);
		doc.setDirty(true);
		}
	
	PageEntry selected=null;
	
	public void selectIconFromEquations(int offset) throws Exception
		{
		// An offset into the equation text maps to the entry that produced it; the top model has
		// no icon of its own to show, so it only beeps.
		PageEntry pe=topModel.findIconFromEquations(offset);
		if(pe!=null)
			{
			if(pe!=topModel)
				showEntry(pe);
			else
				Toolkit.getDefaultToolkit().beep();
			}
		}

	public void openIconFromEquations(int offset) throws Exception
		{
		PageEntry pe=topModel.findIconFromEquations(offset);
		if(pe!=null)
			{
			if(pe.isModel())
				((ModelInfo)pe).openWindow();
			else
				new IconDialogFrame(pe);
			}
		}

	public ModelPanel showEntry(PageEntry pe) throws Exception
		{
		// Opens the window of the model that contains the entry, then posts an event asking that
		// panel to show it.
		ModelPanel w = findParentModel(pe).openWindow();
		new ModelPanel.ShowEntryEvent(w,pe).post();
		return w;
		}

	public boolean checkEquations() throws Exception
		{
		// A false result from clearing the active view's text cursor aborts the check before any
		// equation is examined.
		if(activeView!=null)
			if(!activeView.setTextCursorEntry(null,0,0,0))
				return false;
		// Only the first invalid entry reported is shown, with an alert naming it.
		PageEntry invalid = topModel.checkEquations();
		if(invalid!=null)
			{
			ModelPanel w = showEntry(invalid);
			new ModelPanel.AlertEvent(w,"\""+invalid.getName()+"\" is not valid").post();
			return false;
			}
		return true;
		}
		
	public byte[] getEquations()
		{
		return eqnStream.toByteArray();
		}

	public ModelPanel showModelPanel() throws Exception
		{
		return topModel.openWindow();
		}

	public void repairAll() throws Exception
		{
		Vector<ModelPanel> modelPanels = topModel.getModelPanels();
		for(int i=0;i<modelPanels.size();i++)
			{
			PageView view = (PageView)modelPanels.elementAt(i).contained();
			view.repair();
			}
		}

	public void applyAttributesToAll(
			String fontName,int fontStyle,int fontSize,
			int showBackground,
			Color foregroundColor,Color backgroundColor) throws Exception
		{
		Vector<ModelPanel> modelPanels = topModel.getModelPanels();
		for(int i=0;i<modelPanels.size();i++)
			{
			PageView view = (PageView)modelPanels.elementAt(i).contained();
			view.applyAttributesToAllTextElements(fontName,fontStyle,fontSize,showBackground,foregroundColor,backgroundColor);
			}
		}

	public PageEntry searchForString(String str,boolean stopAtFirst)
		throws Exception
		{
		PageEntry pe = null;
		Vector<ModelPanel> modelPanels = topModel.getModelPanels();
		for(int j=0;j<modelPanels.size();j++)
			{
			PageView view = (PageView)modelPanels.elementAt(j).contained();
			// Each view is deselected and repaired before searching. With stopAtFirst false the
			// result is that of the last view, so it can be null even when an earlier view
			// matched.
			view.selectAll(false);
			view.repair();
			pe = view.search(str,stopAtFirst);
			if(stopAtFirst && pe!=null)
				return pe;
			}
		return pe;
		}

	public ModelInfo getTopModel()
		{
		return topModel;
		}

	public void lostOwnership (Clipboard cb,Transferable tr)
		{
		System.out.println ("Flowchart.lostOwnership");
		}
		
	public String getUniqueName(String nm,PageEntry ignore) throws Exception
		{
		// Trailing digits become a counter: "Tank12" taken gives base "Tank", num 12, and tries
		// "Tank13", "Tank14"…; "Flow" has no digits and tries "Flow1" first; an all-digit "12"
		// tries "13". Candidates are tested in lower case but returned in the caller's case.
		// Digits too long for an int make parseInt throw NumberFormatException.
		String key = nm.toLowerCase();
		if(topModel.nameExists(nm,ignore))
			{
			int len = nm.length();
			int i=len;
			while(--i>=0)
				{
				char c = nm.charAt(i);
				if(c < '0' || c > '9')
					break;
				}
			String base = nm;
			int num = 0;
			if(++i<len)
				{
				base = nm.substring(0,i);
				num = Integer.parseInt(nm.substring(i));
			}
			while(true)
				{
				nm = base + (++num);
				key = nm.toLowerCase();
				if(!topModel.nameExists(key,ignore))
					break;
				}
			}
		return nm;
		}

	public Document getDocument()
		{
		return doc;
		}

	///////////////////////////////////////////////////////////////////////////
	//
	// Closing the document just closes all model windows.
	// 
	public void close() throws Exception
		{
		Vector<ModelPanel> modelPanels = topModel.getModelPanels();
		for(int i=0;i<modelPanels.size();i++)
			{
			ModelPanel mp=(modelPanels.elementAt(i));
			mp.closeIt();
			}
		}

	public PageEntry findEntryByName(String name)
		{
		return topModel.findEntryByName(name);
		}
		
	public void setDifferenceEquations(boolean on) throws Exception
		{
		if(on!=differenceEquations)
			{
			differenceEquations=on;
			// A change of equation form resets the document's integration method to 0 and
			// regenerates the equations; setting the same value does nothing.
			doc.setIntegrationMethod(0);
			setModify(true);
			}
		}
	
	public boolean getDifferenceEquations()
		{
		return differenceEquations;
		}

	public void dump()
		{
		String ret="Flowchart\n";
		ret+="doc: "+doc.getName()+"\n";
		ret+="fileVersion: "+fileVersion;
		System.out.println(ret);
		topModel.dump();
		}

	/**
	 * Read by equation listeners to tell the flowchart's own equation updates from user edits.
	 */
	public boolean updatingEquations=false;
	private Document doc;
	public PageView activeView=null;
	public int fileVersion=0;
	public ModelInfo topModel;
	/**
	 * Latest generated equation text; getEquations returns a copy of its bytes via toByteArray.
	 */
	private ByteArrayOutputStream eqnStream=new ByteArrayOutputStream();
	private boolean differenceEquations;
	}
