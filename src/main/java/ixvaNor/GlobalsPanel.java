/*
 * Shows the top model's globals text in an editor; each key press queues a task that copies the
 * full editor text back into the top model. setDoc and init fill the editor from getGlobals, which
 * returns null when there is no document or flowchart. saveMe and loadMe put the DocPanel section
 * and the editor section between the panel's own id tags.
 */
package ixvaNor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.MultiPanel;
import elvimex.ParseException;
import elvimex.cn;

import utils.PrintableEditorPane;

public class GlobalsPanel extends DocPanel implements KeyListener
	{
	public static String id="ixvaNor.GlobalsPanel";

	public PrintableEditorPane editorPane = new PrintableEditorPane(this);

	public GlobalsPanel() {
	    init();
    }

	public boolean canExport() {
		return false;
	}
		
	public void saveAs() {
	}

	public boolean canPrint() {
		return false;
	}
		
	public void printPreview() {
	}

	public void print() {
	}

	public void setDoc(Document doc)
    		{
		super.setDoc(doc);
		editorPane.setText(getGlobals());
		}


	public void init() {
		setName(cn.globalsStr);
		mp_which=MultiPanel.MP_MIDDLE;
		set_title_suffix(cn.globalsStr);
		setLayout(new BorderLayout());
		JScrollPane jsp=new JScrollPane(editorPane);
		add(jsp, BorderLayout.CENTER);

		JPanel btnPanel=new JPanel();
		add(btnPanel,BorderLayout.SOUTH);
		btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		Dimension dim=new Dimension(400,300);
		setSize(dim);
		setMinimumSize(new Dimension(140,200));
		setPreferredSize(new Dimension(320,360));
		editorPane.addKeyListener(this);
		editorPane.setText(getGlobals());
	}

	@Override
	protected boolean isClosable() {
		return false;
	}

	public String getGlobals()
		{
		String str=null;
		if(doc!=null)
			{
			Flowchart fc = doc.getFlowchart();
			if(fc!=null)
				{
				ModelInfo mi = fc.getTopModel();
				str=mi.getGlobals();
				}
			}
		return str;
		}

	public boolean canSave()
		{
		return true;
		}

	public void saveMe(BufferedWriter bw)
		throws IOException,Exception
		{
		bw.write(getIdInBracketsNl());
		super.saveMe(bw);
		editorPane.saveMe(bw);
		bw.write(getNotIdInBracketsNl());
		bw.write("\n");
		}

	public void loadMe(LineNumberReader br)
    		throws java.io.IOException,Exception
		{
		boolean done=false;
		while(!done)
			{
			String line = br.readLine();
			// Running out of input before the closing tag raises a ParseException carrying the
			// reader's line number.
			if(line==null)
				throw new ParseException(""+br.getLineNumber());
			else if(line.startsWith("<DocPanel>"))
				super.loadMe(br);
			else if(line.startsWith(getNotIdInBrackets()))
				done=true;
			else if(line.startsWith(getIdInBrackets("jeditorpane")))
				{
				editorPane.loadMe(br);
				}
			}
		}

	/**
	 * Used only as a Runnable passed to invokeLater, so run executes on the event dispatch thread
	 * and this thread is never started.
	 */
	Thread globalsKeyThread = new Thread("GlobalsKeyThread")
		{
		public void run() {
			if(doc!=null) {
				try {
					Flowchart fc=doc.getFlowchart();
					if(fc!=null) {
						ModelInfo mi=fc.getTopModel();
						String full=editorPane.getFullText();
						// The model's globals are replaced wholesale with the editor's full text.
						mi.setGlobals(full);
					}
				}
				catch (Exception ex) {
					app.debug.report(ex);
				}
			}
		}
		};

	public void keyPressed(KeyEvent keyEvent) {
		try {
			// Queued so the copy runs after the current key event has been handled rather than
			// inside it.
			SwingUtilities.invokeLater(globalsKeyThread);
		}
		catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	public void keyTyped(KeyEvent keyEvent) {
	}

	public void keyReleased(KeyEvent keyEvent) {
	}
}
