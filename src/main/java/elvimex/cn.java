/*
 * Holds shared user-interface text, keyboard mnemonic letters, a starter equation script and two
 * colors as public static fields of one class with no methods. Callers read the fields directly.
 * Every value is assigned during class initialization in textual order, so resourceDirStr can be
 * built from appDirStr declared just above it. Most fields are non-final, so any code may reassign
 * them at run time, and later reads see the new value. The static final String fields are
 * compile-time constants that the Java compiler copies into each class reading them.
 */
package elvimex;

import java.awt.Color;

/**
 * Declares only static fields and no constructor, so Java supplies a public no-argument
 * constructor, and an instance carries no state of its own.
 */
public class cn
{
	/**
	 * Being a static final String with a literal initializer, this is a compile-time constant. The
	 * compiler copies its text into each class that refers to it, so an edit reaches those classes
	 * only after they are recompiled too.
	 */
	public final static String copyright = "Copyright 1997-2019 Example Software, Inc.";
	
	/**
	 * Non-final, so it can be reassigned, and unlike resourceDirStr it is read live on each access
	 * rather than captured once.
	 */
	public static String appNameStr = "Berkeley Madonna";
	/**
	 * Ends with a slash so that a relative path can be appended with no separator, which the
	 * initializer of resourceDirStr relies on.
	 */
	public static String appDirStr = "BerkeleyMadonna.app/";
	/**
	 * Computed once during class initialization as appDirStr's text followed by
	 * Contents/Resources/. Moving appDirStr below this line would be an illegal forward reference
	 * and fail to compile. Assigning appDirStr later does not update this value, so code that
	 * changes the app directory must rebuild this field as well.
	 */
	public static String resourceDirStr = appDirStr + "Contents/Resources/";

	/**
	 * A compile-time constant, so its value 9 is copied into every referring class at compilation,
	 * and changing it means recompiling each class that reads it.
	 */
	public final static int USER_PARAMS_BASE = 9;
	/**
	 * Also a compile-time constant whose value includes a trailing space, so concatenating a name
	 * such as A onto it gives INIT A with the separator already present.
	 */
	public final static String INIT_STR = "INIT ";

	/* localizable StringResources */
	
	public static String aboutStr = "About";
	/**
	 * Label strings and char mnemonic fields are paired by name prefix. Both letters here occur in
	 * Add >>: the upper-case A and the lower-case d from the same word.
	 */
	public static String addArrowStr = "Add >>";
	public static char addArrowMnemonic = 'A';
	public static char addArrowFitMnemonic = 'd';
	/**
	 * Unlike its neighbours it holds an absolute https address rather than display text. The short
	 * wording beside it is held separately in technicalFAQStr.
	 */
	public static String technicalFAQLink = "https://shop.example/pages/technical-faq";
	public static String technicalFAQStr = "technical FAQ";
	public static String newGraphStr = "New Graph";
	public static String addPageStr = "Add Page";
	public static String alignStr = "Align";
	public static String applyStr = "Apply";
	public static String applyToAllStr = "Apply to All";
	public static String applyAsPrefsStr = "Set Preferences";
	public static String arcStr = "Arc";
	public static String arithmeticStr = "Arithmetic";
	public static String arrangeStr = "Arrange";
	public static String atXEqualsStr = "at X =";
	
	/**
	 * Padded with one space on each side, so placing it between a name and a value such as A and
	 * 100 gives A = 100 with no further spacing needed.
	 */
	public static String equalsStr = " = ";
	
