package elvimex;

import javax.swing.JOptionPane;

/**
 * Offered after a run that raised floating-point exceptions: keep its nruns saved runs, discard
 * them, or discard them and queue the process again (after the parameters have been changed).
 */
public class QMRetry extends QMsg {
	private Process proc;
	private int ex;
	private QMsg next;
	private int nruns;

	public QMRetry(Document doc, Process proc, int ex, QMsg next, int nruns) {
		super(doc);
		this.proc = proc;
		this.ex = ex;
		this.next = next;
		this.nruns = nruns;
	}

	public void process() {
		Object[] options = { "Keep", "Discard", "Retry" };
		int choice = JOptionPane.showOptionDialog(ElviMex.app, ModelUtils.error_fpex(ex), cn.appNameStr,
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		if (choice == 0) {
			doc.commit_runs(nruns);
		} else {
			doc.discard_runs();
			if (choice == 2) {
				ElviMex.app.addEngineProcess(proc);
			}
		}
		if (next != null) {
			next.process();
		}
	}
}
