/*
 * Shows a progress bar scaled from 0 to 1000 and a run counter, both refreshed by a background
 * worker. begin() resets the counter and starts a worker whose loop polls progress every two
 * seconds through OnTimer and hands it to the Swing event thread through updateStatus. OnTimer
 * prefers a value set through set_progress over the engine process's own progress, shows partial
 * results for a RunSingle, and dispatches queued messages after increment() has been called. end()
 * interrupts the worker, which resets the bar to zero and leaves the loop.
 */
package elvimex;

import WellaVan.Model;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import utils.SwingWorker;

@SuppressWarnings("serial")
public class RunPanel extends JPanel {

	private JProgressBar prog = new JProgressBar();
	
	private JLabel runCounter = new JLabel();
	
	private SwingWorker timer;
	private boolean timerWorking = false;
	
	private Border spaceBelow = BorderFactory.createEmptyBorder(0,0,5,0);

	private int counter;

	private String statmsg;
	private double statval;
	private boolean ucnt;
	
	/* Manual progress (in tenths of a percent). When it is zero or
	 * positive it is used instead of the engine process's progress,
	 * otherwise it is -1.
	 */
	private long manualProgress = -1;

	/**
	 * Called from the worker thread, so the widget updates are queued to the event thread; the
	 * label shows counter as it is when the Runnable runs, not when it was queued.
	 */
	void updateStatus(final long i){
		Runnable doSetProgressBarValue = new Runnable(){
			public void run(){
				prog.setValue((int)i);
				double val = i/10.0;
				runCounter.setText(counter+"");
			}
		};
		SwingUtilities.invokeLater(doSetProgressBarValue);
		
	}
	
	public void end(){
		if(timer!=null)
			timer.interrupt();
	
	}

	void increment(){
		counter++;
		ucnt = true;
	}
	
	
	private Model getModel(){
		
		Model model = null;
		
		if(ElviMex.app.rdoc!=null)
			model = ElviMex.app.rdoc.getModel();
		
		return model;
	}
	
	public int getModelProgress(){
		
		Model model = getModel();
		
		if(model!=null){
			
			double p = model.getprogress();
			// The model reports a fraction, so 0.25 becomes 250 on the 0 to 1000 scale.
			return (int)(1000*p);
		}
		
		return 0;
		
	}
	
	
	private Object doWork(){
		try{
			timerWorking = true;
			
			while(timerWorking){
												
				final long p = OnTimer();				
				updateStatus(p);
				
				// Thread.interrupted clears the flag as it tests it; an interrupt that arrives
				// during sleep throws at once, so both paths reach the catch below.
				if(Thread.interrupted())
					throw new InterruptedException();
				Thread.sleep(2000);
				Thread.yield();
			}
		}
		catch(InterruptedException ex){	
			timerWorking = false;
			updateStatus(0);
			return "Interrupted";
		}
		
		return "Done";
	}
	
	
	public void begin(Document doc){
		long progress = 0;
		ucnt = false;
		counter = 1;
		runCounter.setText("1");
		prog.setVisible(true);
		manualProgress = -1;
		if (doc != null) {

			timer = new SwingWorker() {

				public Object construct() {

					return doWork();

				}

				public void finished() {
					Model model = getModel();
					if (model != null)
						model.halt();
				}
			};

			timer.start();
			// Polled once right away; the panel is shown unless progress already reads complete
			// (1000).
			progress = OnTimer();
			if (progress < 1000)
				setVisible(true);

		}
		
		
		
		
	}
	
	ActionListener interruptListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {

        }
    };

	private long OnTimer()
	{
		long progress = 0;
		if (ElviMex.app.curEngineProcess != null) {
			if (manualProgress >= 0) {
				progress = manualProgress;
			} else if (ElviMex.app.curEngineProcess != null)
				progress = ElviMex.app.curEngineProcess.progress();
		}
		Process proc = ElviMex.app.curEngineProcess;
		if (proc instanceof RunSingle)
			((RunSingle) proc).show_partial();
		// Several increment calls between ticks still trigger only one dispatch, because the flag
		// is cleared here.
		if (ucnt) {
			ucnt = false;
			ElviMex.app.dispatch_qmsg();
		}
		return progress;
	}

	public RunPanel() {
		
		setSize(new Dimension(100, 20));
		prog.setMaximum(1000);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(prog);
		
    	add(runCounter);
    
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		setVisible(true);

		
	}


	public void set_statmsg(String msg)
	{
		statmsg = msg;
	}

	public void set_statval(double val)
	{
		statval = val;
	}

	public void set_progress(long val)
	{
		manualProgress = val;
	}
};