	public static String axisSettingsStr = "Axis Settings...";
	public static String backStr = "Back";
	public static String backgroundColorStr = "Background Color...";
	public static String balanceStr = "Balance";
	public static String batchRunsStr = "Batch Runs...";
	public static String berkeleyMadonnaStr = "Berkeley Madonna";
	public static String borderStr = "Border";
	public static String bottomStr = "Bottom";
	public static String cascadeStr = "Cascade";
	public static String cascadeDocumentStr = "Cascade Document";
	public static String checkDtStr = "Check DT/TOLERANCE...";
	public static String chooseStr = "Choose";
	public static String chooseCustomIconsDirectoryStr = "Choose File In Directory";
	public static String chooseDirectoryStr = "Choose Directory";
	public static String chooseVariablesStr = "Choose Variables...";
	public static String chooseParametersBackgroundColorStr = "Choose Parameters Background Color";
	public static String closeStr = "Close";
	public static String closeModelStr = "Close Model";
	public static String closeWindowStr = "Close Window";
	public static String compileModelStr = "Compile Model";
	public static String compileRunningStr = "Model cannot be recompiled while it is running.";
	public static String computeStr = "Compute";
	public static String computeMeanStr = "Compute Mean";
	public static String computeMeanSDStr = "Compute Mean +/- SD";
	public static String consoleStr = "Console";
	public static String continueStr = "Continue";
	public static String copyImageStr = "Copy Image";
	/**
	 * A full sentence rather than a menu label. It shares its wording with printUnregisteredStr,
	 * saveModelUnregisteredStr and saveWindowUnregisteredStr, and each of the four is a separate
	 * field that must be edited on its own.
	 */
	public static String copyImageUnregisteredStr = "Please register Berkeley Madonna to unlock image copying.";
	public static String curveFitStr = "Curve Fit";
	public static String multiCurveFitStr = "Multi Curve Fit";
	public static String curveFitMultiExperimentStr = "Curve Fit Multiple Experiments";
	public static String customStr = "Custom";
	public static String cycleWindowsStr = "Cycle Windows";
	public static String dataPointsStr = "points";
	public static String datasetsStr = "Datasets";
	public static String decreaseTextSize = "DecreaseTextSize";
	public static String defaultLayoutStr = "Default Layout";
	public static String defineSlidersStr = "Define Sliders...";
	public static String deleteStr = "Delete";
	public static String detachTabStr = "Detach Tab";
	public static String discardStr = "Discard";
	/**
	 * The mnemonic letter D is the first letter of discardStr's Discard.
	 */
	public static char discardMnemonic = 'D';
	public static String differenceEquations = "Difference Equations";
	public static String discardAllRunsStr = "Discard All Runs";
	public static String discardFlowchartStr = "Discard Flowchart";
	public static String discardLastRunStr = "Discard Last Run";
	public static String distributeStr = "Distribute";
	public static String documentPanelLayoutStr = "Document Panel Layout";
	public static String duplicateGraphStr = "Duplicate Graph";
	public static String editStr = "Edit";
	public static String equationHelpStr = "Equation Help";
	public static String equationsStr = "Equations";
	public static String errorStr = "Error";
	public static String examplesStr = "Examples";
	public static String exitStr = "Exit";
	/**
	 * Final, and equal to the text Boolean.toString and String.valueOf give for false, so a stored
	 * flag compared against it matches that output exactly. As a compile-time constant it is
	 * inlined into the classes that read it.
	 */
	public final static String falseStr = "false";
	public static String fileStr = "File";
	public static String finalValueStr = "Final Value";
	public static String findAndReplaceStr = "Find and Replace...";
	public static String findNextStr = "Find Next";
	public static String findOriginalStr = "Find Original";
	public static String findWhatStr = "Find what:";
	public static String findStr = "Find...";
	public static String flowStr = "Flow";
	public static String flowchartStr = "Flowchart";
	/**
	 * Ends with a colon and a space so that a version string can be appended directly.
	 * javaVersionStr, licensedToStr and registrationNumberStr follow the same form.
	 */
	public static String flowchartVersionStr = "Flowchart version: ";
	public static String foregroundColorStr = "Foreground color";
	public static String formulaStr = "Formula";
	public static String frontStr = "Front";
	public static String geometricStr = "Geometric";
	public static String globalsStr = "Globals";
	public static String graphStr = "Graph";
	public static String graphInputDialogStr = "Graph Input Dialog";
	public static String groupStr = "Group";
	public static String helpStr = "Help";
	public static String hideSlidersStr = "Hide Sliders";
	public static String horizontalStr = "Horizontal";
	public static String horizontallyStr = "Horizontally";
	public static String horizontalSplit = "Split Horizontally";
	public static String howDoIStr = "How Do I";
	public static String iconInfoStr = "Icon Info...";
	public static String iconVisibilityStr = "Icon Visibility...";
	public static String IDS_EXPR_INVALID = "Invalid expression.";
	public static String IDS_EXPR_NONFINITE = "Expression is not finite.";
	/**
	 * Ends with a colon and no space, while each IDS_FPEX_ item below starts with a space.
	 * Concatenating the prefix with the overflow and zero-divide items therefore gives
	 * Floating-point exception(s): overflow zero-divide.
	 */
	public static String IDS_FPEX_PREFIX = "Floating-point exception(s):";
	public static String IDS_FPEX_INVALID = " invalid";
	public static String IDS_FPEX_OVERFLOW = " overflow";
	public static String IDS_FPEX_ZERODIV = " zero-divide";
	public static String IDS_NO_VARIABLES = "No variables";
	public static String IDS_PARAM_OUTPUT = "You must select at least one kind of output for each Y axis variable.";
	/**
	 * States the rule for logarithmic slider limits in words: they must differ, neither may be
	 * zero, and both must have the same sign. For example 0.1 and 10 fit, while -1 and 10 or 0 and
	 * 10 do not. The string holds no check itself.
	 */
	public static String IDS_SLIDER_BADLIMLOG = "For logarithmic sliders, the minimum and maximum limits must be distinct, non-zero, and have the same sign.";
	/**
	 * Asks for a multiplier above one; a multiplier of exactly 1 would leave the value the same
	 * after every step.
	 */
	public static String IDS_SLIDER_BADINCLOG = "For logarithmic sliders, the multiplier must be greater than one.";
	public static String IDS_SLIDER_BADLIM = "For linear sliders, the minimum and maximum limits must be different.";
	/**
	 * Asks for a positive increment for linear sliders; with zero, stepping would never move the
	 * value away from where it started.
	 */
	public static String IDS_SLIDER_BADINC = "For linear sliders, the increment must be greater than zero.";
	public static String importDatasetStr = "Import Dataset...";
	/**
	 * importDatasetMnemonic and importMnemonic both hold I, matching the first letter of their
	 * labels.
	 */
	public static char importDatasetMnemonic = 'I';
	public static String importImageStr = "Import Image...";
	public static String importStr = "Import";
	public static char importMnemonic = 'I';
	public static String increaseTextSize = "Increase Text Size";
	public static String informationStr = "Information";
	public static String informationToolTipStr = "Select a topic above for more information.";
	public static String initialValueStr = "Initial Value";
	public static String insertObjectStr = "Insert Object";
	public static String insertGraphStatementStr = "Insert Graph Statement";
	public static String insertImageStr = "Insert Image...";
	public static String integrationMethodsStr = "Integration Methods";
	public static String italicStr = "Italic";
	public static String javaStr = "Java";
	public static String javaVersionStr = "Java version: ";
	public static String jythonStr = "Jython";
	public static String keepRunsSeparateStr = "Keep Runs Separate";
	public static String leftStr = "Left";
	public static String librariesStr = "Libraries";
	public static String licensedToStr = "Licensed to: ";
	public static String lookAndFeelStr = "Look and Feel";
	public static String matchCaseStr = "Match case";
	public static String matchWholeWordOnlyStr = "Match whole word only";
	public static String middlePanelStr = "Middle Panel";
	public static String modelStr = "Model";
	public static String modelSettingsStr = "Model Settings";
	public static String modeStr = "Mode";
	public static String modulesStr = "Modules";
	public static String monteCarlo = "Monte Carlo";
	public static String moveToLeft = "Move To Left";
	public static String moveToRight = "Move To Right";
	public static String moveToTop = "Move To Top";
	public static String moveToBottom = "Move To Bottom";
	public static String moveToParentStr = "Move To Parent";
	public static String nameStr = "Name";
	public static String newDocumentStr = "New Document";
	public static String newFlowchartDocumentStr = "New Flowchart Document";
	public static String newStr = "New";
	public static String nextStr = "Next";
	public static String prevStr = "Prev";
	public static String emptyStr = "";
	public static String notesStr = "Notes";
	public static String numRunsStr = "# of Runs";
	public static String okStr = "OK";	
	public static String opaqueStr = "Opaque";
	public static String openRecentStr = "Open Recent";
	public static String openStr = "Open...";
	public static String openAltOptionStr = "Open... (alt/option to reopen last opened file)";
	public static String optimizeStr = "Optimize...";
	public static String originalStr = "Original";
	/**
	 * The trailing space leaves room for a page number, so appending 2 gives Page 2.
	 */
	public static String pageStr = "Page ";
	public static String pageSetupStr = "Page Setup...";
	public static String parameterStr = "Parameter";
	public static String parameterPlotStr = "Parameter Plot...";
	public static String plotLines = "Plot Line";
	public static String plotPoints = "Plot Points";
	public static String pointsStr = "Points";
	public static String preferencesStr = "Preferences...";
	public static String printStr = "Print";
	public static String printAllStr = "Print All";
	public static String printEquationsStr = "Print Equations";
	public static String printGraphStr = "Print Graph";
	public static String printNotesStr = "Print Notes";
	public static String printFlowchartStr = "Print Flowchart";
	public static String printParametersStr = "Print Parameters";
	public static String printPreviewStr = "Print Preview";
	public static String printPreviewAltOptionStr = "Print... (alt/option for Print Preview)";
	public static String printTableStr = "Print Table";
	public static String printUnregisteredStr = "Please register Berkeley Madonna to unlock printing.";
	public static String readoutY1Str = "Left Y Axis";
	public static String readoutY2Str = "Right Y Axis";
	public static String realTimeStr = "Real Time";
	public static String redrawStr = "Redraw";
	public static String registerStr = "Register...";
	public static String registrationNumberStr = "Registration #: ";
	public static String removeArrowStr = "<< Remove";
	/**
	 * Both R and e occur in << Remove. The same letter R is also held by renameMnemonic.
	 */
	public static char removeArrowMnemonic = 'R';
	public static char removeArrowFitMnemonic = 'e';
	public static String removeImageStr = "Remove Image";
	public static String renameStr = "Rename";
	public static char renameMnemonic = 'R';
	public static String renameDatasetStr = "Rename Dataset";
	public static String repeatBatchRunsStr = "Repeat Batch Runs";
	public static String replaceStr = "Replace";
	public static String replaceAllStr = "Replace All";
	public static String replaceWithStr = "Replace with:";
	/**
	 * Has no trailing space or question mark, so a sentence built from it must supply the
	 * separator, the subject and the ending itself.
	 */
	public static String removeDatasetWarnStr = "Are you sure you want to remove";
	public static String reservoirStr = "Reservoir";
	public static String resetStr = "Reset";
	public static String rightStr = "Right";
	public static String runningStr = "Running";
	public static String runScriptStr = "RunScript";
	public static String runStr = "Run";
	/**
	 * Ends with a space so that a document name can follow. The closing question mark is not
	 * included and must be added by whatever builds the sentence.
	 */
	public static String confirmSaveStr = "Do you want to save ";
	public static String saveWindowAsStr = "Save Window As";
	public static String saveEquationsAsStr = "Save Equations As";
	public static String saveNotesAsStr = "Save Notes As";
	public static String saveGraphAsStr = "Save Graph As";
	public static String saveGraphAsEPSStr = "Save Graph As EPS...";
	public static String saveGraphAsJPEGStr = "Save Graph As JPEG...";
	public static String saveModelAsStr = "Save Model As...";
	public static String saveModelStr = "Save Model";
	public static String saveModelAltOptionStr = "Save Model (alt/option to Save As...)";
	public static String saveModelUnregisteredStr = "Please register Berkeley Madonna to unlock saving of model files.";
	public static String saveTableAsStr = "Save Table As";
	public static String saveWindowUnregisteredStr = "Please register Berkeley Madonna to unlock saving graphs and tables.";
	public static String scriptsStr = "Scripts";
	public static String selectStr = "Select";
	public static String selectedStr = "Selected";
	public static String sensitivityStr = "Sensitivity...";
	public static String seriesTypeStr = "Series Type";
	public static String setPageTitle = "Set Page Title";
	public static String settingsStr = "Settings...";
	public static String showConsoleStr = "Show Console...";
	public static String showFlowchartStr = "Show Flowchart";
	public static String showIconStr = "Show Icon";
	public static String showParentWindowStr = "Show Parent Window";
	public static String showSlidersStr = "Show Sliders";
	/**
	 * Status texts for the stages of a simplex search. Every in-progress stage below ends with
	 * three dots, while the finished state does not.
	 */
	public static String simplexFinishedStr = "Finished";
	public static String simplexInitializingStr = "Initializing...";
	public static String simplexReflectingStr = "Reflecting...";
	public static String simplexExpandingStr = "Expanding...";
	public static String simplexContractingStr = "Contracting...";
	public static String simplexCollapsingStr = "Collapsing...";
	public static String snapToGridStr = "SnapToGrid";
	public static String statusBarStr = "Status Bar";
	public static String submodelStr = "Submodel";
	public static String testDialogStr = "Test Dialog...";
	public static String textFontStr = "Text Font";
	public static String textSizeStr = "Text Size";
	public static String textStr = "Text";
	public static String textStyleStr = "Text Style";
	public static String threeDotsStr = "...";
	public static String tileStr = "Tile";
	public static String tileDocumentStr = "Tile Document";
	public static String toolbarStr = "Toolbar";
	public static String toolsStr = "Tools";
	public static String topStr = "Top";
	/**
	 * Final like falseStr, equal to Boolean.toString(true), and inlined into the classes that read
	 * it.
	 */
	public final static String trueStr = "true";
	public static String tutorialStr = "User Guide...";
	public static String reportBugStr = "Report a bug...";
	public static String ungroupStr = "Ungroup";
	public static String unsplitStr = "Unsplit";
	public static String valueStr = "Value";
	public static String valuesStr = "Values";
	public static String variableButtonsStr = "Variable Buttons";
	public static String verticalStr = "Vertical";
	public static String verticalSplit = "Split Vertically";
	public static String verticallyStr = "Vertically";
	public static String versionStr = "Check Version";
	public static String websiteStr = "Berkeley Madonna Web Site";
	public static String windowStr = "Window";
	public static String windowListStr = "Window List";
	public static String availableStr = "Available";
	/**
	 * The mnemonic A is the first letter of availableStr's Available, as V is for variablesStr
	 * just below.
	 */
	public static char availableStrMnemonic = 'A';
	public static String variablesStr = "Variables";
	public static char variablesStrMnemonic = 'V';
	public static String wrapAroundStr = "Wrap Around";
	public static String yaxesStr = "Y Axes";
	public static String frequencyStr = "Frequency";
	public static String amplitudeStr = "Amplitude";
	public static String minimumStr = "Minimum";
	public static String minimumColonStr = "Minimum: ";
	/**
	 * Uses n rather than the initial M, while maximumMnemonic uses x. The two letters therefore
	 * differ even though Minimum and Maximum start with the same letter.
	 */
	public static char minimumMnemonic = 'n';
	public static String maximumStr = "Maximum";
	public static String maximumColonStr = "Maximum: ";
	public static char maximumMnemonic = 'x';
	public static String initialStr = "Initial";
	public static String meanStr = "Mean";
	public static String finalStr = "Final";
	public static String stddevStr = "Std. Dev.";
	public static String dntRunStr = "Don't Run";
	public static String createnewwindowStr = "Create New Window"; 
	public static String rightaxesStr = "Right Axis";
	public static String visibleStr = "Visible";
	public static String minimizeStr = "Minimize";
	public static String expresionStr = "Expession";
	public static String toleranceStr = "Tolerance";
	public static String toleranceColonStr = "Tolerance:";
	/**
	 * The mnemonic T is the first letter of toleranceColonStr's text.
	 */
	public static char toleranceMnemonic = 'T';
	public static String guessStr = "Guess";
	public static String stoponexceptionStr = "Stop on Exception";
	public static String fastexecutionStr = "Fast Execution";
	public static String usedefaultfontStr = "Use Default Font";
	public static String chooseEquationFontStr = "Choose Equation Font";
	public static String multiplefitsStr = "Multiple Fits";
	/**
	 * M is the first letter of Multiple Fits, and W below is the first letter of Weight.
	 */
	public static char multiplefitsMnemonic = 'M';
	public static String weightStr = "Weight";
	public static char weightMnemonic = 'W';
	public static String fitvariableStr = "Fit Variable";
	public static String todatasetStr = "To Dataset";
	public static String removeStr = "Remove";
	public static String modifyStr = "Modify";
	public static String addStr = "Add";
	public static String chemicalreactionsStr = "Chemical Reactions";
	public static String reactionsStr = "Reactions";
	public static String showStr = "Show";
	public static String productsStr = "Products";
	public static String reactantstStr = "Reactants";
	public static String chemicalStr = "Chemical";
	/**
	 * krStr and kfStr end with a colon and no space, unlike minimumColonStr, which includes a
	 * trailing space.
	 */
	public static String krStr = "Kr:";
	public static String kfStr = "Kf:";
	public static String moveArrowsStr = "<->";
	public static String initialconcentrationsStr = "Initial Concentrations";
	public static String differentialeqnsStr = "Differential Eqns";
	public static String rateequationsStr = "Rate Equations";
	public static String rateconstantsStr = "Rate Constants";
	public static String initializersStr = "Initializers";
	public static String boundaryValueODEStr = "Boundary Value ODE";
	public static String expectconstantnameStr = "expect 'constant or name'";
	public static String boundaryConditionsStr = "Boundary Conditions";
	public static String availableParametersStr = "Available Parameters";
	public static String unknownsStr = "Unknowns";
	public static String setStr = "Set";
	/**
	 * setStrColon is setStr's text plus a colon with no space, kept as its own field rather than
	 * derived from setStr.
	 */
	public static String setStrColon = "Set:";
	public static String maxerrorStr = "Max Error";
	public static String absoluteStr = "Absolute";
	public static String alfatimeStr = "@ time";
	public static String relativeStr = "Relative";
	public static String rmserrorStr = "RMS Error";
	public static String checkdtreportStr = "Check DT Report";
	/**
	 * The pattern in parentheses lists two extensions, while textFileMaskStr lists only *.txt. The
	 * two values are independent.
	 */
	public static String textfilesmaskStr = "Text files (*.txt, *.csv)";
	public static String errorImportingStr = "Error importing";
	public static String ArrayIsNotSquareStr = "Array is not square";
	public static String ReplaceExistingDatasetStr = "Replace existing dataset";
	/**
	 * These three messages describe ordering rules for imported tables: values must increase along
	 * the first row or column. A first column of 0, 1, 1.5 matches the wording, while 0, 2, 1 does
	 * not.
	 */
	public static String yDataNotMonotonicStr = "Y data in first row are not monotonically increasing";
	public static String xDataFirstNotMonotonicStr = "X data in first column are not monotonically increasing";
	public static String xDataNotMonotonicStr = "X column data are not monotonically increasing";
	public static String vector1DStr = "Vector (1D)";
	/**
	 * V and M are the first letters of their Vector and Matrix labels. The same letters are also
	 * held by variablesStrMnemonic and multiplefitsMnemonic.
	 */
	public static char vector1DMnemonic = 'V';
	public static String matrix2DStr = "Matrix (2D)"; 
	public static char matrix2DMnemonic = 'M';
	public static String columnStr = "Column";
	public static char nameMnemonic = 'N';
	public static String rowsStr = "rows";
	public static String columnsStr = "columns";
	/**
	 * Ends with and plus a space, so appending a column count such as 5 gives column must be
	 * integer between 1 and 5.
	 */
	public static String columnsMustBetweenStr = "column must be integer between 1 and ";
	public static String XYDifferentStr = "X and Y columns must be different";
	/**
	 * A file-type description with its extension pattern in parentheses, in the same form as
	 * textFileMaskStr below it.
	 */
	public static String jmModelFileMaskStr = "Berkeley Madonna Models (*.mmd)";
	public static String textFileMaskStr = "Text files (*.txt)";
	public static String runModelProgress = "Running model...";
	public static String runCurveFitProgress = "Running curve fit...";
	public static String saveTableProgress = "Saving Table...";
	public static String runProgressTitle = "Run Progress";
	public static String saveTableProgressTitle = "Save Table Progress";
	public static String batchRunProgressTitle = "Batch Run Progress";
	public static String runModelStr = "Run Model";
	public static String lockStr = "Lock";
	public static String overlayPlotsStr = "Overlay Plots";
	public static String scrollStr = "Scroll";
	public static String tableStr = "Table";
	public static String fftStr = "Fast Fourier Transform";
	
