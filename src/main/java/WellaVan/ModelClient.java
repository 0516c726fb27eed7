package WellaVan;

/**
 * Supplies a Model with its datasets by name, the name with its leading '#'. A 1-D dataset is
 * {x values, y values}; a 2-D one is [column][row], with the x values in column 0 and the y
 * values in row 0. null means there is no such dataset of that kind.
 */
public interface ModelClient {
	double[][] getDataset(String name, boolean is2D);

	int length();

	String getDatasetName(int i);
}
