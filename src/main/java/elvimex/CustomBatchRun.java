package elvimex;

/**
 * A batch of runs whose parameters the caller sets itself, run by Document.doBatchRuns: before
 * run i setParameters(i), after the last restoreParameters() and finish(). getMode() is how the
 * runs are shown (Series.mrm_separate, mrm_mean, mrm_meansd).
 */
public interface CustomBatchRun {
	int getMode();

	int getNumberOfRuns();

	void setParameters(int run);

	void restoreParameters();

	void finish();
}