	public static String legendStr = "Legend";
	public static String graphParametersStr = "Graph Parameters";
	public static String parametersStr = "Parameters";
	public static String parameterSetsStr = "Parameter Sets";
	public static String useColorStr = "Use Colors";
	public static String dashedLinesStr = "Dashed Lines";
	public static String wideLinesStr = "Wide Lines";
	public static String linesStr = "Show Lines";
	public static String dotsStr = "Show Data Points";
	public static String gridStr = "Grid";
	public static String readoutStr = "Readout";
	public static String initialConditionsStr = "Initial Conditions";
	public static String zoomOutStr = "Zoom Out";
	public static String histogramStr = "Histogram";
	public static String threeDimensionGraphStr = "3D Graph";
	public static String noteStr = "Note";
	public static String nullclinesStr = "Nullclines";
	public static String oscilloscopeStr = "Oscilloscope Mode";
	
	// Axis settings dialog
	public static String axisStr = "Axis";
	public static String labelStr = "Label";
	public static String defaultStr = "Default";
	public static String numDivsStr = "# Divs";
	public static String autoScaleStr = "Auto Scale";
	public static String logScaleStr = "Log Scale";
	public static String yesStr = "Yes";
	public static String noStr = "No";	
	public static String cancelStr = "Cancel";
	
	// Font chooser/Find and Replace options
	public static String chooseFontStr = "Choose Font";
	public static String fontStr = "Font";
	public static String fontNameColonStr = "Font Name:";
	public static String fontStyleColonStr = "Font Style:";
	public static String fontSizeColonStr = "Font Size:";
	public static String sizeColonStr = "Size:";
	public static String plainStr = "Plain";
	public static String boldStr = "Bold";
	public static String boldItalicStr = "Bold Italic";
	public static String boldPlusItalicStr = "Bold+Italic";
	/**
	 * A pangram, so a preview rendered from it shows every letter of the English alphabet in the
	 * chosen font.
	 */
	public static String fontChooserSampleText = "The quick brown fox jumps over the lazy dog";
	
	// Color chooser options
	public static String backgroundStr = "Background";
	public static String foregroundStr = "Foreground";
	public static String brightnessStr = "Brightness";
	
	// List chooser options	
	public static String userLibraryStr = "User Library";
	
	// String warnings
	public static String mustSelectOneInputWarningStr = "You must select at least one kind of output for each Y axis variable.";
	
	// Popup menu shortcut strings
	public static String cutStr = "Cut";
	/**
	 * Fixed labels for the common edit actions, beginning with cutStr just above. They are
	 * non-final like the rest and so can be reassigned.
	 */
	public static String copyStr = "Copy";
	public static String pasteStr = "Paste";
	public static String undoStr = "Undo";
	public static String redoStr = "Redo";
	
	/**
	 * A complete starter model in the application's equation syntax, one statement per line, with
	 * every line including the last ending in a newline. A decays into B and B into C at
	 * first-order rates ka and kb. The three derivatives sum to zero, so A + B + C stays at the
	 * initial 100. With STARTTIME 0, STOPTIME 10 and DT 0.02, the span covers (10 - 0) / 0.02 =
	 * 500 steps of the RK4 method named on the first line.
	 */
	public static String defaultEquations = "METHOD RK4\n" + "STARTTIME = 0\n" + "STOPTIME = 10\n" + "DT = 0.02\n" + 
			"d/dt (A) = - ka * A\n" + "d/dt (B) = ka * A - kb * B\n" + 
			"d/dt (C)  = kb * B\n" + "init A = 100\n" + "init B = 0\n" + "init C = 0\n" + 
			"ka = 1\n" + "kb = 1\n";
	
	/**
	 * A light gray with all three channels at 230 out of 255. The int constructor of Color throws
	 * IllegalArgumentException for a channel outside 0 to 255, which here would abort
	 * initialization of the whole class.
	 */
	public static Color lockedTextBGColor = new Color( 230, 230, 230 );
	
	/**
	 * Red and green are 140 and blue is 130, giving a slightly warm mid gray. The field is
	 * non-final, so reassigning it affects later reads but not any code that already read the old
	 * Color object.
	 */
	public static Color borderShadowColor = new Color( 140, 140, 130 );
}
